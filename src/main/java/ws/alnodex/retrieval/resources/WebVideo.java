package ws.alnodex.retrieval.resources;

/**
 * A video on the web: its player URL, thumbnail and duration in seconds (<code>null</code> when
 * unknown).
 */
public class WebVideo extends WebContent {

    private final String videoUrl;
    private final String thumbnailUrl;
    private final Long duration;

    /**
     * @param content The common fields (the URL is the video's page).
     * @param videoUrl The URL of the video (its player).
     * @param thumbnailUrl The URL of its thumbnail.
     * @param duration The duration in seconds.
     */
    public WebVideo(WebContent content, String videoUrl, String thumbnailUrl, Long duration) {
        super(content);
        this.videoUrl = videoUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.duration = duration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Long getDuration() {
        return duration;
    }

}
