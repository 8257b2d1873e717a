/*
 * Holds the single persisted setting, the second input column name, and forwards load, save and
 * validate calls to its string model.
 */
package ws.alnodex.nodes.helper.dist2;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Settings for the ColumnDistance 2 node.
 * 
 */
class ColumnDistance2Settings {

	/**
	 * Defaults to null, which the model's configure treats as unset and replaces with the first
	 * column of matching type.
	 */
	final SettingsModelString secondInputColumn = 
			new SettingsModelString("secondInputColumn", null/*use first possible column if unset*/);

	void loadSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        secondInputColumn.loadSettingsFrom(settings);
	}
	
	void saveSettings(final NodeSettingsWO settings) {
		secondInputColumn.saveSettingsTo(settings);
	}
	
	void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
		secondInputColumn.validateSettings(settings);
	}
	
}
