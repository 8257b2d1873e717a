package ws.alnodex.nodes.extraction.location.utils.dist;

import org.knime.distance.category.DistanceCategorySubPanel;

/**
 * Factory that creates the configuration panel and instances of HaversineDistanceConfig.
 * 
 */
public class HaversineDistanceFactory extends GeoCoordinateDistanceMeasureFactory<HaversineDistanceConfig> {
    /**
     * The id of this factory.
     */
    public static final String ID = HaversineDistanceFactory.class.getName();

    /**
     * EmptyConfig is not typed for HaversineDistanceConfig, so a raw cast is needed. The measure
     * has no settings beyond its single column.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected DistanceCategorySubPanel<HaversineDistanceConfig> createComponent() {
        return (DistanceCategorySubPanel) new DistanceCategorySubPanel.EmptyConfig(this);
    }

    @Override
    protected HaversineDistanceConfig createConfiguration() {
        // The returned config starts with no column selected.
        return new HaversineDistanceConfig();
    }
}
