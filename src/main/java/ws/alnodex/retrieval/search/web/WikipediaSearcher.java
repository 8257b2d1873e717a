package ws.alnodex.retrieval.search.web;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.helper.constants.Language;
import ws.alnodex.retrieval.resources.WebContent;
import ws.alnodex.retrieval.search.AbstractHttpSearcher;
import ws.alnodex.retrieval.search.MultifacetQuery;
import ws.alnodex.retrieval.search.SearcherException;

/**
 * Searches the articles of a Wikipedia (MediaWiki API, <code>list=search</code>): the query's
 * language chooses the Wikipedia (English by default). The results' summary is the search snippet
 * as plain text, their date the last edit. No key is needed.
 */
public class WikipediaSearcher extends AbstractHttpSearcher<WebContent> {

    /**
     * The system property with the API's base URL, by default the public one; <code>{lang}</code>
     * stands for the language code.
     */
    public static final String BASE_URL_PROPERTY = "alnodex.wikipedia.url";

    private static final String DEFAULT_BASE_URL = "https://{lang}.wikipedia.org";

    private static final int MAX_PER_PAGE = 500;

    /** Creates the searcher. */
    public WikipediaSearcher() {
        super("Wikipedia", BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    @Override
    protected Page<WebContent> fetchPage(MultifacetQuery query, int offset, String next) throws SearcherException {
        Language language = query.getLanguage() != null ? query.getLanguage() : Language.ENGLISH;
        String wikiUrl = baseUrl().replace("{lang}", language.getIso6391());
        JsonNode json = getJson(wikiUrl + "/w/api.php?action=query&list=search&format=json&formatversion=2"
                + "&srprop=snippet%7Ctimestamp&srsearch=" + encode(query.getText()) + "&srlimit="
                + Math.min(query.getResultCount(), MAX_PER_PAGE) + "&sroffset=" + offset, null);
        if (json.has("error")) {
            throw new SearcherException("Wikipedia failed: " + json.path("error").path("info").asText());
        }
        List<WebContent> results = new ArrayList<>();
        for (JsonNode hit : json.path("query").path("search")) {
            String title = hit.path("title").asText();
            String snippet = StringEscapeUtils.unescapeHtml4(hit.path("snippet").asText().replaceAll("<[^>]*>", ""));
            String timestamp = text(hit.path("timestamp"));
            results.add(new WebContent(title, snippet, wikiUrl + "/wiki/" + encode(title.replace(' ', '_')),
                    timestamp != null ? Date.from(Instant.parse(timestamp)) : null, null, null));
        }
        return new Page<>(results, json.path("query").path("searchinfo").path("totalhits").asLong(),
                json.path("continue").has("sroffset") ? "" : null);
    }

}
