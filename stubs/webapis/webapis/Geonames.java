/* Part of the web API stand-in (see WebApis): the GeoNames web service, answering from gazetteer.tsv. */
package webapis;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * GeoNames' JSON methods under <code>/geonames</code>: <code>searchJSON</code> (<code>name_equals</code>,
 * <code>maxRows</code>, <code>style</code>), <code>getJSON</code> (<code>geonameId</code>),
 * <code>findNearbyJSON</code> (<code>lat</code>, <code>lng</code>, <code>radius</code> in km,
 * <code>maxRows</code>) and <code>hierarchyJSON</code> (<code>geonameId</code>: the country, the
 * first-order division and the place). Every call needs a <code>username</code>; as on GeoNames,
 * the user <code>demo</code> has used up its credits.
 */
final class Geonames implements HttpHandler {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** One gazetteer line. */
    private record Place(int id, String name, List<String> alternateNames, double lat, double lng, String fcl,
            String fcode, String countryCode, String admin1, long population) {

        double distance(double lat2, double lng2) {
            double dLat = Math.toRadians(lat2 - lat);
            double dLng = Math.toRadians(lng2 - lng);
            double a = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
            return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
        }
    }

    private final List<Place> places = new ArrayList<>();

    Geonames() {
        try {
            for (String line : WebApis.dataLines("gazetteer.tsv")) {
                String[] f = line.split("\t");
                places.add(new Place(Integer.parseInt(f[0]), f[1], List.of(f[2].split(",")), Double.parseDouble(f[3]),
                        Double.parseDouble(f[4]), f[5], f[6], f[7], f[8], Long.parseLong(f[9])));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = WebApis.query(exchange);
        String method = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
        String username = q.getOrDefault("username", "");
        boolean full = "FULL".equalsIgnoreCase(q.get("style"));
        ObjectNode answer = MAPPER.createObjectNode();
        if (username.isEmpty()) {
            status(answer, 10, "Please add a username to each call in order for geonames to be able to identify the calling application and count the credits usage.");
        } else if (username.equals("demo")) {
            status(answer, 18, "the daily limit of 20000 credits for demo has been exceeded. Please use an application specific account. Do not use the demo account for your application.");
        } else if (method.equals("searchJSON")) {
            String name = q.getOrDefault("name_equals", "");
            List<Place> found = places.stream().filter(p -> p.name.equalsIgnoreCase(name)
                    || p.alternateNames.stream().anyMatch(name::equalsIgnoreCase))
                    .sorted(Comparator.comparingLong(Place::population).reversed()).toList();
            answer.put("totalResultsCount", found.size());
            list(answer, found.stream().limit(Integer.parseInt(q.getOrDefault("maxRows", "100"))).toList(), full);
        } else if (method.equals("getJSON") || method.equals("hierarchyJSON")) {
            Place place = places.stream().filter(p -> String.valueOf(p.id).equals(q.get("geonameId"))).findFirst()
                    .orElse(null);
            if (place == null) {
                status(answer, 11, "the geoname feature does not exist.");
            } else if (method.equals("getJSON")) {
                answer = item(place, full);
            } else {
                // The hierarchy built here has only the country, the first-order division and the
                // place. GeoNames' own hierarchyJSON also lists the Earth and the continent ahead
                // of the country.
                List<Place> hierarchy = new ArrayList<>();
                places.stream().filter(p -> p.fcode.startsWith("PCL") && p.countryCode.equals(place.countryCode)
                        && p != place).forEach(hierarchy::add);
                places.stream().filter(p -> p.fcode.equals("ADM1") && p.countryCode.equals(place.countryCode)
                        && p.admin1.equals(place.admin1) && p != place).forEach(hierarchy::add);
                hierarchy.add(place);
                list(answer, hierarchy, false);
            }
        } else if (method.equals("findNearbyJSON")) {
            double lat = Double.parseDouble(q.getOrDefault("lat", "0"));
            double lng = Double.parseDouble(q.getOrDefault("lng", "0"));
            double radius = Double.parseDouble(q.getOrDefault("radius", "10"));
            List<Place> found = places.stream().filter(p -> p.distance(lat, lng) <= radius)
                    .sorted(Comparator.comparingDouble(p -> p.distance(lat, lng)))
                    .limit(Integer.parseInt(q.getOrDefault("maxRows", "10"))).toList();
            ArrayNode array = answer.putArray("geonames");
            found.forEach(p -> array.add(item(p, full).put("distance", String.format(Locale.ROOT, "%.5f", p.distance(lat, lng)))));
        } else {
            WebApis.send(exchange, 404, "text/plain", ("No GeoNames method " + method).getBytes(StandardCharsets.UTF_8));
            return;
        }
        WebApis.send(exchange, 200, "application/json;charset=UTF-8", MAPPER.writeValueAsBytes(answer));
    }

    private static void status(ObjectNode answer, int value, String message) {
        answer.putObject("status").put("message", message).put("value", value);
    }

    private static void list(ObjectNode answer, List<Place> places, boolean full) {
        ArrayNode array = answer.putArray("geonames");
        places.forEach(p -> array.add(item(p, full)));
    }

    private static ObjectNode item(Place p, boolean full) {
        ObjectNode item = MAPPER.createObjectNode().put("geonameId", p.id).put("name", p.name)
                .put("lat", String.valueOf(p.lat)).put("lng", String.valueOf(p.lng)).put("fcl", p.fcl)
                .put("fcode", p.fcode).put("countryCode", p.countryCode).put("adminCode1", p.admin1)
                .put("population", p.population);
        if (full) {
            ArrayNode names = item.putArray("alternateNames");
            p.alternateNames.forEach(n -> names.addObject().put("name", n));
        }
        return item;
    }

}
