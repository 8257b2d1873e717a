/* Stand-in for KNIME's API (org.knime.core.data.util.memory.MemoryAlertListener): written from this project's callers. */
package org.knime.core.data.util.memory;

/** Told by the {@link MemoryAlertSystem} when the heap runs low. */
public abstract class MemoryAlertListener {

    /**
     * @param alert the heap's state
     * @return <code>true</code> to be removed from the system, <code>false</code> to stay
     */
    protected abstract boolean memoryAlert(MemoryAlert alert);
}
