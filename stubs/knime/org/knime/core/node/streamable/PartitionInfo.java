/* Stand-in for KNIME's API (org.knime.core.node.streamable.PartitionInfo): written from this project's callers. */
package org.knime.core.node.streamable;

/** Which part of a distributed input an operator works on. */
public final class PartitionInfo {

    private final int partitionIndex;
    private final int partitionCount;

    /** @param partitionIndex This part's index. @param partitionCount The number of parts. */
    public PartitionInfo(int partitionIndex, int partitionCount) {
        this.partitionIndex = partitionIndex;
        this.partitionCount = partitionCount;
    }

    /** @return This part's index. */
    public int getPartitionIndex() {
        return partitionIndex;
    }

    /** @return The number of parts. */
    public int getPartitionCount() {
        return partitionCount;
    }

}
