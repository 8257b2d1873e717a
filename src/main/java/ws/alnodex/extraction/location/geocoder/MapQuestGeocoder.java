package ws.alnodex.extraction.location.geocoder;

import org.apache.commons.configuration.Configuration;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;

/**
 * A {@link Geocoder} using the MapQuest Geocoding API; the API key comes from the configuration.
 */
public class MapQuestGeocoder extends HttpGeocoder {

    /** The configuration key of the MapQuest API key (the preference page writes it). */
    public static final String CONFIG_API_KEY = "api.mapquest.apikey";

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.mapquest.geocoding.url";

    private static final String DEFAULT_BASE_URL = "https://www.mapquestapi.com";

    private static final String PATH = "/geocoding/v1/address?key=%s&location=%s&maxResults=1";

    private final String apiKey;

    /**
     * @param config The configuration holding the API key under {@link #CONFIG_API_KEY}.
     * @throws IllegalStateException When no API key is set.
     */
    public MapQuestGeocoder(Configuration config) {
        String key = config.containsKey(CONFIG_API_KEY) ? config.getString(CONFIG_API_KEY) : null;
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("No MapQuest API key is set; enter it in the preferences.");
        }
        this.apiKey = key;
    }

    @Override
    public GeoCoordinate geoCode(String address) throws GeocoderException {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        JsonNode json = getJson(baseUrl + String.format(PATH, encode(apiKey), encode(address)), apiKey);
        int statusCode = json.path("info").path("statuscode").asInt(-1);
        if (statusCode != 0) {
            throw new GeocoderException("MapQuest geocoding failed with status " + statusCode + ": "
                    + json.path("info").path("messages"));
        }
        JsonNode latLng = json.path("results").path(0).path("locations").path(0).path("latLng");
        if (!latLng.has("lat") || !latLng.has("lng")) {
            return null;
        }
        return new ImmutableGeoCoordinate(latLng.get("lat").asDouble(), latLng.get("lng").asDouble());
    }

}
