/* Stand-in for KNIME's API (org.knime.workflow.migration.model.MigrationNode): written from this project's callers. */
package org.knime.workflow.migration.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettings;
import org.knime.workflow.migration.MigrationMessage;

/**
 * A node of a saved workflow as a migration sees it: its factory, its input ports (index 0 is the
 * flow variable port, the data ports follow) and its saved settings, by part ("model",
 * "variables", and miscellaneous parts).
 */
public final class MigrationNode {

    /** @param connected whether a connection ends at the port */
    public record Port(boolean connected) {
        /** @return whether a connection ends at the port */
        public boolean isConnected() {
            return connected;
        }
    }

    private final Class<?> originalFactoryClass;
    private final List<Port> inputPorts;
    private final Map<String, NodeSettings> settings;
    private final List<MigrationMessage> messages = new ArrayList<>();

    /**
     * @param originalFactoryClass the factory of the saved node
     * @param inputPorts its input ports, the flow variable port first
     * @param settings its saved settings by part: "model", "variables", and others
     */
    public MigrationNode(final Class<?> originalFactoryClass, final List<Port> inputPorts,
        final Map<String, NodeSettings> settings) {
        this.originalFactoryClass = originalFactoryClass;
        this.inputPorts = List.copyOf(inputPorts);
        this.settings = Map.copyOf(settings);
    }

    /** @return the factory class of the saved node */
    public Class<? extends NodeFactory<?>> getOriginalNodeFactoryClass() {
        @SuppressWarnings("unchecked")
        Class<? extends NodeFactory<?>> factoryClass = (Class<? extends NodeFactory<?>>)originalFactoryClass;
        return factoryClass;
    }

    /** @return the input ports, the flow variable port first */
    public List<Port> getOriginalInputPorts() {
        return inputPorts;
    }

    /** @return the saved settings by part */
    public Map<String, NodeSettings> getOriginalSettings() {
        return settings;
    }

    /**
     * Puts a message before the node's other messages.
     *
     * @param severity how serious it is
     * @param text the message
     */
    public void addFirstMessage(final MigrationMessage.Severity severity, final String text) {
        messages.add(0, new MigrationMessage(severity, text));
    }

    /** @return the messages of the migration */
    public List<MigrationMessage> getMessages() {
        return messages;
    }
}
