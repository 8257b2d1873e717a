/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelInteger): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/** An int setting. */
public class SettingsModelInteger extends SettingsModelNumber {

    private int value;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value
     */
    public SettingsModelInteger(final String configName, final int defaultValue) {
        super(configName);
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
    Number read(final NodeSettingsRO settings) throws InvalidSettingsException {
        return settings.getInt(getConfigName());
    }

    @Override
    void write(final NodeSettingsWO settings) {
        settings.addInt(getConfigName(), value);
    }

    @Override
    protected SettingsModelInteger createClone() {
        return new SettingsModelInteger(getConfigName(), value);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_integer";
    }
}
