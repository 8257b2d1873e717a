package ws.alnodex.nodes.extraction.location.utils.dist;

import org.knime.base.util.flowvariable.FlowVariableProvider;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.distance.DistanceMeasurePortObject;

/**
 * The Haversine configuration as a node holds it once its licence check has passed: it creates
 * the measure. Tests of what runs after the check (the column distance nodes' rearrangers) use it.
 */
public final class CheckedHaversineConfig extends HaversineDistanceConfig {

    CheckedHaversineConfig(String column) {
        super(column);
    }

    @Override
    public Haversine createDistanceMeasure(DataTableSpec spec, FlowVariableProvider flowVariableProvider)
            throws InvalidSettingsException {
        return new Haversine(this, spec);
    }

    /** @return A measure port on the column. */
    public static DistanceMeasurePortObject port(String column) {
        return new DistanceMeasurePortObject(new CheckedHaversineConfig(column));
    }

}
