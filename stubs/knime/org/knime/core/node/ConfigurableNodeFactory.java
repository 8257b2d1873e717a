/* Stand-in for KNIME's API (org.knime.core.node.ConfigurableNodeFactory): written from this project's callers. */
package org.knime.core.node;

import java.util.Optional;

import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.context.ports.PortsConfiguration;
import org.knime.core.node.port.PortType;

/**
 * A factory of nodes whose ports the user configures: the model and dialog are created for a
 * {@link NodeCreationConfiguration}.
 *
 * @param <T> the model type
 */
public abstract class ConfigurableNodeFactory<T extends NodeModel> extends NodeFactory<T> {

    /** @return the builder of the node's port groups */
    protected abstract Optional<PortsConfigurationBuilder> createPortsConfigBuilder();

    /**
     * @param creationConfig the node's configuration
     * @return a new model for it
     */
    protected abstract T createNodeModel(NodeCreationConfiguration creationConfig);

    /**
     * @param creationConfig the node's configuration
     * @return a new dialog for it
     */
    protected abstract NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig);

    /** @return a configuration with each optional port as the node starts with it */
    public final NodeCreationConfiguration createNodeCreationConfig() {
        return new NodeCreationConfiguration(createPortsConfigBuilder().map(PortsConfigurationBuilder::build).orElse(null));
    }

    /** Creates the model for the default configuration. */
    @Override
    public final T createNodeModel() {
        return createNodeModel(createNodeCreationConfig());
    }

    /** Creates the dialog for the default configuration. */
    @Override
    protected final NodeDialogPane createNodeDialogPane() {
        return createNodeDialogPane(createNodeCreationConfig());
    }

    /**
     * @param creationConfig the node's configuration, e.g. with an optional port removed
     * @return a new model for it
     */
    public final T hostCreateNodeModel(final NodeCreationConfiguration creationConfig) {
        return createNodeModel(creationConfig);
    }

    /**
     * @param creationConfig the node's configuration
     * @return a new dialog for it
     */
    public final NodeDialogPane hostCreateDialog(final NodeCreationConfiguration creationConfig) {
        return createNodeDialogPane(creationConfig);
    }

    /** Collects the port groups of a configurable node. */
    public static final class PortsConfigurationBuilder {

        private final PortsConfiguration configuration = new PortsConfiguration();

        /** @param name the group @param type its port, always there */
        public void addFixedInputPortGroup(final String name, final PortType type) {
            configuration.addGroup(name, true, false, type, true);
        }

        /** @param name the group @param type its port, always there */
        public void addFixedOutputPortGroup(final String name, final PortType type) {
            configuration.addGroup(name, false, false, type, true);
        }

        /**
         * @param name the group
         * @param defaultType the port the node starts with
         * @param supportedTypes the ports the group accepts
         */
        public void addOptionalInputPortGroupWithDefault(final String name, final PortType defaultType,
            final PortType... supportedTypes) {
            configuration.addGroup(name, true, true, defaultType, true);
        }

        /** @param name the group @param type its port, which the node starts without */
        public void addOptionalOutputPortGroup(final String name, final PortType type) {
            configuration.addGroup(name, false, true, type, false);
        }

        PortsConfiguration build() {
            return configuration;
        }
    }
}
