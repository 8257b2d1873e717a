/* Stand-in for KNIME's API (org.knime.distance.category.DistanceCategoryConfig): written from this project's callers. */
package org.knime.distance.category;

import org.knime.base.util.flowvariable.FlowVariableProvider;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.distance.DistanceMeasure;

/**
 * The configuration of a distance measure: the columns it reads; it names its factory and
 * creates the measure.
 *
 * @param <M> the measure type
 */
public abstract class DistanceCategoryConfig<M extends DistanceMeasure<?>> {

    private final String[] columns;

    /** @param columns the columns the measure reads, none for a configuration still to be given them */
    protected DistanceCategoryConfig(final String... columns) {
        this.columns = columns.clone();
    }

    /** @return the columns the measure reads */
    public String[] getColumns() {
        return columns.clone();
    }

    /**
     * @param columns the columns
     * @return a copy of this configuration reading the given columns
     * @throws InvalidSettingsException if the measure cannot read these columns
     */
    protected abstract DistanceCategoryConfig<?> clone(String... columns) throws InvalidSettingsException;

    /** @return the id of the factory of this configuration */
    public abstract String getFactoryId();

    /**
     * @param spec the spec of the table to measure
     * @param flowVariableProvider gives flow variables, may be null
     * @return the measure
     * @throws InvalidSettingsException if it cannot be created for the table
     */
    public abstract M createDistanceMeasure(DataTableSpec spec, FlowVariableProvider flowVariableProvider)
        throws InvalidSettingsException;
}
