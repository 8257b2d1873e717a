package ws.alnodex.retrieval.ranking.services;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.retrieval.ranking.Ranking;
import ws.alnodex.retrieval.ranking.RankingServiceException;
import ws.alnodex.retrieval.ranking.RankingType;

/**
 * The stories submitted to Hacker News with a URL, their points and comments, from the Hacker News
 * Search API (Algolia): the search in story URLs, counting the hits whose URL is the URL.
 */
public class HackerNewsRankingService extends AbstractHttpRankingService {

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.hackernews.url";

    /** The number of stories with the URL. */
    public static final RankingType<Integer> POSTS = new RankingType<>("Hacker News: Posts");

    /** Their points. */
    public static final RankingType<Integer> POINTS = new RankingType<>("Hacker News: Points");

    /** Their comments. */
    public static final RankingType<Integer> COMMENTS = new RankingType<>("Hacker News: Comments");

    /** Creates the service. */
    public HackerNewsRankingService() {
        super("Hacker News", BASE_URL_PROPERTY, "https://hn.algolia.com", POSTS, POINTS, COMMENTS);
    }

    @Override
    public Ranking getRanking(String url) throws RankingServiceException {
        JsonNode json = parse(get(baseUrl() + "/api/v1/search?tags=story&restrictSearchableAttributes=url"
                + "&hitsPerPage=1000&query=" + encode(url)));
        int posts = 0;
        int points = 0;
        int comments = 0;
        for (JsonNode hit : json.path("hits")) {
            if (url.equals(hit.path("url").asText())) {
                posts++;
                points += hit.path("points").asInt();
                comments += hit.path("num_comments").asInt();
            }
        }
        return new Ranking(url).put(POSTS, posts).put(POINTS, points).put(COMMENTS, comments);
    }

}
