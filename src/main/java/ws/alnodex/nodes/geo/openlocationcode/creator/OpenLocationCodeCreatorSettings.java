/*
 * Holds the encoding node's four settings models, which both the dialog and the model instantiate,
 * and saves, validates and loads them under fixed keys. Each side reads the same keys, so renaming
 * one breaks the exchange.
 */
package ws.alnodex.nodes.geo.openlocationcode.creator;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

class OpenLocationCodeCreatorSettings {
    /**
     * The null default means no column is chosen until the user picks one, which configure
     * rejects.
     */
    final SettingsModelString inputColumn = new SettingsModelString("inputColumn", null);
    final SettingsModelBoolean dropInputColumn = new SettingsModelBoolean("dropInputColumn", false);
    /**
     * Defaults to 10; the bounded model refuses values outside 2 to 15 on validation, while the
     * dialog applies the narrower checks.
     */
    final SettingsModelInteger codeLength = new SettingsModelIntegerBounded("codeLength", 10, 2, 15);
    final SettingsModelString outputColumn = new SettingsModelString("outputColumn", null);

    void saveSettingsTo(NodeSettingsWO settings) {
        inputColumn.saveSettingsTo(settings);
        dropInputColumn.saveSettingsTo(settings);
        codeLength.saveSettingsTo(settings);
        outputColumn.saveSettingsTo(settings);
    }

    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.validateSettings(settings);
        dropInputColumn.validateSettings(settings);
        codeLength.validateSettings(settings);
        outputColumn.validateSettings(settings);
    }

    /**
     * Meant to run only after validateSettings has passed on the same settings, so each load finds
     * its key with an in-range value.
     */
    void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.loadSettingsFrom(settings);
        dropInputColumn.loadSettingsFrom(settings);
        codeLength.loadSettingsFrom(settings);
        outputColumn.loadSettingsFrom(settings);
    }
}
