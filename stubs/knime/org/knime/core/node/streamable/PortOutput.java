/* Stand-in for KNIME's API (org.knime.core.node.streamable.PortOutput): written from this project's callers. */
package org.knime.core.node.streamable;

/** An output of a streaming operator. */
public interface PortOutput {
}
