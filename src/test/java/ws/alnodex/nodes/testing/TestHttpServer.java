package ws.alnodex.nodes.testing;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A JDK HttpServer on 127.0.0.1 for the HTTP tests. <code>/redirect/N</code> redirects (302,
 * relative) to <code>/redirect/N-1</code> down to 0; <code>/big</code> answers 20000 bytes;
 * <code>/missing</code> 404; any other path answers 200 with the method and path, setting the
 * cookie <code>seen-LASTSEGMENT=yes</code>. Every request is recorded.
 */
public final class TestHttpServer implements AutoCloseable {

    /** A request as the server received it. */
    public record Request(String method, String path, Headers headers, byte[] body) {
        /** @return The body as UTF-8. */
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;

    /** The requests received, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    /** Starts the server on a free port. */
    public TestHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** @return The URL of the path on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestHeaders(),
                exchange.getRequestBody().readAllBytes()));
        byte[] body = (exchange.getRequestMethod() + " " + path).getBytes(StandardCharsets.UTF_8);
        int status = 200;
        if (path.startsWith("/redirect/") && !path.equals("/redirect/0")) {
            exchange.getResponseHeaders().add("Location", "" + (Integer.parseInt(path.substring(10)) - 1));
            status = 302;
        } else if (path.equals("/big")) {
            body = new byte[20000];
        } else if (path.equals("/missing")) {
            status = 404;
        } else {
            exchange.getResponseHeaders().add("Set-Cookie", "seen-" + path.substring(path.lastIndexOf('/') + 1) + "=yes; Path=/");
        }
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
