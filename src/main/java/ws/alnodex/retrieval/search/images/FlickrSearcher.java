/*
 * Searches Flickr photos and maps each one to a WebImage. The inherited search loop calls
 * fetchPage with the number of results it has already collected. fetchPage turns that number into
 * a page number and calls getJson with the API key masked. It then checks Flickr's status field
 * and builds each photo's page URL, upload date, tags and location. It returns an empty cursor
 * while Flickr reports more pages, which keeps the loop going, and null on the last page.
 */
package ws.alnodex.retrieval.search.images;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.Configuration;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.helper.geo.ImmutableGeoCoordinate;
import ws.alnodex.retrieval.resources.WebContent;
import ws.alnodex.retrieval.resources.WebImage;
import ws.alnodex.retrieval.search.AbstractHttpSearcher;
import ws.alnodex.retrieval.search.MultifacetQuery;
import ws.alnodex.retrieval.search.SearcherException;

/**
 * Searches photos with the Flickr API (<code>flickr.photos.search</code>): full-text search in
 * titles, descriptions and tags; Flickr has no language filter. The API key is the configuration's
 * {@value #CONFIG_API_KEY}.
 */
public class FlickrSearcher extends AbstractHttpSearcher<WebImage> {

    /** The configuration key of the Flickr API key. */
    public static final String CONFIG_API_KEY = "api.flickr.key";

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.flickr.url";

    private static final String DEFAULT_BASE_URL = "https://api.flickr.com";

    private static final int MAX_PER_PAGE = 500;

    private final String apiKey;

    /** @param configuration The configuration with the API key. */
    public FlickrSearcher(Configuration configuration) {
        super("Flickr", BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        apiKey = require(configuration, CONFIG_API_KEY, "Flickr");
    }

    @Override
    protected Page<WebImage> fetchPage(MultifacetQuery query, int offset, String next) throws SearcherException {
        // Capped at 500 per request; for example, a query for 1200 results asks for 500 per page.
        int perPage = Math.min(query.getResultCount(), MAX_PER_PAGE);
        // Flickr pages start at 1, so offsets 0, 500 and 1000 give pages 1, 2 and 3.
        int pageNumber = offset / perPage + 1;
        JsonNode json = getJson(baseUrl() + "/services/rest/?method=flickr.photos.search&api_key=" + encode(apiKey)
                + "&text=" + encode(query.getText()) + "&per_page=" + perPage + "&page=" + pageNumber
                + "&extras=description,date_upload,tags,geo,url_o,url_t&format=json&nojsoncallback=1", apiKey);
        // Flickr reports some failures in the body rather than the HTTP status, so a stat other
        // than "ok" is raised here.
        if (!"ok".equals(json.path("stat").asText())) {
            throw new SearcherException("Flickr failed with code " + json.path("code").asText() + ": "
                    + json.path("message").asText());
        }
        JsonNode photos = json.path("photos");
        List<WebImage> results = new ArrayList<>();
        for (JsonNode photo : photos.path("photo")) {
            // Flickr sends the tags as one space-separated string.
            String tags = text(photo.path("tags"));
            // An absent coordinate reads as 0, so 0,0 is treated as no location.
            double lat = photo.path("latitude").asDouble();
            double lon = photo.path("longitude").asDouble();
            // The upload date is in seconds since the epoch, hence the multiplication by 1000 for
            // Date.
            WebContent content = new WebContent(text(photo.path("title")),
                    text(photo.path("description").path("_content")),
                    "https://www.flickr.com/photos/" + photo.path("owner").asText() + "/" + photo.path("id").asText(),
                    photo.hasNonNull("dateupload") ? new Date(photo.get("dateupload").asLong() * 1000) : null,
                    tags == null ? List.of() : Arrays.asList(tags.split(" ")),
                    lat != 0 || lon != 0 ? new ImmutableGeoCoordinate(lat, lon) : null);
            String imageUrl = text(photo.path("url_o"));
            // Width and height are read only when the original's URL is present; otherwise they
            // are -1, and the size is always -1.
            results.add(new WebImage(content, imageUrl, text(photo.path("url_t")),
                    imageUrl != null ? photo.path("width_o").asInt(-1) : -1,
                    imageUrl != null ? photo.path("height_o").asInt(-1) : -1, -1));
        }
        return new Page<>(results, photos.path("total").asLong(),
                photos.path("page").asInt() < photos.path("pages").asInt() ? "" : null);
    }

}
