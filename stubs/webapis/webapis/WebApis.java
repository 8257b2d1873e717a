/*
 * Stand-in for the public web APIs this plug-in's clients call (search engines, ranking services,
 * GeoNames, geocoders, map tiles): one small HTTP server on this machine that answers each API's
 * requests in that API's response shape, computed from the request and the small data set in this
 * folder (no canned answers). Runs and tests point each client's base URL at it through the
 * client's system property (README).
 */
package webapis;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Starts the server; each API registers its routes in {@link #ROUTES}.
 */
public final class WebApis {

    /** The routes: path prefix to handler. Each API's handler adds its line here. */
    static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();

    static {
        ROUTES.put("/maps/api/geocode/json", new Geocoding.Google());
        ROUTES.put("/geocoding/v1/address", new Geocoding.MapQuest());
        ROUTES.put("/tiles/", new Tiles());
        ROUTES.put("/geonames/", new Geonames());
        ROUTES.put("/services/rest/", new Search.Flickr());
        ROUTES.put("/customsearch/v1", new Search.Google());
        ROUTES.put("/wikipedia/", new Search.Wikipedia());
        ROUTES.put("/youtube/v3/", new Search.YouTube());
        ROUTES.put("/api/posts", new Rankings.Bibsonomy());
        ROUTES.put("/api/v1/search", new Rankings.HackerNews());
        ROUTES.put("/api/info.json", new Rankings.Reddit());
        ROUTES.put("/v1/urls/count.json", new Rankings.Pinterest());
    }

    private WebApis() {
    }

    /**
     * @param port The port on 127.0.0.1, or 0 for a free one.
     * @return The started server; its base URL is <code>http://127.0.0.1:PORT</code>.
     * @throws IOException When the port cannot be bound.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ROUTES.forEach(server::createContext);
        server.start();
        return server;
    }

    /**
     * @param server A started server.
     * @return Its base URL.
     */
    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Runs the server until it is killed.
     *
     * @param args The port, by default 8765.
     * @throws IOException When the port cannot be bound.
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Web API stand-in at " + baseUrl(server) + ", routes " + ROUTES.keySet());
    }

    /**
     * @param exchange The request.
     * @return Its query parameters (the first value of each), URL-decoded.
     */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.putIfAbsent(key, value);
            }
        }
        return params;
    }

    /** An API that answers in JSON. */
    abstract static class JsonApi implements HttpHandler {

        static final ObjectMapper MAPPER = new ObjectMapper();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            ObjectNode answer = MAPPER.createObjectNode();
            int status = answer(exchange, query(exchange), answer);
            send(exchange, status, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(answer));
        }

        /** Fills the answer to the request and gives the HTTP status. */
        abstract int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException;

        /** @return The query parameter as a number, or the default when it is absent. */
        static int intParam(Map<String, String> query, String name, int defaultValue) {
            return Integer.parseInt(query.getOrDefault(name, String.valueOf(defaultValue)));
        }
    }

    /**
     * Sends a response and closes the exchange.
     *
     * @param exchange The request.
     * @param status The HTTP status.
     * @param contentType The content type.
     * @param body The body.
     * @throws IOException When sending fails.
     */
    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * @param name A file in this folder's data, on the class path beside this class.
     * @return Its lines.
     * @throws IOException When it cannot be read.
     */
    static List<String> dataLines(String name) throws IOException {
        try (InputStream in = WebApis.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("No data file " + name);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .filter(line -> !line.isBlank() && !line.startsWith("#")).toList();
        }
    }

}
