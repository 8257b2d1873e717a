/*
 * Groups the four settings models of the geohash node, each with a key, a default and, for the
 * hash length, a range. The dialog and the node model each create an instance, so both agree on
 * the keys. Save, validate and load all go over the same four models in the same order.
 */
package ws.alnodex.nodes.geo.geohash.creator;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

class GeohashCreatorSettings {

	/**
	 * A null default means no column is chosen until the user selects one.
	 */
	final SettingsModelString inputColumn = new SettingsModelString(
			"inputColumn", null
	);
	final SettingsModelBoolean dropInputColumn = new SettingsModelBoolean(
			"dropInputColumn", false
	);
	/**
	 * The key "hasLength" is what is stored; changing it would make earlier saved settings fail
	 * validation. Values must lie between 1 and 50, with 10 as the default.
	 */
	final SettingsModelInteger hashLength = new SettingsModelIntegerBounded(
			"hasLength", 10, 1, 50
	);
	final SettingsModelString outputColumn = new SettingsModelString(
			"outputColumn", null
	);

	void saveSettingsTo(NodeSettingsWO settings) {
		this.inputColumn.saveSettingsTo(settings);
		this.dropInputColumn.saveSettingsTo(settings);
		this.hashLength.saveSettingsTo(settings);
		this.outputColumn.saveSettingsTo(settings);
	}

	/**
	 * Throws if any key is absent or the hash length lies outside its bounds, before anything is
	 * loaded.
	 */
	void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		this.inputColumn.validateSettings(settings);
		this.dropInputColumn.validateSettings(settings);
		this.hashLength.validateSettings(settings);
		this.outputColumn.validateSettings(settings);
	}

	/**
	 * Called only with settings that passed validateSettings, so each model can load directly.
	 */
	void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		this.inputColumn.loadSettingsFrom(settings);
		this.dropInputColumn.loadSettingsFrom(settings);
		this.hashLength.loadSettingsFrom(settings);
		this.outputColumn.loadSettingsFrom(settings);
	}
}
