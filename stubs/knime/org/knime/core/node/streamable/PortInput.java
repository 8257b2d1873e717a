/* Stand-in for KNIME's API (org.knime.core.node.streamable.PortInput): written from this project's callers. */
package org.knime.core.node.streamable;

/** An input of a streaming operator. */
public interface PortInput {
}
