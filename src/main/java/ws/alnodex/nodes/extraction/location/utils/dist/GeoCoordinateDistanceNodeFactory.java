/*
 * Builds the generic distance node for geo-coordinate measures, set up with the Haversine measure
 * factory.
 */
package ws.alnodex.nodes.extraction.location.utils.dist;

import org.knime.distance.category.DistanceCategoryConfig;
import org.knime.distance.category.GenericDistanceNodeFactory;

/**
 * The factory for geodistance nodes.
 * 
 */
public final class GeoCoordinateDistanceNodeFactory extends
    GenericDistanceNodeFactory<GeoCoordinateDistanceMeasureFactory<DistanceCategoryConfig<?>>> {

    /**
     * Create a new instance.
     */
    public GeoCoordinateDistanceNodeFactory() {
        // Hands the generic node the Haversine factory's ID, which is that factory's class name.
        super(HaversineDistanceFactory.ID);
    }

}
