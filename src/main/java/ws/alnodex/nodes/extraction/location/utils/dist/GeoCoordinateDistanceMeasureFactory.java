/*
 * Base for distance measure factories whose measures read a single column of geographic coordinate
 * values; subclasses supply the config and its panel.
 */
package ws.alnodex.nodes.extraction.location.utils.dist;

import org.knime.distance.category.DistanceCategoryConfig;
import org.knime.distance.category.DistanceCategoryFactory;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

/**
 * Factory for GeoCoordinateDistanceMeasures.
 * 
 */
public abstract class GeoCoordinateDistanceMeasureFactory<C extends DistanceCategoryConfig<?>>
    extends DistanceCategoryFactory<C> {

    /**
     * Create a new instance.
     */
    protected GeoCoordinateDistanceMeasureFactory() {
        // Binds every subclass to one input column of GeoCoordinateValue cells.
        super(ColumnQuantifier.SINGLE, GeoCoordinateValue.class);
    }
}
