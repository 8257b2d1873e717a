/* Stand-in for KNIME's API (org.knime.distance.DistanceMeasure): written from this project's callers. */
package org.knime.distance;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.distance.category.DistanceCategoryConfig;

/**
 * Measures the distance between two rows of a table, as its configuration says.
 *
 * @param <C> the configuration type
 */
public abstract class DistanceMeasure<C extends DistanceCategoryConfig<?>> {

    private final C config;

    private final DataTableSpec spec;

    /**
     * @param config the configuration
     * @param spec the spec of the table whose rows are measured
     * @throws InvalidSettingsException if the configuration does not fit the table
     */
    protected DistanceMeasure(final C config, final DataTableSpec spec) throws InvalidSettingsException {
        this.config = config;
        this.spec = spec;
    }

    /** @return the configuration */
    public C getConfig() {
        return config;
    }

    /** @return the spec of the measured table */
    public DataTableSpec getSpec() {
        return spec;
    }

    /**
     * @param row1 a row
     * @param row2 another row of the same table
     * @return the distance between them
     * @throws DistanceMeasurementException if it cannot be measured
     */
    public abstract double computeDistance(DataRow row1, DataRow row2) throws DistanceMeasurementException;
}
