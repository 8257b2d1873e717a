/* Stand-in for KNIME's API (org.knime.core.data.util.memory.MemoryAlert): written from this project's callers. */
package org.knime.core.data.util.memory;

/** The heap's state when it ran low. */
public final class MemoryAlert {

    private final long usedMemory;

    private final long maxMemory;

    MemoryAlert(final long usedMemory, final long maxMemory) {
        this.usedMemory = usedMemory;
        this.maxMemory = maxMemory;
    }

    /** @return the bytes in use */
    public long getUsedMemory() {
        return usedMemory;
    }

    /** @return the bytes available at most */
    public long getMaxMemory() {
        return maxMemory;
    }
}
