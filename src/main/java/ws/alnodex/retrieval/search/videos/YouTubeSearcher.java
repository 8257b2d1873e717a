package ws.alnodex.retrieval.search.videos;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.helper.geo.ImmutableGeoCoordinate;
import ws.alnodex.retrieval.resources.WebContent;
import ws.alnodex.retrieval.resources.WebVideo;
import ws.alnodex.retrieval.search.AbstractHttpSearcher;
import ws.alnodex.retrieval.search.MultifacetQuery;
import ws.alnodex.retrieval.search.SearcherException;

/**
 * Searches videos with the YouTube Data API v3: a <code>search</code> request for the video IDs,
 * then a <code>videos</code> request for their details (tags, duration, recording location). A
 * query's language is passed as the relevance language. The API key is the configuration's
 * {@value #CONFIG_API_KEY}.
 */
public class YouTubeSearcher extends AbstractHttpSearcher<WebVideo> {

    /** The configuration key of the YouTube Data API key. */
    public static final String CONFIG_API_KEY = "api.youtube.key";

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.youtube.url";

    private static final String DEFAULT_BASE_URL = "https://www.googleapis.com";

    private static final int MAX_PER_PAGE = 50;

    private final String apiKey;

    /** @param configuration The configuration with the API key. */
    public YouTubeSearcher(Configuration configuration) {
        super("YouTube", BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        apiKey = require(configuration, CONFIG_API_KEY, "YouTube");
    }

    @Override
    protected Page<WebVideo> fetchPage(MultifacetQuery query, int offset, String next) throws SearcherException {
        String api = baseUrl() + "/youtube/v3/";
        JsonNode found = getJson(api + "search?part=snippet&type=video&key=" + encode(apiKey) + "&q="
                + encode(query.getText()) + "&maxResults=" + Math.min(query.getResultCount() - offset, MAX_PER_PAGE)
                + (query.getLanguage() != null ? "&relevanceLanguage=" + query.getLanguage().getIso6391() : "")
                + (next != null ? "&pageToken=" + encode(next) : ""), apiKey);
        Map<String, JsonNode> videos = new LinkedHashMap<>();
        for (JsonNode item : found.path("items")) {
            videos.put(item.path("id").path("videoId").asText(), item.path("snippet"));
        }
        List<WebVideo> results = new ArrayList<>();
        if (!videos.isEmpty()) {
            JsonNode details = getJson(api + "videos?part=snippet,contentDetails,recordingDetails&key=" + encode(apiKey)
                    + "&id=" + encode(String.join(",", videos.keySet())), apiKey);
            for (JsonNode video : details.path("items")) {
                videos.put(video.path("id").asText(), video);
            }
            for (Map.Entry<String, JsonNode> video : videos.entrySet()) {
                results.add(toVideo(video.getKey(), video.getValue()));
            }
        }
        return new Page<>(results, found.path("pageInfo").path("totalResults").asLong(),
                text(found.path("nextPageToken")));
    }

    /** The video of its ID and its <code>videos</code> item (or only its search snippet). */
    private static WebVideo toVideo(String id, JsonNode video) {
        JsonNode snippet = video.has("snippet") ? video.path("snippet") : video;
        List<String> tags = new ArrayList<>();
        snippet.path("tags").forEach(tag -> tags.add(tag.asText()));
        JsonNode location = video.path("recordingDetails").path("location");
        String published = text(snippet.path("publishedAt"));
        String duration = text(video.path("contentDetails").path("duration"));
        WebContent content = new WebContent(text(snippet.path("title")), text(snippet.path("description")),
                "https://www.youtube.com/watch?v=" + id, published != null ? Date.from(Instant.parse(published)) : null,
                tags, location.has("latitude") ? new ImmutableGeoCoordinate(location.path("latitude").asDouble(),
                        location.path("longitude").asDouble()) : null);
        return new WebVideo(content, "https://www.youtube.com/embed/" + id,
                text(snippet.path("thumbnails").path("default").path("url")),
                duration != null ? Duration.parse(duration).getSeconds() : null);
    }

}
