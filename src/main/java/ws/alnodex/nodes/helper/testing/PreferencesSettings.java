/*
 * Holds preference keys and values as two parallel string arrays, and writes or reads them under
 * the settings entries "settingKeys" and "settingValues". The constructors and getters store and
 * return the given arrays directly, so callers share the same array instances.
 */
package ws.alnodex.nodes.helper.testing;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * <p>
 * Settings class for the preferences of Eclipse.
 * </p>
 * 
 */
class PreferencesSettings {

    private static final String SETTING_KEYS = "settingKeys";
    private static final String SETTING_VALUES = "settingValues";

    private final String[] keys;
    private final String[] values;

    public PreferencesSettings() {
        // The empty default gives zero pairs, so nothing is set when the node runs.
        this(new String[0], new String[0]);
    }

    public PreferencesSettings(String[] settingKeys, String[] settingValues) {
        this.keys = settingKeys;
        this.values = settingValues;
    }

    public PreferencesSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // A failure reading either entry propagates as InvalidSettingsException; the model's
        // validateSettings uses exactly that as its validity test.
        keys = settings.getStringArray(SETTING_KEYS);
        values = settings.getStringArray(SETTING_VALUES);
    }

    public void saveSettings(NodeSettingsWO settings) {
        settings.addStringArray(SETTING_KEYS, keys);
        settings.addStringArray(SETTING_VALUES, values);
    }

    public String[] getKeys() {
        return keys;
    }

    public String[] getValues() {
        return values;
    }

}
