/*
 * Supplies geocoder node models that look up addresses with a MapQuestGeocoder. Each geocoder gets
 * the plugin preference store wrapped as an Apache Commons Configuration and reads its settings
 * from it, including the API key that GeocoderPreferencePage writes under
 * MapQuestGeocoder.CONFIG_API_KEY.
 */
package ws.alnodex.nodes.extraction.location;

import org.apache.commons.configuration.Configuration;
import org.eclipse.jface.preference.IPreferenceStore;

import ws.alnodex.extraction.location.geocoder.Geocoder;
import ws.alnodex.extraction.location.geocoder.MapQuestGeocoder;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.ApacheConfigurationAdapter;

/**
 * Create {@link GeoCoordinate}s from address using the MapQuest geocoding API.
 */
public class MapQuestGeocoderNodeFactory extends GeocoderNodeFactory {

    @Override
    public GeocoderNodeModel createNodeModel() {
        return new GeocoderNodeModel() {
            @Override
            protected Geocoder createGeocoder() {
                // The store is fetched when the first row needs a lookup, so preference changes
                // apply to the next execution.
                IPreferenceStore prefStore = AlnodexPluginActivator.getDefault().getPreferenceStore();
                // MapQuestGeocoder takes a Configuration rather than a preference store, so the
                // store is wrapped in an adapter.
                Configuration config = new ApacheConfigurationAdapter(prefStore);
                return new MapQuestGeocoder(config);
            }
        };
    }

}
