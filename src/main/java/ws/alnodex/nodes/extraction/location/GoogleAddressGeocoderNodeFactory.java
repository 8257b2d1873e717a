/*
 * Supplies geocoder node models that look up addresses with a GoogleGeocoder, reading the API key
 * from the plugin preference store when the geocoder is created.
 */
package ws.alnodex.nodes.extraction.location;

import ws.alnodex.extraction.location.geocoder.Geocoder;
import ws.alnodex.extraction.location.geocoder.GoogleGeocoder;
import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * Create {@link GeoCoordinate}s from address using the Google Maps API.
 */
public class GoogleAddressGeocoderNodeFactory extends GeocoderNodeFactory {

    /**
     * Preference key written by GeocoderPreferencePage and read by createGeocoder below.
     */
    static final String CONFIG_API_KEY = "api.googleapis.maps.key";

    @Override
    public GeocoderNodeModel createNodeModel() {
        return new GeocoderNodeModel() {
            @Override
            protected Geocoder createGeocoder() {
                // The key is read when the first row needs a lookup, not when the node is created,
                // so a key edited in preferences applies to the next execution.
                String apiKey = AlnodexPluginActivator.getDefault().getPreferenceStore()
                        .getString(CONFIG_API_KEY);
                return new GoogleGeocoder(apiKey);
            }
        };
    }

}
