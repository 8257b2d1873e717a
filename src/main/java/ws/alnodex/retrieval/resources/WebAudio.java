package ws.alnodex.retrieval.resources;

/**
 * An audio recording on the web: its file URL and duration in seconds (<code>null</code> when
 * unknown).
 */
public class WebAudio extends WebContent {

    private final String audioUrl;
    private final Integer duration;

    /**
     * @param content The common fields (the URL is the recording's page).
     * @param audioUrl The URL of the audio file.
     * @param duration The duration in seconds.
     */
    public WebAudio(WebContent content, String audioUrl, Integer duration) {
        super(content);
        this.audioUrl = audioUrl;
        this.duration = duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public Integer getDuration() {
        return duration;
    }

}
