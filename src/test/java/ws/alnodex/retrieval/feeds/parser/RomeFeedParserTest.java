/*
 * Tests the ROME-based parser on HttpResults built around one fixed feed URL. One test checks that
 * an Atom entry is decoded in its declared charset and that missing fields fall back to others.
 * The other test checks that a page that is not a feed is rejected with a message naming the URL.
 */
package ws.alnodex.retrieval.feeds.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.feeds.FeedItem;

class RomeFeedParserTest {

    /**
     * Encodes the text as ISO-8859-1, so é becomes one byte. The length passed is the character
     * count, which equals the byte count in this charset.
     */
    private static HttpResult result(String content, String contentType) {
        return new HttpResult("http://example.com/feed", content.getBytes(StandardCharsets.ISO_8859_1),
                Map.of("Content-Type", List.of(contentType)), 200, content.length(), List.of());
    }

    @Test
    void readsRetrievedFeedsInTheirCharsetWithContentAndUpdateFallbacks() throws Exception {
        String atom = "<feed xmlns='http://www.w3.org/2005/Atom'><title>t</title><id>urn:f</id>"
                + "<updated>2021-05-06T07:08:09Z</updated><entry><title>Caf\u00e9</title><id>urn:e</id>"
                + "<updated>2021-05-06T07:08:09Z</updated><content>Full text</content></entry></feed>";
        // The charset parameter of the Content-Type header must be honoured, or the é in the title
        // would not decode back to the same character.
        FeedItem item = new RomeFeedParser().getFeed(result(atom, "application/atom+xml; charset=ISO-8859-1")).getItems().get(0);
        // The item's feed URL is expected to come from the result's URL, not from the feed's id.
        assertEquals("http://example.com/feed", item.getFeedUrl());
        assertEquals("Caf\u00e9", item.getTitle());
        // The entry has content but no summary, so the summary is expected to fall back to the
        // content.
        assertEquals("Full text", item.getSummary());
        // The entry has no published date, so its updated time is expected in its place.
        assertEquals(Instant.parse("2021-05-06T07:08:09Z"), item.getPublished().toInstant());
    }

    @Test
    void refusesWhatIsNoFeed() {
        FeedParserException error = assertThrows(FeedParserException.class,
                () -> new RomeFeedParser().getFeed(result("<html><body/></html>", "text/html")));
        // Only the prefix is compared, so any detail after the URL may vary.
        assertEquals(true, error.getMessage().startsWith("Could not parse the feed http://example.com/feed"));
    }
}
