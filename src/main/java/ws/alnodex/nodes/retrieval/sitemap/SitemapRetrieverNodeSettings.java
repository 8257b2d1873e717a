/*
 * Holds the node's one setting, the URL input column name, and passes saving, validation and
 * loading straight to its settings model.
 */
package ws.alnodex.nodes.retrieval.sitemap;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

final class SitemapRetrieverNodeSettings {
    /**
     * Starts as null, which configure treats as unset and replaces with a guessed column.
     */
    final SettingsModelString inputColumn = new SettingsModelString("inputColumn", null);

    void saveSettings(NodeSettingsWO settings) {
        inputColumn.saveSettingsTo(settings);
    }

    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.validateSettings(settings);
    }

    void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.loadSettingsFrom(settings);
    }
}
