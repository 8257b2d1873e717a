/*
 * Holds the node's two string settings, the input column name and the output column prefix, and
 * saves, loads and validates both together under fixed config keys.
 */
package ws.alnodex.nodes.extraction.location.scope;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

class ScopeDetectorNodeSettings {

	/**
	 * These keys are what saved settings contain; renaming one makes loading fail for settings
	 * stored under the old key.
	 */
	private static final String CFGKEY_INPUT_COLUMN_NAME = "settingInputColumn";
	private static final String CFGKEY_OUTPUT_COLUMN_PREFIX = "outputColumnPrefix";

	/**
	 * Defaults to null; configure treats a null or empty name as unset and guesses a string
	 * column.
	 */
	final SettingsModelString inputColumn = new SettingsModelString(CFGKEY_INPUT_COLUMN_NAME, null);
	final SettingsModelString outputColumnPrefix = new SettingsModelString(CFGKEY_OUTPUT_COLUMN_PREFIX, null);

	void saveSettings(NodeSettingsWO settings) {
		inputColumn.saveSettingsTo(settings);
		outputColumnPrefix.saveSettingsTo(settings);
	}

	void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		inputColumn.loadSettingsFrom(settings);
		outputColumnPrefix.loadSettingsFrom(settings);
	}

	void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		inputColumn.validateSettings(settings);
		outputColumnPrefix.validateSettings(settings);
	}

}
