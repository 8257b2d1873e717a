package ws.alnodex.retrieval.feeds.parser;

import org.w3c.dom.Document;

import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.feeds.Feed;

/**
 * Parses RSS and Atom feeds.
 */
public interface FeedParser {

    /**
     * @param httpResult The retrieved feed; its URL becomes the items' feed URL.
     * @return The feed.
     * @throws FeedParserException When the content is no feed.
     */
    Feed getFeed(HttpResult httpResult) throws FeedParserException;

    /**
     * @param document The feed as an XML document; its document URI becomes the items' feed URL.
     * @return The feed.
     * @throws FeedParserException When the document is no feed.
     */
    Feed getFeed(Document document) throws FeedParserException;

}
