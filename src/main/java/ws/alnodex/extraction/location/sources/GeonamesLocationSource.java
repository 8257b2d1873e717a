package ws.alnodex.extraction.location.sources;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.knime.core.node.NodeLogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.LocationType;
import ws.alnodex.helper.collection.LruMap;
import ws.alnodex.helper.collection.MultiMap;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;

/**
 * A {@link LocationSource} over the GeoNames web API (<code>searchJSON</code>, <code>getJSON</code>,
 * <code>findNearbyJSON</code>, <code>hierarchyJSON</code>), which needs a GeoNames user name. Answers
 * are cached. The base URL is <code>http://api.geonames.org</code>, or the value of the system
 * property {@value #BASE_URL_PROPERTY}. Errors that may pass (limits exceeded, server overloaded,
 * timeouts, connection failures) throw {@link IllegalStateException}, so callers may retry; other
 * errors of the API (e.g. an unknown user) throw {@link IllegalArgumentException}.
 */
public final class GeonamesLocationSource implements LocationSource {

    /** The system property naming the base URL of the GeoNames API. */
    public static final String BASE_URL_PROPERTY = "alnodex.geonames.url";

    private static final String DEFAULT_BASE_URL = "http://api.geonames.org";

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GeonamesLocationSource.class);

    /** The GeoNames status codes of errors that pass: timeout, credit limits, overload. */
    private static final Set<Integer> TRANSIENT_STATUS = Set.of(13, 18, 19, 20, 22);

    /** The GeoNames status code of a missing record. */
    private static final int STATUS_NO_RECORD = 11;

    private static final int MAX_ROWS = 100;

    private static final int CACHE_SIZE = 1000;

    private static final HttpClient CLIENT =
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String username;
    private final boolean retrieveHierarchy;
    private final Map<String, List<Location>> nameCache = Collections.synchronizedMap(new LruMap<>(CACHE_SIZE));
    private final Map<Integer, Location> idCache = Collections.synchronizedMap(new LruMap<>(CACHE_SIZE));

    private GeonamesLocationSource(String username, boolean retrieveHierarchy) {
        this.username = username;
        this.retrieveHierarchy = retrieveHierarchy;
    }

    /**
     * @param username The GeoNames user name.
     * @return A caching source which retrieves the hierarchy of each location.
     */
    public static LocationSource newCachedLocationSource(String username) {
        return newCachedLocationSource(username, true);
    }

    /**
     * @param username The GeoNames user name.
     * @param retrieveHierarchy Whether to ask for the enclosing places of each location (one more
     *            request per location).
     * @return A caching source.
     */
    public static LocationSource newCachedLocationSource(String username, boolean retrieveHierarchy) {
        return new GeonamesLocationSource(username, retrieveHierarchy);
    }

    @Override
    public MultiMap<String, Location> getLocations(Collection<String> locationNames, Set<Language> languages) {
        MultiMap<String, Location> result = new MultiMap<>();
        for (String name : locationNames) {
            List<Location> locations = nameCache.get(name.toLowerCase());
            if (locations == null) {
                locations = parseLocations(request("searchJSON", "name_equals", name, "style", "FULL", "maxRows",
                        String.valueOf(MAX_ROWS)));
                nameCache.put(name.toLowerCase(), locations);
            }
            locations.stream().filter(l -> l.hasName(name, languages)).forEach(l -> result.add(name, l));
        }
        return result;
    }

    @Override
    public List<Location> getLocations(GeoCoordinate coordinate, double distance) {
        return parseLocations(request("findNearbyJSON", "lat", String.valueOf(coordinate.getLatitude()), "lng",
                String.valueOf(coordinate.getLongitude()), "radius", String.valueOf(distance), "style", "FULL",
                "maxRows", String.valueOf(MAX_ROWS)));
    }

    @Override
    public Location getLocation(int locationId) {
        Location location = idCache.get(locationId);
        if (location == null) {
            JsonNode json;
            try {
                json = request("getJSON", "geonameId", String.valueOf(locationId), "style", "FULL");
            } catch (NoSuchRecordException e) {
                return null;
            }
            location = parseLocation(json);
        }
        return location;
    }

    /** GeoNames gives no way to list all its places. */
    @Override
    public Iterator<Location> getLocations() {
        throw new UnsupportedOperationException("GeoNames does not list all its locations.");
    }

    /** GeoNames does not tell its size. */
    @Override
    public int size() {
        throw new UnsupportedOperationException("GeoNames does not tell its size.");
    }

    private List<Location> parseLocations(JsonNode json) {
        List<Location> locations = new ArrayList<>();
        json.path("geonames").forEach(item -> locations.add(parseLocation(item)));
        return locations;
    }

    private Location parseLocation(JsonNode item) {
        int id = item.path("geonameId").asInt();
        Location cached = idCache.get(id);
        if (cached != null) {
            return cached;
        }
        List<Location.AlternativeName> alternativeNames = new ArrayList<>();
        for (JsonNode alternative : item.path("alternateNames")) {
            String lang = alternative.path("lang").asText("");
            Language language = Language.getByIso6391(lang);
            // Entries with a "language" that names no language (links, codes, postal) are left out.
            if (lang.isEmpty() || language != null) {
                alternativeNames.add(new Location.AlternativeName(alternative.path("name").asText(), language));
            }
        }
        GeoCoordinate coordinate = item.hasNonNull("lat") && item.hasNonNull("lng")
                ? new ImmutableGeoCoordinate(item.path("lat").asDouble(), item.path("lng").asDouble()) : null;
        Long population = item.path("population").asLong(0) > 0 ? item.path("population").asLong() : null;
        List<Integer> ancestorIds = new ArrayList<>();
        if (retrieveHierarchy) {
            JsonNode hierarchy = request("hierarchyJSON", "geonameId", String.valueOf(id)).path("geonames");
            // The hierarchy lists the place itself last.
            for (int i = 0; i < hierarchy.size() - 1; i++) {
                ancestorIds.add(hierarchy.get(i).path("geonameId").asInt());
            }
        }
        Location location = new Location(id, item.path("name").asText(), alternativeNames,
                mapType(item.path("fcl").asText(), item.path("fcode").asText()), coordinate, population, ancestorIds);
        idCache.put(id, location);
        return location;
    }

    /**
     * @param featureClass The GeoNames feature class (one letter).
     * @param featureCode The GeoNames feature code.
     * @return The location type.
     */
    static LocationType mapType(String featureClass, String featureCode) {
        switch (featureClass) {
            case "A":
                return featureCode.startsWith("PCL") ? LocationType.COUNTRY : LocationType.UNIT;
            case "P":
                return LocationType.CITY;
            case "L":
                return featureCode.equals("CONT") ? LocationType.CONTINENT : LocationType.REGION;
            case "H":
            case "T":
            case "U":
                return LocationType.LANDMARK;
            case "V":
                return LocationType.REGION;
            case "S":
                return LocationType.POI;
            case "R":
                return LocationType.STREET;
            default:
                return LocationType.UNDETERMINED;
        }
    }

    /** Sends one request with the user name; gives the JSON answer or throws as the class says. */
    private JsonNode request(String method, String... parameters) {
        StringBuilder url = new StringBuilder(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL));
        url.append('/').append(method).append("?username=").append(encode(username));
        for (int i = 0; i < parameters.length; i += 2) {
            url.append('&').append(parameters[i]).append('=').append(encode(parameters[i + 1]));
        }
        LOGGER.debug("GeoNames request " + url);
        HttpResponse<String> response;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url.toString()))
                    .timeout(Duration.ofSeconds(30)).GET().build();
            response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("GeoNames could not be reached: " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for GeoNames", e);
        }
        if (response.statusCode() >= 500) {
            throw new IllegalStateException("GeoNames answered HTTP " + response.statusCode());
        }
        JsonNode json;
        try {
            json = MAPPER.readTree(response.body());
        } catch (IOException e) {
            throw new IllegalStateException("GeoNames answered no JSON (HTTP " + response.statusCode() + ")", e);
        }
        JsonNode status = json.path("status");
        if (!status.isMissingNode()) {
            int code = status.path("value").asInt();
            String message = "GeoNames error " + code + ": " + status.path("message").asText();
            if (TRANSIENT_STATUS.contains(code)) {
                throw new IllegalStateException(message);
            } else if (code == STATUS_NO_RECORD) {
                throw new NoSuchRecordException(message);
            }
            throw new IllegalArgumentException(message);
        }
        return json;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /** GeoNames has no record with the id asked for. */
    private static final class NoSuchRecordException extends IllegalArgumentException {
        private static final long serialVersionUID = 1L;

        NoSuchRecordException(String message) {
            super(message);
        }
    }

    @Override
    public String toString() {
        return "GeonamesLocationSource (user " + username + ", hierarchy " + retrieveHierarchy + ", "
                + nameCache.size() + " names cached)";
    }

}
