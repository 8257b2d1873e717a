package ws.alnodex.retrieval.search.web;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.configuration.Configuration;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.retrieval.resources.WebContent;
import ws.alnodex.retrieval.search.AbstractHttpSearcher;
import ws.alnodex.retrieval.search.MultifacetQuery;
import ws.alnodex.retrieval.search.SearcherException;

/**
 * Searches the web with a Google Programmable Search Engine (the Custom Search JSON API), which
 * gives at most 100 results per query, ten per request. The API key and the engine's ID are the
 * configuration's {@value #CONFIG_API_KEY} and {@value #CONFIG_ENGINE_ID}; a query's language
 * restricts the results to pages in that language.
 */
public class GoogleProgrammableSearchEngine extends AbstractHttpSearcher<WebContent> {

    /** The configuration key of the Google API key. */
    public static final String CONFIG_API_KEY = "api.google.programmablesearch.key";

    /** The configuration key of the search engine's ID (<code>cx</code>). */
    public static final String CONFIG_ENGINE_ID = "api.google.programmablesearch.cx";

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.google.customsearch.url";

    private static final String DEFAULT_BASE_URL = "https://www.googleapis.com";

    private static final int PER_PAGE = 10;

    private static final int MAX_RESULTS = 100;

    private final String apiKey;

    private final String engineId;

    /** @param configuration The configuration with the API key and engine ID. */
    public GoogleProgrammableSearchEngine(Configuration configuration) {
        super("Google Custom Search", BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        apiKey = require(configuration, CONFIG_API_KEY, getName());
        engineId = require(configuration, CONFIG_ENGINE_ID, getName());
    }

    @Override
    protected Page<WebContent> fetchPage(MultifacetQuery query, int offset, String next) throws SearcherException {
        int count = Math.min(PER_PAGE, Math.min(query.getResultCount(), MAX_RESULTS) - offset);
        if (count <= 0) {
            return new Page<>(List.of(), null, null);
        }
        String language = query.getLanguage() != null ? "&lr=lang_" + query.getLanguage().getIso6391() : "";
        JsonNode json = getJson(baseUrl() + "/customsearch/v1?key=" + encode(apiKey) + "&cx=" + encode(engineId)
                + "&q=" + encode(query.getText()) + "&num=" + count + "&start=" + (offset + 1) + language, apiKey);
        List<WebContent> results = new ArrayList<>();
        for (JsonNode item : json.path("items")) {
            results.add(new WebContent(text(item.path("title")), text(item.path("snippet")), text(item.path("link")),
                    date(text(item.path("pagemap").path("metatags").path(0).path("article:published_time"))),
                    null, null));
        }
        return new Page<>(results, json.path("searchInformation").path("totalResults").asLong(),
                json.path("queries").has("nextPage") ? "" : null);
    }

    private static Date date(String isoDateTime) {
        try {
            return isoDateTime == null ? null : Date.from(OffsetDateTime.parse(isoDateTime).toInstant());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

}
