package ws.alnodex.retrieval.search;

import ws.alnodex.retrieval.resources.WebContent;

/**
 * A search engine: answers a {@link MultifacetQuery} with results of type <code>R</code>. Each
 * implementation names its result type as the type argument, so callers can resolve it by
 * reflection.
 *
 * @param <R> The type of the results.
 */
public interface Searcher<R extends WebContent> {

    /**
     * @param query The query; its result count is the most results returned.
     * @return The results, in the engine's order.
     * @throws SearcherException When the engine cannot be asked or refuses the request.
     */
    SearchResults<R> search(MultifacetQuery query) throws SearcherException;

    /** @return The engine's name. */
    String getName();

    /** @return <code>true</code> when the engine's API is no longer supported by its provider. */
    boolean isDeprecated();

}
