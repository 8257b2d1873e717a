/* Stand-in for KNIME's API (org.knime.core.node.streamable.PartitionInfo): written from this project's callers. */
package org.knime.core.node.streamable;

/** Which part of a distributed input an operator works on. */
public final class PartitionInfo {
}
