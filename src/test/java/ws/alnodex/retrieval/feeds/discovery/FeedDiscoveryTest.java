/*
 * Tests feed discovery on small HTML pages. The helper parses the markup into a DOM, gives the
 * document a URI, and maps each discovered feed to its link. The single test checks which link
 * elements count as feeds and how their hrefs resolve: against a base element when there is one,
 * otherwise against the document URI, and left as written when there is neither.
 */
package ws.alnodex.retrieval.feeds.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class FeedDiscoveryTest {

    private static List<String> links(String html, String uri) throws Exception {
        // The default DOM parser reads XML, so the test pages must be well formed, which is why
        // each link tag closes itself.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(html)));
        // A document parsed from a reader has no URI of its own, so one is set here as the
        // fallback base for relative hrefs.
        document.setDocumentURI(uri);
        return FeedDiscovery.discoverFeeds(document).stream().map(DiscoveredFeed::getFeedLink).toList();
    }

    @Test
    void resolvesAgainstTheBaseElseTheDocumentAndKeepsOnlyAlternateFeedsOnce() throws Exception {
        // Only the first two links are expected to come back: the mixed-case, two-token rel and
        // the mixed-case type, then a root-relative href. The JSON type, the self rel and the
        // empty href are all expected to be dropped.
        String links = "<LINK REL='Alternate Feed' TYPE='Application/RSS+XML' HREF='rss'/>"
                + "<link rel='alternate' type='application/rss+xml' href='/rss'/>"
                + "<link rel='alternate' type='application/json' href='feed.json'/>"
                + "<link rel='self' type='application/atom+xml' href='atom'/>"
                + "<link rel='alternate' type='application/atom+xml' href=''/>";
        assertEquals(List.of("http://example.com/a/rss", "http://example.com/rss"),
                links("<html><head>" + links + "</head></html>", "http://example.com/a/page"));
        // The base element takes precedence over the document URI.
        assertEquals(List.of("http://other.org/b/rss", "http://other.org/rss"),
                links("<html><head><base href='http://other.org/b/'/>" + links + "</head></html>", "http://example.com/a/page"));
        assertEquals(List.of("rss", "/rss"), links("<html><head>" + links + "</head></html>", null));
    }
}
