package ws.alnodex.nodes.helper.dist;

import org.knime.base.util.flowvariable.FlowVariableProvider;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.distance.DistanceMeasurePortObject;
import org.knime.distance.DistanceMeasurementException;
import org.knime.distance.SingleColumnDistanceMeasure;
import org.knime.distance.category.DistanceCategoryConfig;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;
import ws.alnodex.nodes.extraction.location.utils.dist.HaversineDistanceFactory;

/**
 * A measure of the tests alone, on coordinate columns: the absolute difference of the latitudes.
 * The column distance nodes' rearrangers run with it as they run with the measure that execute
 * hands them after the licence check.
 */
public final class LatitudeDifferenceConfig extends DistanceCategoryConfig<LatitudeDifferenceConfig.Difference> {

    LatitudeDifferenceConfig(String column) {
        super(column);
    }

    /** @return A measure port on the column. */
    public static DistanceMeasurePortObject port(String column) {
        return new DistanceMeasurePortObject(new LatitudeDifferenceConfig(column));
    }

    @Override
    protected DistanceCategoryConfig<?> clone(String... columns) {
        return new LatitudeDifferenceConfig(columns[0]);
    }

    @Override
    public String getFactoryId() {
        // the coordinate columns are checked as the Haversine factory checks them
        return HaversineDistanceFactory.ID;
    }

    @Override
    public Difference createDistanceMeasure(DataTableSpec spec, FlowVariableProvider flowVariableProvider)
            throws InvalidSettingsException {
        return new Difference(this, spec);
    }

    /** The absolute difference of the latitudes in the configured column. */
    public static final class Difference extends SingleColumnDistanceMeasure<LatitudeDifferenceConfig> {

        Difference(LatitudeDifferenceConfig config, DataTableSpec spec) throws InvalidSettingsException {
            super(config, spec);
        }

        @Override
        public double computeDistance(DataRow row1, DataRow row2) throws DistanceMeasurementException {
            return Math.abs(checkNotMissing(row1, getIndex(), GeoCoordinateValue.class).getLatitude()
                    - checkNotMissing(row2, getIndex(), GeoCoordinateValue.class).getLatitude());
        }
    }

}
