package ws.alnodex.retrieval.ranking.services;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.NodeLogger;

import ws.alnodex.retrieval.ranking.Ranking;
import ws.alnodex.retrieval.ranking.RankingService;
import ws.alnodex.retrieval.ranking.RankingServiceException;
import ws.alnodex.retrieval.ranking.RankingType;

/**
 * Asks several {@link RankingService}s: its ranking types are theirs in order, its ranking of a URL
 * holds their values. A service that fails is logged and leaves its values out.
 */
public class CompositeRankingService implements RankingService {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(CompositeRankingService.class);

    private final List<RankingService> services;

    /** @param services The services asked, in order. */
    public CompositeRankingService(List<RankingService> services) {
        this.services = List.copyOf(services);
    }

    @Override
    public Ranking getRanking(String url) {
        Ranking ranking = new Ranking(url);
        for (RankingService service : services) {
            try {
                ranking.putAll(service.getRanking(url));
            } catch (RankingServiceException | RuntimeException e) {
                LOGGER.warn("Ranking of " + url + " by " + service + " failed: " + e.getMessage());
            }
        }
        return ranking;
    }

    @Override
    public List<RankingType<?>> getRankingTypes() {
        List<RankingType<?>> types = new ArrayList<>();
        services.forEach(service -> types.addAll(service.getRankingTypes()));
        return types;
    }

}
