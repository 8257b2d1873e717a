package ws.alnodex.retrieval.ranking;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ranking values of a URL, one per {@link RankingType} that could be determined.
 */
public final class Ranking {

    private final String url;

    private final Map<RankingType<?>, Number> values = new LinkedHashMap<>();

    /** @param url The URL. */
    public Ranking(String url) {
        this.url = url;
    }

    /**
     * @param type The ranking type.
     * @param value Its value for the URL.
     * @return This ranking.
     */
    public <T extends Number> Ranking put(RankingType<T> type, T value) {
        values.put(type, value);
        return this;
    }

    /** @param ranking Another ranking of the URL, whose values are added to this one. */
    public void putAll(Ranking ranking) {
        values.putAll(ranking.values);
    }

    public String getUrl() {
        return url;
    }

    /** @return The values by type, in the order they were put. */
    public Map<RankingType<?>, Number> getValues() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return "Ranking[" + url + ", " + values + "]";
    }

}
