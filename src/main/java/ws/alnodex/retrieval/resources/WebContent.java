package ws.alnodex.retrieval.resources;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * A resource on the web as a search engine returns it: title, summary, URL, publication date, tags
 * and location; each may be <code>null</code> when the source does not give it.
 */
public class WebContent {

    private final String title;
    private final String summary;
    private final String url;
    private final Date published;
    private final List<String> tags;
    private final GeoCoordinate coordinate;

    /**
     * @param title The title.
     * @param summary The summary or description.
     * @param url The URL of the resource's page.
     * @param published The publication date.
     * @param tags The tags, or <code>null</code> when the source has none.
     * @param coordinate The location.
     */
    public WebContent(String title, String summary, String url, Date published, Collection<String> tags,
            GeoCoordinate coordinate) {
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.published = published == null ? null : new Date(published.getTime());
        this.tags = tags == null ? null : List.copyOf(tags);
        this.coordinate = coordinate;
    }

    /** @param content The content whose common fields a subclass takes over. */
    protected WebContent(WebContent content) {
        this(content.title, content.summary, content.url, content.published, content.tags, content.coordinate);
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public Date getPublished() {
        return published == null ? null : new Date(published.getTime());
    }

    public List<String> getTags() {
        return tags;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + title + ", " + url + "]";
    }

}
