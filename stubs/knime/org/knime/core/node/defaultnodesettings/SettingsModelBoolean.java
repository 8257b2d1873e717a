/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelBoolean): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;

/** A boolean setting. */
public class SettingsModelBoolean extends SettingsModel {

    private final String configName;

    private boolean value;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value
     */
    public SettingsModelBoolean(final String configName, final boolean defaultValue) {
        if (configName == null || configName.isEmpty()) {
            throw new IllegalArgumentException("The config name must not be empty.");
        }
        this.configName = configName;
        this.value = defaultValue;
    }

    /** @return the value */
    public boolean getBooleanValue() {
        return value;
    }

    /** @param newValue the new value */
    public void setBooleanValue(final boolean newValue) {
        if (value != newValue) {
            value = newValue;
            notifyChangeListeners();
        }
    }

    @Override
    protected SettingsModelBoolean createClone() {
        return new SettingsModelBoolean(configName, value);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_boolean";
    }

    @Override
    protected String getConfigName() {
        return configName;
    }

    @Override
    protected void loadSettingsForDialog(final NodeSettingsRO settings, final PortObjectSpec[] specs) {
        setBooleanValue(settings.getBoolean(configName, value));
    }

    @Override
    protected void saveSettingsForDialog(final NodeSettingsWO settings) {
        saveSettingsForModel(settings);
    }

    @Override
    protected void validateSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        settings.getBoolean(configName);
    }

    @Override
    protected void loadSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        setBooleanValue(settings.getBoolean(configName));
    }

    @Override
    protected void saveSettingsForModel(final NodeSettingsWO settings) {
        settings.addBoolean(configName, value);
    }

    @Override
    public String toString() {
        return super.toString() + " = " + value;
    }
}
