/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelStringArray): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;

/** A string array setting (null allowed). */
public class SettingsModelStringArray extends SettingsModel {

    private final String configName;

    private String[] value;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value (copied), may be null
     */
    public SettingsModelStringArray(final String configName, final String[] defaultValue) {
        if (configName == null || configName.isEmpty()) {
            throw new IllegalArgumentException("The config name must not be empty.");
        }
        this.configName = configName;
        this.value = defaultValue == null ? null : defaultValue.clone();
    }

    /** @return a copy of the value, may be null */
    public String[] getStringArrayValue() {
        return value == null ? null : value.clone();
    }

    /** @param newValue the new value (copied), may be null */
    public void setStringArrayValue(final String[] newValue) {
        if (!Arrays.equals(value, newValue)) {
            value = newValue == null ? null : newValue.clone();
            notifyChangeListeners();
        }
    }

    @Override
    protected SettingsModelStringArray createClone() {
        return new SettingsModelStringArray(configName, value);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_stringarray";
    }

    @Override
    protected String getConfigName() {
        return configName;
    }

    @Override
    protected void loadSettingsForDialog(final NodeSettingsRO settings, final PortObjectSpec[] specs) {
        try {
            setStringArrayValue(settings.getStringArray(configName));
        } catch (InvalidSettingsException e) {
            // missing or of another type: keep the current value
        }
    }

    @Override
    protected void saveSettingsForDialog(final NodeSettingsWO settings) {
        saveSettingsForModel(settings);
    }

    @Override
    protected void validateSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        settings.getStringArray(configName);
    }

    @Override
    protected void loadSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        setStringArrayValue(settings.getStringArray(configName));
    }

    @Override
    protected void saveSettingsForModel(final NodeSettingsWO settings) {
        settings.addStringArray(configName, value);
    }

    @Override
    public String toString() {
        return super.toString() + " = " + Arrays.toString(value);
    }
}
