/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelInteger): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;

/** An int setting. */
public class SettingsModelInteger extends SettingsModelNumber {

    private final String configName;

    private int value;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value
     */
    public SettingsModelInteger(final String configName, final int defaultValue) {
        if (configName == null || configName.isEmpty()) {
            throw new IllegalArgumentException("The config name must not be empty.");
        }
        this.configName = configName;
        this.value = defaultValue;
    }

    /** @return the value */
    public int getIntValue() {
        return value;
    }

    /**
     * @param newValue the new value
     * @throws IllegalArgumentException if it is out of bounds
     */
    public void setIntValue(final int newValue) {
        if (!inBounds(newValue)) {
            throw new IllegalArgumentException(outOfBoundsMessage(newValue));
        }
        if (value != newValue) {
            value = newValue;
            notifyChangeListeners();
        }
    }

    private boolean inBounds(final int v) {
        return v >= getMinimum().intValue() && v <= getMaximum().intValue();
    }

    private String outOfBoundsMessage(final int v) {
        return "Value of \"" + configName + "\" is " + v + ", must be in [" + getMinimum() + ", " + getMaximum() + "].";
    }

    @Override
    Number getNumber() {
        return value;
    }

    @Override
    void setNumber(final Number number) {
        setIntValue(number.intValue());
    }

    @Override
    Number getMinimum() {
        return Integer.MIN_VALUE;
    }

    @Override
    Number getMaximum() {
        return Integer.MAX_VALUE;
    }

    @Override
    boolean isIntegral() {
        return true;
    }

    @Override
    protected SettingsModelInteger createClone() {
        return new SettingsModelInteger(configName, value);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_integer";
    }

    @Override
    protected String getConfigName() {
        return configName;
    }

    @Override
    protected void loadSettingsForDialog(final NodeSettingsRO settings, final PortObjectSpec[] specs) {
        try {
            int v = settings.getInt(configName);
            if (inBounds(v)) {
                setIntValue(v);
            }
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
        int v = settings.getInt(configName);
        if (!inBounds(v)) {
            throw new InvalidSettingsException(outOfBoundsMessage(v));
        }
    }

    @Override
    protected void loadSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        validateSettingsForModel(settings);
        setIntValue(settings.getInt(configName));
    }

    @Override
    protected void saveSettingsForModel(final NodeSettingsWO settings) {
        settings.addInt(configName, value);
    }

    @Override
    public String toString() {
        return super.toString() + " = " + value;
    }
}
