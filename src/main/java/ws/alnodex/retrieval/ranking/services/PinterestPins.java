package ws.alnodex.retrieval.ranking.services;

import ws.alnodex.retrieval.ranking.Ranking;
import ws.alnodex.retrieval.ranking.RankingServiceException;
import ws.alnodex.retrieval.ranking.RankingType;

/**
 * The number of Pinterest pins of a URL, from Pinterest's URL count endpoint (JSONP:
 * <code>receiveCount({"url": ..., "count": N})</code>).
 */
public class PinterestPins extends AbstractHttpRankingService {

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.pinterest.url";

    /** The number of pins of the URL. */
    public static final RankingType<Integer> PINS = new RankingType<>("Pinterest: Pins");

    private static final String CALLBACK = "receiveCount";

    /** Creates the service. */
    public PinterestPins() {
        super("Pinterest", BASE_URL_PROPERTY, "https://widgets.pinterest.com", PINS);
    }

    @Override
    public Ranking getRanking(String url) throws RankingServiceException {
        String content = get(baseUrl() + "/v1/urls/count.json?callback=" + CALLBACK + "&url=" + encode(url)).trim();
        int start = content.indexOf('(');
        int end = content.lastIndexOf(')');
        if (!content.startsWith(CALLBACK) || start < 0 || end < start) {
            throw new RankingServiceException("Pinterest answered no count: " + content);
        }
        return new Ranking(url).put(PINS, parse(content.substring(start + 1, end)).path("count").asInt());
    }

}
