/* Stand-in for KNIME's API (org.knime.base.util.flowvariable.FlowVariableProvider): written from this project's callers. */
package org.knime.base.util.flowvariable;

/**
 * What gives a configuration access to flow variables. This project's callers only pass it on;
 * the host has no flow variables.
 */
public interface FlowVariableProvider {
}
