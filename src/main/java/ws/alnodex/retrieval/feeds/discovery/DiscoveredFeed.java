package ws.alnodex.retrieval.feeds.discovery;

/**
 * A feed that an HTML page links to: its URL, its type and its title.
 */
public final class DiscoveredFeed {

    /** The kinds of feeds found. */
    public enum FeedType {
        /** RSS (<code>application/rss+xml</code>). */
        RSS,
        /** Atom (<code>application/atom+xml</code>). */
        ATOM
    }

    private final String feedLink;
    private final FeedType feedType;
    private final String feedTitle;

    /**
     * @param feedLink The feed's URL.
     * @param feedType The feed's type.
     * @param feedTitle The link's title, or <code>null</code>.
     */
    public DiscoveredFeed(String feedLink, FeedType feedType, String feedTitle) {
        this.feedLink = feedLink;
        this.feedType = feedType;
        this.feedTitle = feedTitle;
    }

    /** @return The feed's URL. */
    public String getFeedLink() {
        return feedLink;
    }

    /** @return The feed's type. */
    public FeedType getFeedType() {
        return feedType;
    }

    /** @return The link's title, or <code>null</code>. */
    public String getFeedTitle() {
        return feedTitle;
    }

    @Override
    public String toString() {
        return "DiscoveredFeed [" + feedType + " " + feedLink + ", title=" + feedTitle + "]";
    }
}
