package ws.alnodex.extraction.location.geocoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.knime.core.node.NodeLogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Base of the geocoders over a JSON web API: fetches and parses the answer to a GET request.
 */
abstract class HttpGeocoder implements Geocoder {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(HttpGeocoder.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final int TIMEOUT_MS = 30000;

    /** @return The value URL-encoded as a query parameter. */
    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * @param url The request URL.
     * @param apiKey The key in the URL, masked in the log.
     * @return The parsed JSON answer, also of an error status.
     * @throws GeocoderException When the request fails or the answer is no JSON.
     */
    static JsonNode getJson(String url, String apiKey) throws GeocoderException {
        String logUrl = apiKey == null || apiKey.isEmpty() ? url : url.replace(encode(apiKey), "<apiKey>");
        LOGGER.debug("GETting URL " + logUrl);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in == null) {
                    throw new GeocoderException("HTTP status " + status + " for " + logUrl);
                }
                return MAPPER.readTree(in);
            }
        } catch (IOException | IllegalArgumentException | java.net.URISyntaxException e) {
            throw new GeocoderException("Request to " + logUrl + " failed: " + e.getMessage(), e);
        }
    }

}
