/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelDouble): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** A double setting. */
public class SettingsModelDouble extends SettingsModelNumber {

    private double value;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value
     */
    public SettingsModelDouble(final String configName, final double defaultValue) {
        super(configName);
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
        checkBoundsOf(newValue);
        if (value != newValue) {
            value = newValue;
            notifyChangeListeners();
        }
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
    Number read(final NodeSettingsRO settings) throws InvalidSettingsException {
        return settings.getDouble(getConfigName());
    }

    @Override
    void write(final NodeSettingsWO settings) {
        settings.addDouble(getConfigName(), value);
    }

    @Override
    protected SettingsModelDouble createClone() {
        return new SettingsModelDouble(getConfigName(), value);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_double";
    }
}
