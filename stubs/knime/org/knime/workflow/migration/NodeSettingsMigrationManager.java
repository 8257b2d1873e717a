/* Stand-in for KNIME's API (org.knime.workflow.migration.NodeSettingsMigrationManager): written from this project's callers. */
package org.knime.workflow.migration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Copies a node's saved settings, part by part, to the node that replaces it.
 */
public final class NodeSettingsMigrationManager {

    /** A copy that is carried out once its target form is chosen. */
    public interface Copy {
        /** Copies the settings unchanged. */
        void toIdentical();
    }

    static final String MODEL = "model";
    static final String VARIABLES = "variables";

    private final Map<String, NodeSettings> source;
    private final Map<String, NodeSettings> destination;

    NodeSettingsMigrationManager(final Map<String, NodeSettings> source, final Map<String, NodeSettings> destination) {
        this.source = source;
        this.destination = destination;
    }

    /** @return the copy of the model settings and, where saved, the flow variable settings */
    public Copy copyAllModelAndOptionalVariableSettings() {
        return () -> {
            copy(MODEL);
            if (source.containsKey(VARIABLES)) {
                copy(VARIABLES);
            }
        };
    }

    /** @return the copy of every other part of the saved settings */
    public Copy copyAllMiscellaneousSettings() {
        return () -> source.keySet().stream().filter(part -> !part.equals(MODEL) && !part.equals(VARIABLES))
            .forEach(this::copy);
    }

    private void copy(final String part) {
        // a deep copy, through the settings' XML form
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            source.get(part).saveToXML(out);
            destination.put(part, (NodeSettings)NodeSettings.loadFromXML(new ByteArrayInputStream(out.toByteArray())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** @return the saved model settings of the original node */
    public NodeSettingsRO getSourceModelSettings() {
        return source.getOrDefault(MODEL, new NodeSettings(MODEL));
    }

    /** @return the model settings of the new node, to add to */
    public NodeSettingsWO getDestinationModelSettings() {
        return destination.computeIfAbsent(MODEL, NodeSettings::new);
    }
}
