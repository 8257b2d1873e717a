/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelString): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.Objects;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;

/** A string setting (null allowed). */
public class SettingsModelString extends SettingsModel {

    /**
     * Holds one nullable string under a non-empty key and notifies listeners only when
     * setStringValue receives an unequal value; dialog loading passes the current value to
     * getString as its default, while model loading and validation call getString without one.
     */
    private final String configName;

    private String value;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value, may be null
     */
    public SettingsModelString(final String configName, final String defaultValue) {
        if (configName == null || configName.isEmpty()) {
            throw new IllegalArgumentException("The config name must not be empty.");
        }
        this.configName = configName;
        this.value = defaultValue;
    }

    /** @return the value, may be null */
    public String getStringValue() {
        return value;
    }

    /** @param newValue the new value, may be null */
    public void setStringValue(final String newValue) {
        if (!Objects.equals(value, newValue)) {
            value = newValue;
            notifyChangeListeners();
        }
    }

    @Override
    protected SettingsModelString createClone() {
        return new SettingsModelString(configName, value);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_string";
    }

    @Override
    protected String getConfigName() {
        return configName;
    }

    @Override
    protected void loadSettingsForDialog(final NodeSettingsRO settings, final PortObjectSpec[] specs) {
        setStringValue(settings.getString(configName, value));
    }

    @Override
    protected void saveSettingsForDialog(final NodeSettingsWO settings) {
        saveSettingsForModel(settings);
    }

    @Override
    protected void validateSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        settings.getString(configName);
    }

    @Override
    protected void loadSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        setStringValue(settings.getString(configName));
    }

    @Override
    protected void saveSettingsForModel(final NodeSettingsWO settings) {
        settings.addString(configName, value);
    }

    @Override
    public String toString() {
        return super.toString() + " = " + value;
    }
}
