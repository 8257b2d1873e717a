package ws.alnodex.retrieval.ranking;

/**
 * A kind of ranking value a {@link RankingService} gives for a URL, e.g. the number of bookmarks
 * on a site; instances are compared by identity, each service keeps its types as constants.
 *
 * @param <T> The type of the values.
 */
public final class RankingType<T extends Number> {

    private final String name;

    /** @param name The name, e.g. <code>Reddit: Votes</code>. */
    public RankingType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

}
