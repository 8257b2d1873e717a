/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelDoubleBounded): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

/** An double setting restricted to a closed range; values outside it fail validation and loading. */
public class SettingsModelDoubleBounded extends SettingsModelDouble {

    private final double minValue;

    private final double maxValue;

    /**
     * @param configName the key, not empty
     * @param defaultValue the initial value, within the bounds
     * @param minValue the smallest allowed value
     * @param maxValue the largest allowed value
     */
    public SettingsModelDoubleBounded(final String configName, final double defaultValue, final double minValue,
        final double maxValue) {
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
    protected SettingsModelDoubleBounded createClone() {
        return new SettingsModelDoubleBounded(getConfigName(), getDoubleValue(), minValue, maxValue);
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_doublebounded";
    }
}
