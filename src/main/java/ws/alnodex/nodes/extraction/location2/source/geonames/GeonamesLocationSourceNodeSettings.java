/*
 * Holds the two settings models shared by the dialog and the node model, under keys that the port
 * spec also reuses when it saves its own content. Each save, validate and load call handles the
 * username first and then the hierarchy flag.
 */
package ws.alnodex.nodes.extraction.location2.source.geonames;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

class GeonamesLocationSourceNodeSettings {

	static final String KEY_USERNAME = "username";
	static final String KEY_RETRIEVE_HIERARCHY = "retrieveHierarchy";

	final SettingsModelString username;
	final SettingsModelBoolean retrieveHierarchy;

	GeonamesLocationSourceNodeSettings() {
		// The username starts as null, which the dialog's test treats as missing, and hierarchy
		// retrieval starts switched on.
		this.username = new SettingsModelString(KEY_USERNAME, null);
		this.retrieveHierarchy = new SettingsModelBoolean(KEY_RETRIEVE_HIERARCHY, true);
	}

	public void saveSettings(NodeSettingsWO settings) {
		username.saveSettingsTo(settings);
		retrieveHierarchy.saveSettingsTo(settings);
	}

	public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		username.validateSettings(settings);
		retrieveHierarchy.validateSettings(settings);
	}

	public void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		username.loadSettingsFrom(settings);
		retrieveHierarchy.loadSettingsFrom(settings);
	}

}
