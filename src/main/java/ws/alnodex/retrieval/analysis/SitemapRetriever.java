package ws.alnodex.retrieval.analysis;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.knime.core.node.NodeLogger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ws.alnodex.helper.ProgressReporter;
import ws.alnodex.retrieval.HttpException;
import ws.alnodex.retrieval.HttpMethod;
import ws.alnodex.retrieval.HttpRequest2Builder;
import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.HttpRetriever;
import ws.alnodex.retrieval.HttpRetrieverFactory;

/**
 * Retrieves sitemaps (<a href="https://www.sitemaps.org/protocol.html">sitemaps.org</a>): follows
 * sitemap indexes and reads gzipped sitemaps; finds a site's sitemaps from its robots.txt.
 */
public class SitemapRetriever {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SitemapRetriever.class);

    /** A filter that keeps every URL. */
    public static final Predicate<String> ALL = url -> true;

    /** The number of sitemap index levels followed. */
    private static final int MAX_DEPTH = 5;

    private final HttpRetriever httpRetriever = HttpRetrieverFactory.getHttpRetriever();

    /**
     * @param sitemapUrl The URL of a sitemap or sitemap index (plain or gzipped XML).
     * @param urlFilter Which listed URLs to keep, e.g. {@link #ALL}.
     * @param skipErrors <code>true</code>: a sitemap of an index that cannot be retrieved or parsed is
     *            logged and skipped; <code>false</code>: it stops the retrieval.
     * @param progress Told of each sitemap file processed (one step each); stops the retrieval when
     *            cancelled.
     * @return The entries of all the sitemaps.
     * @throws IOException When the given sitemap, or (without skipErrors) one it names, cannot be
     *             retrieved or parsed.
     */
    public Sitemap getSitemap(String sitemapUrl, Predicate<String> urlFilter, boolean skipErrors,
            ProgressReporter progress) throws IOException {
        progress.startTask("Retrieving sitemap " + sitemapUrl, -1);
        List<Sitemap.Entry> entries = new ArrayList<>();
        retrieve(sitemapUrl, urlFilter, skipErrors, progress, entries, 0);
        return new Sitemap(entries);
    }

    private void retrieve(String sitemapUrl, Predicate<String> urlFilter, boolean skipErrors,
            ProgressReporter progress, List<Sitemap.Entry> entries, int depth) throws IOException {
        if (progress.isCancelled()) {
            return;
        }
        LOGGER.debug("Retrieving sitemap " + sitemapUrl);
        Element root = parse(sitemapUrl, get(sitemapUrl));
        List<Element> children = children(root, root.getLocalName().equals("sitemapindex") ? "sitemap" : "url");
        if (root.getLocalName().equals("sitemapindex")) {
            if (depth >= MAX_DEPTH) {
                throw new IOException("Sitemap indexes nested too deep at " + sitemapUrl);
            }
            for (Element sitemap : children) {
                String location = text(sitemap, "loc");
                if (location == null) {
                    continue;
                }
                try {
                    retrieve(location, urlFilter, skipErrors, progress, entries, depth + 1);
                } catch (IOException e) {
                    if (!skipErrors) {
                        throw e;
                    }
                    LOGGER.warn("Skipping sitemap " + location + ": " + e.getMessage());
                }
            }
        } else if (root.getLocalName().equals("urlset")) {
            for (Element url : children) {
                String location = text(url, "loc");
                if (location != null && urlFilter.test(location)) {
                    String priority = text(url, "priority");
                    entries.add(new Sitemap.Entry(location, priority != null ? parsePriority(priority) : null,
                            parseDate(text(url, "lastmod"))));
                }
            }
        } else {
            throw new IOException("Not a sitemap (root element " + root.getLocalName() + "): " + sitemapUrl);
        }
        progress.increment(1);
    }

    /**
     * @param url The URL of a page of the site.
     * @return The sitemap URLs that the site's robots.txt names; without any, the site's
     *         <code>/sitemap.xml</code> when it exists; else none.
     * @throws IOException When the URL is no valid absolute URL.
     */
    public List<String> findSitemaps(String url) throws IOException {
        URI root;
        try {
            root = URI.create(url).resolve("/");
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid URL: " + url, e);
        }
        if (root.getScheme() == null || root.getHost() == null) {
            throw new IOException("Not an absolute URL: " + url);
        }
        List<String> sitemaps = new ArrayList<>();
        HttpResult robots = request(HttpMethod.GET, root.resolve("/robots.txt").toString());
        if (robots != null && !robots.errorStatus()) {
            for (String line : robots.getStringContent().split("\r?\n|\r")) {
                String[] field = line.replaceAll("#.*", "").split(":", 2);
                if (field.length == 2 && field[0].trim().equalsIgnoreCase("sitemap") && !field[1].isBlank()) {
                    sitemaps.add(root.resolve(field[1].trim()).toString());
                }
            }
        }
        if (sitemaps.isEmpty()) {
            String usual = root.resolve("/sitemap.xml").toString();
            HttpResult head = request(HttpMethod.HEAD, usual);
            if (head != null && !head.errorStatus()) {
                sitemaps.add(usual);
            }
        }
        return sitemaps;
    }

    /** @return The answer, or <code>null</code> when the request fails. */
    private HttpResult request(HttpMethod method, String url) {
        try {
            return httpRetriever.execute(new HttpRequest2Builder(method, url).create());
        } catch (HttpException e) {
            LOGGER.debug("Could not request " + url + ": " + e.getMessage());
            return null;
        }
    }

    /** @return The content of the URL, unzipped when it is gzipped. */
    private byte[] get(String url) throws IOException {
        HttpResult result;
        try {
            result = httpRetriever.execute(new HttpRequest2Builder(HttpMethod.GET, url).create());
        } catch (HttpException e) {
            throw new IOException("Could not retrieve " + url + ": " + e.getMessage(), e);
        }
        if (result.errorStatus()) {
            throw new IOException("Could not retrieve " + url + ": status " + result.getStatusCode());
        }
        byte[] content = result.getContent();
        if (content.length > 1 && (content[0] & 0xff) == 0x1f && (content[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(content))) {
                content = in.readAllBytes();
            }
        }
        return content;
    }

    private static Element parse(String url, byte[] content) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(content)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Could not parse the sitemap " + url + ": " + e.getMessage(), e);
        }
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element element && localName.equals(element.getLocalName())) {
                children.add(element);
            }
        }
        return children;
    }

    /** @return The trimmed text of the first child with that name, or <code>null</code>. */
    private static String text(Element parent, String localName) {
        List<Element> children = children(parent, localName);
        String text = children.isEmpty() ? "" : children.get(0).getTextContent().trim();
        return text.isEmpty() ? null : text;
    }

    private static Double parsePriority(String priority) {
        try {
            return Double.valueOf(priority);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** @return The W3C date-time (a date, or a date and time with offset), or <code>null</code>. */
    static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            if (date.length() == 10) {
                return Date.from(LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant());
            }
            // minutes without seconds ("2005-01-01T10:00+01:00") are allowed too
            return Date.from(OffsetDateTime.parse(date.replaceFirst("(T\\d\\d:\\d\\d)(Z|[+-]\\d)", "$1:00$2")).toInstant());
        } catch (DateTimeParseException e) {
            LOGGER.debug("Invalid lastmod: " + date);
            return null;
        }
    }

}
