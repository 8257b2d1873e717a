/*
 * Holds the single selected column for the Haversine measure and points back to its factory by ID.
 * It builds the Haversine measure on demand, but only after a license check has run.
 */
package ws.alnodex.nodes.extraction.location.utils.dist;

import org.knime.base.util.flowvariable.FlowVariableProvider;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.util.CheckUtils;
import org.knime.distance.category.DistanceCategoryConfig;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * Holds information about the config
 * 
 */
public class HaversineDistanceConfig extends DistanceCategoryConfig<Haversine> {
    /**
     * Create a new instance of HaversineDistanceConfig.
     * 
     * @param column The current column
     */
    public HaversineDistanceConfig(final String column) {
        super(column);
    }

    /**
     * No-column constructor that HaversineDistanceFactory.createConfiguration uses to make a fresh
     * config.
     */
    HaversineDistanceConfig() {
        super();
    }

    @Override
    protected DistanceCategoryConfig<?> clone(final String... columns) throws InvalidSettingsException {
        // A null array or any count other than one raises an InvalidSettingsException before
        // columns[0] is read.
        CheckUtils.checkSetting((columns != null) && (columns.length == 1), "Exactly one column must be selected.");
        return new HaversineDistanceConfig(columns[0]);
    }

    @Override
    public String getFactoryId() {
        // Must match the ID that HaversineDistanceFactory and GeoCoordinateDistanceNodeFactory
        // use, so that the config leads back to the right factory.
        return HaversineDistanceFactory.ID;
    }

    @Override
    public Haversine createDistanceMeasure(final DataTableSpec spec, final FlowVariableProvider flowVariableProvider)
            throws InvalidSettingsException {

        // Runs first, so the measure is built only once the check has returned.
        AlnodexPluginActivator.checkLicense();

        return new Haversine(this, spec);
    }
}
