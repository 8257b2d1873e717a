/* Stand-in for KNIME's API (org.knime.core.node.context.NodeCreationConfiguration): written from this project's callers. */
package org.knime.core.node.context;

import java.util.Optional;

import org.knime.core.node.context.ports.PortsConfiguration;

/** What a configurable node is created with: its ports configuration. */
public final class NodeCreationConfiguration {

    private final PortsConfiguration portsConfiguration;

    /** @param portsConfiguration the ports, or null for a node without one */
    public NodeCreationConfiguration(final PortsConfiguration portsConfiguration) {
        this.portsConfiguration = portsConfiguration;
    }

    /** @return the ports configuration */
    public Optional<PortsConfiguration> getPortConfig() {
        return Optional.ofNullable(portsConfiguration);
    }
}
