/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelNumber): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;

/**
 * A numeric setting with optional bounds, as the number dialog components edit it; saving, loading
 * and the bounds check are shared by the int and double models.
 */
public abstract class SettingsModelNumber extends SettingsModel {

    private final String configName;

    /** @param configName the key, not empty */
    SettingsModelNumber(final String configName) {
        if (configName == null || configName.isEmpty()) {
            throw new IllegalArgumentException("The config name must not be empty.");
        }
        this.configName = configName;
    }

    /** @return the value */
    abstract Number getNumber();

    /**
     * @param number the new value
     * @throws IllegalArgumentException if it is out of bounds
     */
    abstract void setNumber(Number number);

    /** @return the smallest allowed value */
    abstract Number getMinimum();

    /** @return the largest allowed value */
    abstract Number getMaximum();

    /** @return whether the value is an int (else a double) */
    abstract boolean isIntegral();

    /** Reads the value of the key, in the model's type. */
    abstract Number read(NodeSettingsRO settings) throws InvalidSettingsException;

    /** Writes the value under the key, in the model's type. */
    abstract void write(NodeSettingsWO settings);

    final boolean inBounds(final Number v) {
        return v.doubleValue() >= getMinimum().doubleValue() && v.doubleValue() <= getMaximum().doubleValue();
    }

    final String outOfBoundsMessage(final Number v) {
        return "Value of \"" + configName + "\" is " + v + ", must be in [" + getMinimum() + ", " + getMaximum() + "].";
    }

    /** @param newValue a value to set; refused when out of bounds */
    final void checkBoundsOf(final Number newValue) {
        if (!inBounds(newValue)) {
            throw new IllegalArgumentException(outOfBoundsMessage(newValue));
        }
    }

    @Override
    protected String getConfigName() {
        return configName;
    }

    @Override
    protected void loadSettingsForDialog(final NodeSettingsRO settings, final PortObjectSpec[] specs) {
        try {
            Number v = read(settings);
            if (inBounds(v)) {
                setNumber(v);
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
        Number v = read(settings);
        if (!inBounds(v)) {
            throw new InvalidSettingsException(outOfBoundsMessage(v));
        }
    }

    @Override
    protected void loadSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        validateSettingsForModel(settings);
        setNumber(read(settings));
    }

    @Override
    protected void saveSettingsForModel(final NodeSettingsWO settings) {
        write(settings);
    }

    @Override
    public String toString() {
        return super.toString() + " = " + getNumber();
    }
}
