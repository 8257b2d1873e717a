/*
 * Turns a retrieved feed's bytes or an XML DOM into a Feed through ROME. Both getFeed methods
 * build a SyndFeed with SyndFeedInput and pass it, with the feed URL, to toFeed, which maps each
 * entry to a FeedItem. ROME and argument errors become a FeedParserException naming that URL.
 */
package ws.alnodex.retrieval.feeds.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.NodeLogger;
import org.w3c.dom.Document;

import com.rometools.rome.feed.synd.SyndContent;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.FeedException;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.feeds.Feed;
import ws.alnodex.retrieval.feeds.FeedItem;

/**
 * A {@link FeedParser} for RSS (0.9x, 1.0, 2.0) and Atom (0.3, 1.0) on the ROME library. An item's
 * summary is its description, else its first content; its date is its publication date, else its
 * last update.
 */
public class RomeFeedParser implements FeedParser {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RomeFeedParser.class);

    @Override
    public Feed getFeed(HttpResult httpResult) throws FeedParserException {
        // The charset from the Content-Type header is given to ROME's XmlReader as its default
        // encoding; when it is null, the reader works out the encoding from the bytes alone.
        try (XmlReader reader = new XmlReader(new ByteArrayInputStream(httpResult.getContent()), true,
                contentCharset(httpResult))) {
            return toFeed(new SyndFeedInput().build(reader), httpResult.getUrl());
        } catch (IOException | FeedException | IllegalArgumentException e) {
            throw new FeedParserException("Could not parse the feed " + httpResult.getUrl() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public Feed getFeed(Document document) throws FeedParserException {
        try {
            // A document without a document URI gives items whose feed URL is null.
            return toFeed(new SyndFeedInput().build(document), document.getDocumentURI());
        } catch (FeedException | IllegalArgumentException e) {
            throw new FeedParserException("Could not parse the feed " + document.getDocumentURI() + ": " + e.getMessage(), e);
        }
    }

    /** @return The charset the Content-Type header names, or <code>null</code>. */
    private static String contentCharset(HttpResult httpResult) {
        String contentType = httpResult.getHeaderString("Content-Type");
        if (contentType == null || !contentType.toLowerCase().contains("charset=")) {
            return null;
        }
        // The whole header is replaced by the captured charset, which stops at a quote, semicolon
        // or whitespace; for example, text/xml; Charset="UTF-8" gives UTF-8.
        return contentType.replaceAll("(?i).*charset=\"?([^\";\\s]+).*", "$1");
    }

    private static Feed toFeed(SyndFeed syndFeed, String feedUrl) {
        List<FeedItem> items = new ArrayList<>();
        for (SyndEntry entry : syndFeed.getEntries()) {
            SyndContent summary = entry.getDescription();
            // The first content is used only when the description is missing; a description that
            // is present but empty still wins.
            if (summary == null && !entry.getContents().isEmpty()) {
                summary = entry.getContents().get(0);
            }
            // The date falls back to the last update, so it is null only when the entry gives
            // neither date.
            items.add(new FeedItem(feedUrl, entry.getTitle(), summary != null ? summary.getValue() : null,
                    entry.getLink(), entry.getPublishedDate() != null ? entry.getPublishedDate() : entry.getUpdatedDate()));
        }
        LOGGER.debug("Parsed " + items.size() + " items from " + feedUrl);
        return new Feed(items);
    }

}
