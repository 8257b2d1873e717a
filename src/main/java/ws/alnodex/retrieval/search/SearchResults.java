package ws.alnodex.retrieval.search;

import java.util.Iterator;
import java.util.List;

/**
 * The results of a search, with the engine's total result count when it reports one.
 *
 * @param <R> The type of the results.
 */
public final class SearchResults<R> implements Iterable<R> {

    private final List<R> results;

    private final Long resultCount;

    /**
     * @param results The results.
     * @param resultCount The engine's total number of results for the query, <code>null</code>
     *            when unknown.
     */
    public SearchResults(List<R> results, Long resultCount) {
        this.results = List.copyOf(results);
        this.resultCount = resultCount;
    }

    @Override
    public Iterator<R> iterator() {
        return results.iterator();
    }

    /** @return The total number of results the engine has for the query, or <code>null</code>. */
    public Long getResultCount() {
        return resultCount;
    }

}
