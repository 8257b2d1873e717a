package ws.alnodex.retrieval.ranking.services;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.retrieval.ranking.Ranking;
import ws.alnodex.retrieval.ranking.RankingServiceException;
import ws.alnodex.retrieval.ranking.RankingType;

/**
 * The Reddit posts of a URL, their votes (score) and comments, from Reddit's
 * <code>/api/info.json?url=</code>.
 */
public class RedditStats extends AbstractHttpRankingService {

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.reddit.url";

    /** The number of posts of the URL. */
    public static final RankingType<Integer> POSTS = new RankingType<>("Reddit: Posts");

    /** The sum of their scores. */
    public static final RankingType<Integer> VOTES = new RankingType<>("Reddit: Votes");

    /** The sum of their comments. */
    public static final RankingType<Integer> COMMENTS = new RankingType<>("Reddit: Comments");

    /** Creates the service. */
    public RedditStats() {
        super("Reddit", BASE_URL_PROPERTY, "https://www.reddit.com", POSTS, VOTES, COMMENTS);
    }

    @Override
    public Ranking getRanking(String url) throws RankingServiceException {
        JsonNode json = parse(get(baseUrl() + "/api/info.json?limit=100&url=" + encode(url)));
        int posts = 0;
        int votes = 0;
        int comments = 0;
        for (JsonNode child : json.path("data").path("children")) {
            posts++;
            votes += child.path("data").path("score").asInt();
            comments += child.path("data").path("num_comments").asInt();
        }
        return new Ranking(url).put(POSTS, posts).put(VOTES, votes).put(COMMENTS, comments);
    }

}
