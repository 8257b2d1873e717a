/*
 * Tests SitemapRetriever against a local site. It covers reading a sitemap index through a filter,
 * with and without skipping sitemaps that fail, and cancelling through the progress reporter. It
 * also covers finding sitemaps via robots.txt or the default path, and parsing W3C dates. JUnit
 * creates a new instance per test method, so each test gets a fresh site, which is stopped
 * afterwards.
 */
package ws.alnodex.retrieval.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ws.alnodex.helper.ProgressReporter;

class SitemapRetrieverTest {

    private final SitemapSite site = new SitemapSite();

    /**
     * Declared so the field initializer can throw the IOException of starting the site.
     */
    SitemapRetrieverTest() throws IOException {
    }

    @AfterEach
    void stop() {
        site.close();
    }

    /** Records the progress calls; cancelled after the given number of steps. */
    static final class Steps implements ProgressReporter {
        final List<String> calls = new ArrayList<>();
        /**
         * Long.MAX_VALUE means the reporter never cancels.
         */
        long cancelAfter = Long.MAX_VALUE;
        long done;

        @Override
        public void startTask(String taskName, long totalSteps) {
            calls.add(taskName);
        }

        @Override
        public void increment(long steps) {
            done += steps;
        }

        @Override
        public boolean isCancelled() {
            // Cancelled once the steps done reach cancelAfter; with 0 it is cancelled before any
            // step.
            return done >= cancelAfter;
        }
    }

    @Test
    void skipsBrokenSitemapsOfAnIndexOnlyWhenAsked() throws Exception {
        Steps progress = new Steps();
        // The filter keeps URLs ending in "two", and true skips the sitemap that answers 404.
        Sitemap sitemap = new SitemapRetriever().getSitemap(site.url("/index.xml"), u -> u.endsWith("two"), true, progress);
        // Only /two passes; the site writes it with spaces inside loc, so they must be trimmed for
        // this to match.
        assertEquals(List.of(site.url("/two")), sitemap.getUrlSet().stream().map(Sitemap.Entry::getLocation).toList());
        assertEquals(2, progress.done); // the gzipped sitemap and the index
        IOException error = assertThrows(IOException.class,
                () -> new SitemapRetriever().getSitemap(site.url("/index.xml"), SitemapRetriever.ALL, false, new Steps()));
        // With skipping off, the 404 for gone.xml aborts the whole read.
        assertEquals("Could not retrieve " + site.url("/gone.xml") + ": status 404", error.getMessage());
        site.files.put("/rss.xml", "<rss/>".getBytes(StandardCharsets.UTF_8));
        // An RSS document is neither a urlset nor an index, and it fails even with skipping on.
        assertThrows(IOException.class, () -> new SitemapRetriever().getSitemap(site.url("/rss.xml"), SitemapRetriever.ALL, true, new Steps()));
        Steps cancelled = new Steps();
        cancelled.cancelAfter = 0;
        // Cancelled from the start, the read returns an empty URL set rather than throwing.
        assertEquals(0, new SitemapRetriever().getSitemap(site.url("/index.xml"), SitemapRetriever.ALL, true, cancelled).getUrlSet().size());
    }

    @Test
    void findsSitemapsInRobotsTxtElseAtTheUsualLocation() throws Exception {
        // robots.txt names index.xml, whatever the path and query of the page given.
        assertEquals(List.of(site.url("/index.xml")), new SitemapRetriever().findSitemaps(site.url("/some/page?q=1")));
        site.files.remove("/robots.txt");
        // Without robots.txt and without /sitemap.xml, the result is an empty list.
        assertEquals(List.of(), new SitemapRetriever().findSitemaps(site.url("/")));
        site.files.put("/sitemap.xml", new byte[0]);
        // A /sitemap.xml with an empty body still counts once the path answers 200.
        assertEquals(List.of(site.url("/sitemap.xml")), new SitemapRetriever().findSitemaps(site.url("/page")));
        // A relative URL with no scheme or host throws IOException.
        assertThrows(IOException.class, () -> new SitemapRetriever().findSitemaps("page.html"));
    }

    @Test
    void parsesW3cDates() {
        assertEquals(Instant.parse("2020-03-04T00:00:00Z"), SitemapRetriever.parseDate("2020-03-04").toInstant());
        // The +01:00 offset is taken off: 10:15 local is 09:15 UTC.
        assertEquals(Instant.parse("2020-03-04T09:15:00Z"), SitemapRetriever.parseDate("2020-03-04T10:15+01:00").toInstant());
        // A one-digit fraction, .5, is half a second.
        assertEquals(Instant.parse("2020-03-04T10:15:30.500Z"), SitemapRetriever.parseDate("2020-03-04T10:15:30.5Z").toInstant());
        // Text that is not a W3C date gives null.
        assertNull(SitemapRetriever.parseDate("yesterday"));
    }
}
