/*
 * Holds the three persisted options of the geohash parser, keyed "inputColumn", "dropInputColumn"
 * and "parsedColumn", with defaults null, false and null. The dialog and the model each keep an
 * instance, and the save, validate and load methods handle all three in the same order.
 */
package ws.alnodex.nodes.geo.geohash.parser;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

class GeohashParserSettings {
    final SettingsModelString inputColumn = new SettingsModelString("inputColumn", null);
    final SettingsModelBoolean dropInputColumn = new SettingsModelBoolean("dropInputColumn", false);
    final SettingsModelString parsedColumn = new SettingsModelString("parsedColumn", null);

    void saveSettingsTo(final NodeSettingsWO settings) {
        inputColumn.saveSettingsTo(settings);
        dropInputColumn.saveSettingsTo(settings);
        parsedColumn.saveSettingsTo(settings);
    }

    /**
     * Checks that each key can be read from the incoming settings without changing the held
     * values; loading follows only after this passes.
     */
    void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.validateSettings(settings);
        dropInputColumn.validateSettings(settings);
        parsedColumn.validateSettings(settings);
    }

    void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.loadSettingsFrom(settings);
        dropInputColumn.loadSettingsFrom(settings);
        parsedColumn.loadSettingsFrom(settings);
    }
}
