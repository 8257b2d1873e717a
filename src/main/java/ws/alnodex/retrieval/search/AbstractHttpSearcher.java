package ws.alnodex.retrieval.search;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.knime.core.node.NodeLogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ws.alnodex.retrieval.HttpException;
import ws.alnodex.retrieval.HttpMethod;
import ws.alnodex.retrieval.HttpRequest2Builder;
import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.HttpRetriever;
import ws.alnodex.retrieval.HttpRetrieverFactory;
import ws.alnodex.retrieval.resources.WebContent;

/**
 * Base of the searchers over a JSON web API: the API's base URL from a system property (by default
 * the public address), GET requests through an {@link HttpRetriever}, and the paging: pages are
 * fetched until the query's result count is reached or the engine has no more.
 *
 * @param <R> The type of the results.
 */
public abstract class AbstractHttpSearcher<R extends WebContent> implements Searcher<R> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AbstractHttpSearcher.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String name;

    private final String baseUrlProperty;

    private final String defaultBaseUrl;

    private final HttpRetriever retriever = HttpRetrieverFactory.getHttpRetriever();

    /**
     * @param name The engine's name.
     * @param baseUrlProperty The system property with the API's base URL.
     * @param defaultBaseUrl The public base URL.
     */
    protected AbstractHttpSearcher(String name, String baseUrlProperty, String defaultBaseUrl) {
        this.name = name;
        this.baseUrlProperty = baseUrlProperty;
        this.defaultBaseUrl = defaultBaseUrl;
    }

    /** One page of results. */
    public record Page<R>(List<R> results, Long total, String next) {
    }

    /**
     * @param query The query.
     * @param offset The number of results fetched before this page.
     * @param next The previous page's cursor; <code>null</code> for the first page.
     * @return The page: its results, the total count (or <code>null</code>), and the cursor for the
     *         next page (<code>null</code> when there is none; an offset-paged API returns "").
     * @throws SearcherException When the request fails.
     */
    protected abstract Page<R> fetchPage(MultifacetQuery query, int offset, String next) throws SearcherException;

    @Override
    public SearchResults<R> search(MultifacetQuery query) throws SearcherException {
        List<R> results = new ArrayList<>();
        Long total = null;
        String next = null;
        do {
            Page<R> page = fetchPage(query, results.size(), next);
            total = page.total() != null ? page.total() : total;
            results.addAll(page.results().subList(0, Math.min(page.results().size(), query.getResultCount() - results.size())));
            next = page.results().isEmpty() ? null : page.next();
        } while (next != null && results.size() < query.getResultCount());
        return new SearchResults<>(results, total);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDeprecated() {
        return false;
    }

    /** @return The API's base URL: the system property's value, or the public address. */
    protected String baseUrl() {
        return System.getProperty(baseUrlProperty, defaultBaseUrl);
    }

    /** @return The value URL-encoded as a query parameter. */
    protected static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * @param configuration The configuration.
     * @param key The key of a required setting, e.g. an API key.
     * @param searcherName The searcher's name, for the message.
     * @return The setting's value, trimmed.
     * @throws IllegalStateException When it is not set.
     */
    protected static String require(Configuration configuration, String key, String searcherName) {
        String value = configuration != null && configuration.containsKey(key) ? configuration.getString(key) : null;
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("No " + key + " for " + searcherName + ": set it in the preferences.");
        }
        return value.trim();
    }

    /**
     * @param url The request URL.
     * @param secret A secret in the URL (an API key), masked in log and messages.
     * @return The parsed JSON answer of a successful request.
     * @throws SearcherException When the request fails, answers an error status or no JSON.
     */
    protected JsonNode getJson(String url, String secret) throws SearcherException {
        String logUrl = secret == null || secret.isEmpty() ? url : url.replace(encode(secret), "<key>");
        LOGGER.debug(name + ": GET " + logUrl);
        try {
            HttpResult result = retriever.execute(new HttpRequest2Builder(HttpMethod.GET, url).create());
            if (result.errorStatus()) {
                throw new SearcherException(name + " answered HTTP " + result.getStatusCode() + " for " + logUrl
                        + ": " + result.getStringContent());
            }
            return MAPPER.readTree(result.getContent());
        } catch (HttpException | IOException e) {
            throw new SearcherException(name + " request " + logUrl + " failed: " + e.getMessage(), e);
        }
    }

    /** @return The node's text, or <code>null</code> when it is absent or empty. */
    protected static String text(JsonNode node) {
        return node == null || node.isMissingNode() || node.isNull() || node.asText().isEmpty() ? null : node.asText();
    }

}
