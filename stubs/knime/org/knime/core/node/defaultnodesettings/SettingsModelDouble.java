/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelDouble): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;

/** An double setting. */
public class SettingsModelDouble extends SettingsModelNumber {

    private final String configName;

    private double value;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value
     */
    public SettingsModelDouble(final String configName, final double defaultValue) {
        if (configName == null || configName.isEmpty()) {
            throw new IllegalArgumentException("The config name must not be empty.");
        }
        this.configName = configName;
        this.value = defaultValue;
    }

    /** @return the value */
    public double getDoubleValue() {
        return value;
    }

    /**
     * @param newValue the new value
     * @throws IllegalArgumentException if it is out of bounds
     */
    public void setDoubleValue(final double newValue) {
        if (!inBounds(newValue)) {
            throw new IllegalArgumentException(outOfBoundsMessage(newValue));
        }
        if (value != newValue) {
            value = newValue;
            notifyChangeListeners();
        }
    }

    private boolean inBounds(final double v) {
        return v >= getMinimum().doubleValue() && v <= getMaximum().doubleValue();
    }

    private String outOfBoundsMessage(final double v) {
        return "Value of \"" + configName + "\" is " + v + ", must be in [" + getMinimum() + ", " + getMaximum() + "].";
    }

    @Override
    Number getNumber() {
        return value;
    }

    @Override
    void setNumber(final Number number) {
        setDoubleValue(number.doubleValue());
    }

    @Override
    Number getMinimum() {
        return -Double.MAX_VALUE;
    }

    @Override
    Number getMaximum() {
        return Double.MAX_VALUE;
    }

    @Override
    boolean isIntegral() {
        return false;
    }

    @Override
    protected SettingsModelDouble createClone() {
        return new SettingsModelDouble(configName, value);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_double";
    }

    @Override
    protected String getConfigName() {
        return configName;
    }

    @Override
    protected void loadSettingsForDialog(final NodeSettingsRO settings, final PortObjectSpec[] specs) {
        try {
            double v = settings.getDouble(configName);
            if (inBounds(v)) {
                setDoubleValue(v);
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
        double v = settings.getDouble(configName);
        if (!inBounds(v)) {
            throw new InvalidSettingsException(outOfBoundsMessage(v));
        }
    }

    @Override
    protected void loadSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        validateSettingsForModel(settings);
        setDoubleValue(settings.getDouble(configName));
    }

    @Override
    protected void saveSettingsForModel(final NodeSettingsWO settings) {
        settings.addDouble(configName, value);
    }

    @Override
    public String toString() {
        return super.toString() + " = " + value;
    }
}
