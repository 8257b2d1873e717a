package ws.alnodex.retrieval.feeds;

import java.util.Date;

/**
 * One item (entry) of a feed; any field may be <code>null</code> when the feed does not give it.
 */
public final class FeedItem {

    private final String feedUrl;
    private final String title;
    private final String summary;
    private final String url;
    private final Date published;

    /**
     * @param feedUrl The URL of the feed the item is from.
     * @param title The item's title.
     * @param summary The item's summary (description).
     * @param url The item's link.
     * @param published The item's publication date (or its last update, when no publication date is given).
     */
    public FeedItem(String feedUrl, String title, String summary, String url, Date published) {
        this.feedUrl = feedUrl;
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.published = published;
    }

    /** @return The URL of the feed the item is from. */
    public String getFeedUrl() {
        return feedUrl;
    }

    /** @return The title. */
    public String getTitle() {
        return title;
    }

    /** @return The summary. */
    public String getSummary() {
        return summary;
    }

    /** @return The link. */
    public String getUrl() {
        return url;
    }

    /** @return The publication date. */
    public Date getPublished() {
        return published;
    }

    @Override
    public String toString() {
        return "FeedItem [title=" + title + ", url=" + url + ", published=" + published + "]";
    }
}
