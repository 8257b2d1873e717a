package ws.alnodex.nodes.extraction.location.utils.dist;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.distance.DistanceMeasurementException;
import org.knime.distance.SingleColumnDistanceMeasure;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

/**
 * A distancemeasure for example for the use in clustering.
 * 
 */
public class Haversine extends SingleColumnDistanceMeasure<HaversineDistanceConfig> {

    /**
     * Create a new instance of Haversine.
     * 
     * @param config The config
     * @param spec The table spec
     * @throws InvalidSettingsException When it was unable to create the distance measure
     */
    public Haversine(final HaversineDistanceConfig config, final DataTableSpec spec) throws InvalidSettingsException {
        super(config, spec);
    }

    @Override
    public double computeDistance(final DataRow row1, final DataRow row2) throws DistanceMeasurementException {
        // Both rows are read at the one configured column index, and each cell goes through
        // checkNotMissing before any distance is computed.
        GeoCoordinateValue value1 = checkNotMissing(row1, getIndex(), GeoCoordinateValue.class);
        GeoCoordinateValue value2 = checkNotMissing(row2, getIndex(), GeoCoordinateValue.class);
        // The unit and formula come entirely from GeoCoordinateValue.distance; nothing here
        // converts or scales the result.
        return value1.distance(value2);
    }

}
