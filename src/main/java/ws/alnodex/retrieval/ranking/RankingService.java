package ws.alnodex.retrieval.ranking;

import java.util.List;

/**
 * A service that ranks URLs, e.g. by how often they were bookmarked or voted for.
 */
public interface RankingService {

    /**
     * @param url The URL.
     * @return Its ranking values.
     * @throws RankingServiceException When the service cannot be asked.
     */
    Ranking getRanking(String url) throws RankingServiceException;

    /** @return The types of the values this service gives, in order. */
    List<RankingType<?>> getRankingTypes();

}
