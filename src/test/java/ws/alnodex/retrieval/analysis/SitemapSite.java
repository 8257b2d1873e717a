/*
 * Serves byte arrays from a mutable map keyed by path, over a JDK HttpServer on a free local port.
 * Tests can add or remove files while it runs. The constructor starts the server before filling
 * the map, because the content embeds absolute URLs that need the chosen port. The map then gets
 * robots.txt, the index and a gzipped urlset.
 */
package ws.alnodex.retrieval.analysis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpServer;

/**
 * A site on 127.0.0.1 for the sitemap tests: robots.txt names a sitemap index, which names a
 * gzipped sitemap of two URLs and a missing one (404). Other paths answer 404.
 */
public final class SitemapSite implements AutoCloseable {

    private final HttpServer server;

    /** The content by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Starts the site on a free port. */
    public SitemapSite() throws IOException {
        // Port 0 asks the system for a free port; url reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            boolean head = exchange.getRequestMethod().equals("HEAD");
            // For HEAD, -1 sends no body. For a missing file, 0 sends a chunked body with nothing
            // written, so it arrives empty. Otherwise the exact content length is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, head ? -1 : body == null ? 0 : body.length);
            // Nothing is written for HEAD, since its headers declared no body.
            if (body != null && !head) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The Disallow line carries an inline # comment before the Sitemap line, which names the
        // index by absolute URL.
        files.put("/robots.txt", ("User-agent: *\nDisallow: /private # not here\nSitemap: " + url("/index.xml") + "\n")
                .getBytes(StandardCharsets.UTF_8));
        // The second entry, /gone.xml, is never put in the map, so it answers 404.
        files.put("/index.xml", xml("<sitemapindex xmlns='http://www.sitemaps.org/schemas/sitemap/0.9'>"
                + "<sitemap><loc>" + url("/a.xml.gz") + "</loc></sitemap><sitemap><loc>" + url("/gone.xml")
                + "</loc></sitemap></sitemapindex>"));
        // /two is written with spaces inside loc, and its lastmod has a time zone offset.
        files.put("/a.xml.gz", gzip(xml("<urlset xmlns='http://www.sitemaps.org/schemas/sitemap/0.9'>"
                + "<url><loc>" + url("/one") + "</loc><lastmod>2020-03-04</lastmod><priority>0.8</priority></url>"
                + "<url><loc> " + url("/two") + " </loc><lastmod>2020-03-04T10:15+01:00</lastmod></url></urlset>")));
    }

    /** @return The URL of the path on this site. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Prepends the XML declaration and encodes in UTF-8, the encoding it names.
     */
    private static byte[] xml(String xml) {
        return ("<?xml version='1.0' encoding='UTF-8'?>" + xml).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] gzip(byte[] content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the stream before toByteArray, which writes the gzip trailer;
        // reading inside the block would give truncated data.
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
