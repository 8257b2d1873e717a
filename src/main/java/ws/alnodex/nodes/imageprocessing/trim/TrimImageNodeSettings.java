/*
 * Holds the two settings models shared by the trimming node's dialog and model, under the keys
 * "inputColumn" and "removeInputColumn". The column name starts as null, meaning none has been
 * chosen, and the removal flag starts as false. Saving, validating and loading each visit both
 * models in the same order.
 */
package ws.alnodex.nodes.imageprocessing.trim;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

class TrimImageNodeSettings {

    private static final String CFGKEY_INPUT_COLUMN = "inputColumn";
    private static final String CFGKEY_REMOVE_INPUT_COLUMN = "removeInputColumn";

    final SettingsModelString settingInputColumnName = new SettingsModelString(CFGKEY_INPUT_COLUMN, null);
    final SettingsModelBoolean settingRemoveInputColumn = new SettingsModelBoolean(CFGKEY_REMOVE_INPUT_COLUMN, false);

    public void saveSettings(final NodeSettingsWO settings) {
        settingInputColumnName.saveSettingsTo(settings);
        settingRemoveInputColumn.saveSettingsTo(settings);
    }

    /**
     * Checks that both keys can be read without changing the held values; loadValidatedSettings
     * then applies them.
     */
    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumnName.validateSettings(settings);
        settingRemoveInputColumn.validateSettings(settings);
    }

    public void loadValidatedSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumnName.loadSettingsFrom(settings);
        settingRemoveInputColumn.loadSettingsFrom(settings);
    }

}
