/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelNumber): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

/** A numeric setting with optional bounds, as the number dialog components edit it. */
public abstract class SettingsModelNumber extends SettingsModel {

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
}
