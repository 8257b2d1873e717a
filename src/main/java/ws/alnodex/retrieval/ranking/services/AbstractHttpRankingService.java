package ws.alnodex.retrieval.ranking.services;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.knime.core.node.NodeLogger;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import ws.alnodex.retrieval.HttpException;
import ws.alnodex.retrieval.HttpMethod;
import ws.alnodex.retrieval.HttpRequest2Builder;
import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.HttpRetriever;
import ws.alnodex.retrieval.HttpRetrieverFactory;
import ws.alnodex.retrieval.ranking.RankingService;
import ws.alnodex.retrieval.ranking.RankingServiceException;
import ws.alnodex.retrieval.ranking.RankingType;

/**
 * Base of the ranking services over a web API: the API's base URL from a system property (by
 * default the public address) and GET requests through an {@link HttpRetriever}.
 */
public abstract class AbstractHttpRankingService implements RankingService {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AbstractHttpRankingService.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final String name;

    private final String baseUrlProperty;

    private final String defaultBaseUrl;

    private final List<RankingType<?>> rankingTypes;

    private final HttpRetriever retriever = HttpRetrieverFactory.getHttpRetriever();

    /**
     * @param name The service's name.
     * @param baseUrlProperty The system property with the API's base URL.
     * @param defaultBaseUrl The public base URL.
     * @param rankingTypes The types of the values the service gives.
     */
    protected AbstractHttpRankingService(String name, String baseUrlProperty, String defaultBaseUrl,
            RankingType<?>... rankingTypes) {
        this.name = name;
        this.baseUrlProperty = baseUrlProperty;
        this.defaultBaseUrl = defaultBaseUrl;
        this.rankingTypes = List.of(rankingTypes);
    }

    @Override
    public List<RankingType<?>> getRankingTypes() {
        return rankingTypes;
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
     * @param url The request URL.
     * @param headers Header names and values, alternating.
     * @return The content of a successful answer.
     * @throws RankingServiceException When the request fails or answers an error status.
     */
    protected String get(String url, String... headers) throws RankingServiceException {
        LOGGER.debug(name + ": GET " + url);
        HttpRequest2Builder request = new HttpRequest2Builder(HttpMethod.GET, url);
        for (int i = 0; i + 1 < headers.length; i += 2) {
            request.addHeader(headers[i], headers[i + 1]);
        }
        try {
            HttpResult result = retriever.execute(request.create());
            if (result.errorStatus()) {
                throw new RankingServiceException(name + " answered HTTP " + result.getStatusCode() + " for " + url
                        + ": " + result.getStringContent());
            }
            return result.getStringContent();
        } catch (HttpException e) {
            throw new RankingServiceException(name + " request " + url + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * @param content JSON text.
     * @return It parsed.
     * @throws RankingServiceException When it is no JSON.
     */
    protected JsonNode parse(String content) throws RankingServiceException {
        try {
            return MAPPER.readTree(content);
        } catch (IOException e) {
            throw new RankingServiceException(name + " answered no JSON: " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return name;
    }

}
