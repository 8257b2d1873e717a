/*
 * Carries the single column that a Jaro-Winkler distance works on and turns it into a measure. The
 * factory creates an empty instance, clone fills in the chosen column, and createDistanceMeasure
 * builds the measure for a table spec after a license check.
 */
package ws.alnodex.nodes.helper.nlp.dist.jarowinkler;

import org.knime.base.util.flowvariable.FlowVariableProvider;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.util.CheckUtils;
import org.knime.distance.category.DistanceCategoryConfig;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * Holds configuration.
 */
public final class JaroWinklerDistanceConfig extends DistanceCategoryConfig<JaroWinklerDistance> {

    /**
     * @param column required column
     */
    public JaroWinklerDistanceConfig(final String column) {
        super(column);
    }

    JaroWinklerDistanceConfig() {
        super();
    }

    @SuppressWarnings("hiding")
    @Override
    protected DistanceCategoryConfig<?> clone(final String... columns) throws InvalidSettingsException {
        // A null, empty or multi-column selection fails here with an InvalidSettingsException, so
        // columns[0] below always exists.
        CheckUtils.checkSetting(columns != null && columns.length == 1,
            "Exactly one column must be selected.");
        return new JaroWinklerDistanceConfig(columns[0]);
    }

    @SuppressWarnings("hiding")
    @Override
    public String getFactoryId() {
        // Links this configuration back to its factory through the factory's class name.
        return JaroWinklerDistanceFactory.ID;
    }

    @SuppressWarnings({"hiding", "unchecked"})
    @Override
    public JaroWinklerDistance createDistanceMeasure(final DataTableSpec spec,
            final FlowVariableProvider flowVariableProvider) throws InvalidSettingsException {
        // Runs before the measure is constructed.
        AlnodexPluginActivator.checkLicense();
        return new JaroWinklerDistance(this, spec);
    }
}
