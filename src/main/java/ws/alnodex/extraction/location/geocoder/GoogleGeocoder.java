/*
 * Resolves an address to a coordinate through the Google geocoding JSON API: builds the URL from a
 * base URL, the encoded address and key, fetches it with the inherited getJson, and maps the
 * answer to null, an exception, or the first result's coordinate.
 */
package ws.alnodex.extraction.location.geocoder;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;

/**
 * A {@link Geocoder} using the Google Maps Geocoding API.
 */
public class GoogleGeocoder extends HttpGeocoder {

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.google.geocoding.url";

    private static final String DEFAULT_BASE_URL = "https://maps.googleapis.com";

    private static final String PATH = "/maps/api/geocode/json?address=%s&key=%s";

    private final String apiKey;

    /** @param apiKey The Google Maps API key. */
    public GoogleGeocoder(String apiKey) {
        // A null key becomes empty, so encode never gets null and getJson logs the URL unmasked.
        this.apiKey = apiKey == null ? "" : apiKey;
    }

    @Override
    public GeoCoordinate geoCode(String address) throws GeocoderException {
        // The property is read on every call, so a change takes effect without a new instance.
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        JsonNode json = getJson(baseUrl + String.format(PATH, encode(address), encode(apiKey)), apiKey);
        String status = json.path("status").asText();
        // A resolved lookup with no match gives null, as the Geocoder contract asks, not an
        // exception.
        if ("ZERO_RESULTS".equals(status)) {
            return null;
        }
        if (!"OK".equals(status)) {
            throw new GeocoderException("Google geocoding failed with status " + status + ": "
                    + json.path("error_message").asText("no message"));
        }
        // path yields missing nodes instead of null, so an empty results array reaches the check
        // below and gives null.
        JsonNode location = json.path("results").path(0).path("geometry").path("location");
        if (!location.has("lat") || !location.has("lng")) {
            return null;
        }
        return new ImmutableGeoCoordinate(location.get("lat").asDouble(), location.get("lng").asDouble());
    }

}
