package ws.alnodex.nodes.retrieval.sitemap.discovery;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <p>
 * Holds and manages the settings of a {@link SitemapDiscoveryNodeModel}.
 * </p>
 * 
 */
final class SitemapDiscoveryNodeSettings {

    /**
     * Default null means no column was chosen; configure() then guesses one. Settings are stored
     * under the key "inputColumn", so renaming it loses stored choices.
     */
    final SettingsModelString inputColumn = new SettingsModelString("inputColumn", null);

    /**
     * <p>
     * This method saves the settings of this node to the given {@link NodeSettingsWO}.
     * </p>
     * 
     * @param settings The settings to populate.
     */
    void saveSettings(final NodeSettingsWO settings) {
        // Writes only the input column name.
        inputColumn.saveSettingsTo(settings);
    }

    /**
     * <p>
     * This method validates the settings of this node for the given {@link NodeSettingsRO}.
     * </p>
     * 
     * @param settings The {@link NodeSettingsRO} to validate.
     * @throws InvalidSettingsException If the settings are invalid.
     */
    void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Checks the stored column entry without changing the current value.
        inputColumn.validateSettings(settings);
    }

    /**
     * <p>
     * This method loads the settings for this node from the given {@link NodeSettingsRO}.
     * </p>
     * 
     * @param settings The {@link NodeSettingsRO} to load from.
     * @throws InvalidSettingsException If the settings are invalid.
     */
    void loadSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Only called after validateSettings() has accepted the same settings.
        inputColumn.loadSettingsFrom(settings);
    }
}
