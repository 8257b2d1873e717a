/* Stand-in for KNIME's API (org.knime.core.node.streamable.InputPortRole): written from this project's callers. */
package org.knime.core.node.streamable;

/** How an input may be streamed and split. */
public enum InputPortRole {
    /** Streamed and split across operators. */
    DISTRIBUTED_STREAMABLE,
    /** Split, but not streamed. */
    DISTRIBUTED_NONSTREAMABLE,
    /** Streamed to one operator. */
    NONDISTRIBUTED_STREAMABLE,
    /** Handed whole to one operator. */
    NONDISTRIBUTED_NONSTREAMABLE;
}
