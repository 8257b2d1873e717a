/*
 * Holds the decoding node's three settings models and saves, validates and loads them under fixed
 * keys that the dialog and the model share.
 */
package ws.alnodex.nodes.geo.openlocationcode.parser;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

class OpenLocationCodeCreatorParserSettings {
    /**
     * Defaults to null, so configure fails until a column is chosen.
     */
    final SettingsModelString inputColumn = new SettingsModelString("inputColumn", null);
    final SettingsModelBoolean dropInputColumn = new SettingsModelBoolean("dropInputColumn", false);
    /**
     * A null or empty value makes the model derive the output name from the input column.
     */
    final SettingsModelString parsedColumn = new SettingsModelString("parsedColumn", null);

    void saveSettingsTo(NodeSettingsWO settings) {
        inputColumn.saveSettingsTo(settings);
        dropInputColumn.saveSettingsTo(settings);
        parsedColumn.saveSettingsTo(settings);
    }

    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.validateSettings(settings);
        dropInputColumn.validateSettings(settings);
        parsedColumn.validateSettings(settings);
    }

    /**
     * Expects validateSettings to have passed first; loading then reads each key in the same order
     * as saving.
     */
    void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.loadSettingsFrom(settings);
        dropInputColumn.loadSettingsFrom(settings);
        parsedColumn.loadSettingsFrom(settings);
    }
}
