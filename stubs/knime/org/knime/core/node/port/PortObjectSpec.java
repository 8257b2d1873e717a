/* Stand-in for KNIME's API (org.knime.core.node.port.PortObjectSpec): written from this project's callers. */
package org.knime.core.node.port;

/** Describes the port objects a port will carry; nodes compute specs in {@code configure}. */
public interface PortObjectSpec {
}
