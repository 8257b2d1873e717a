/* Part of the web API stand-in: the geocoding APIs of Google and MapQuest, answering from gazetteer.tsv. */
package webapis;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

/**
 * Geocodes the first comma-separated part of an address (a place name) by the gazetteer's names
 * and alternate names, ignoring case; among equal names the most populous place wins.
 */
abstract class Geocoding extends WebApis.JsonApi {

    /** @return The gazetteer entry of the address: its columns, or empty when unknown. */
    static Optional<String[]> lookup(String address) throws IOException {
        // Only the part before the first comma is looked up, so "Paris, France" searches for
        // "paris"; the real Google and MapQuest services geocode the whole address.
        String name = address.split(",")[0].trim().toLowerCase(Locale.ROOT);
        return WebApis.dataLines("gazetteer.tsv").stream().map(line -> line.split("\t"))
                .filter(c -> c[1].toLowerCase(Locale.ROOT).equals(name)
                        || List.of(c[2].toLowerCase(Locale.ROOT).split(",")).contains(name))
                .max(Comparator.comparingLong(c -> Long.parseLong(c[9])));
    }

    /** Google's Geocoding API: <code>/maps/api/geocode/json?address=...&amp;key=...</code>. */
    static final class Google extends Geocoding {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            ArrayNode results = answer.putArray("results");
            if (query.getOrDefault("key", "").isEmpty()) {
                answer.put("error_message", "You must use an API key to authenticate each request.");
                answer.put("status", "REQUEST_DENIED");
            } else if (query.getOrDefault("address", "").isBlank()) {
                answer.put("error_message", "Invalid request. Missing the 'address' parameter.");
                answer.put("status", "INVALID_REQUEST");
            } else {
                Optional<String[]> place = lookup(query.get("address"));
                place.ifPresent(c -> {
                    // Results here carry only these fields, where Google's also carry
                    // address_components and, in geometry, location_type and viewport.
                    ObjectNode result = results.addObject();
                    result.put("formatted_address", c[1] + ", " + c[7]);
                    ObjectNode location = result.putObject("geometry").putObject("location");
                    location.put("lat", Double.parseDouble(c[3]));
                    location.put("lng", Double.parseDouble(c[4]));
                    result.put("place_id", c[0]);
                    // One type is given here, where Google lists several, such as "locality" with
                    // "political" for a city.
                    result.putArray("types").add(c[5].equals("P") ? "locality" : "political");
                });
                answer.put("status", place.isPresent() ? "OK" : "ZERO_RESULTS");
            }
            return 200;
        }
    }

    /** MapQuest's Geocoding API: <code>/geocoding/v1/address?key=...&amp;location=...</code>. */
    static final class MapQuest extends Geocoding {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            ObjectNode info = answer.putObject("info");
            ArrayNode messages = info.putArray("messages");
            if (query.getOrDefault("key", "").isEmpty()) {
                info.put("statuscode", 401);
                messages.add("The AppKey submitted with this request is invalid.");
                return 401;
            }
            String address = query.getOrDefault("location", "");
            if (address.isBlank()) {
                info.put("statuscode", 400);
                messages.add("Illegal argument from request: Insufficient info for location");
                return 400;
            }
            info.put("statuscode", 0);
            ObjectNode result = answer.putArray("results").addObject();
            result.putObject("providedLocation").put("location", address);
            ArrayNode locations = result.putArray("locations");
            Optional<String[]> place = lookup(address);
            place.ifPresent(c -> {
                ObjectNode location = locations.addObject();
                location.put("adminArea5", c[1]);
                location.put("adminArea1", c[7]);
                location.put("geocodeQuality", c[5].equals("P") ? "CITY" : "COUNTRY");
                location.putObject("latLng").put("lat", Double.parseDouble(c[3])).put("lng", Double.parseDouble(c[4]));
            });
            return 200;
        }
    }

}
