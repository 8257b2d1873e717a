/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

/** An int setting restricted to a closed range; values outside it fail validation and loading. */
public class SettingsModelIntegerBounded extends SettingsModelInteger {

    private final int minValue;

    private final int maxValue;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value, within the bounds
     * @param minValue the smallest allowed value
     * @param maxValue the largest allowed value
     */
    public SettingsModelIntegerBounded(final String configName, final int defaultValue, final int minValue,
        final int maxValue) {
        super(configName, defaultValue);
        if (minValue > maxValue || defaultValue < minValue || defaultValue > maxValue) {
            throw new IllegalArgumentException("Default " + defaultValue + " of \"" + configName
                + "\" is not in [" + minValue + ", " + maxValue + "].");
        }
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    Number getMinimum() {
        return minValue;
    }

    @Override
    Number getMaximum() {
        return maxValue;
    }

    @Override
    protected SettingsModelIntegerBounded createClone() {
        return new SettingsModelIntegerBounded(getConfigName(), getIntValue(), minValue, maxValue);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_integerbounded";
    }
}
