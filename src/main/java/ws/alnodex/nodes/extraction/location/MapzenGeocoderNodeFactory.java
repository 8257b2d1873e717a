package ws.alnodex.nodes.extraction.location;

import ws.alnodex.extraction.location.geocoder.Geocoder;

/**
 * <p>
 * A {@link NodeFactory} for the Mapzen geocoder. Mapzen's services are shut down, so creating the geocoder always
 * fails.
 * </p>
 *
 */
@Deprecated
public class MapzenGeocoderNodeFactory extends GeocoderNodeFactory {

    @Override
    public GeocoderNodeModel createNodeModel() {
        return new GeocoderNodeModel() {
            @Override
            protected Geocoder createGeocoder() {
                // Always throws, so this node can never obtain a geocoder. Every attempt to create
                // one ends in this exception.
                throw new IllegalStateException("Mapzen has shut down its services, see here: https://mapzen.com/blog/shutdown/");
            }
        };
    }

}
