/* Stand-in for KNIME's API (org.knime.core.node.streamable.OutputPortRole): written from this project's callers. */
package org.knime.core.node.streamable;

/** Whether an output is produced by each split operator. */
public enum OutputPortRole {
    /** Each operator produces part of the output. */
    DISTRIBUTED,
    /** One operator produces the output. */
    NONDISTRIBUTED;
}
