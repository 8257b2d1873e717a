package ws.alnodex.retrieval.feeds;

import java.util.List;

/**
 * A parsed RSS or Atom feed: its items, in the feed's order.
 */
public final class Feed {

    private final List<FeedItem> items;

    /**
     * @param items The items of the feed.
     */
    public Feed(List<FeedItem> items) {
        this.items = items;
    }

    /** @return The items of the feed, in order. */
    public List<FeedItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Feed [items=" + items + "]";
    }
}
