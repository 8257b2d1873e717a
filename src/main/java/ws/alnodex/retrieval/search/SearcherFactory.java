package ws.alnodex.retrieval.search;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.configuration.Configuration;

/**
 * Creates {@link Searcher}s by class: through their constructor taking a {@link Configuration}
 * (API keys and other settings), or else their constructor without parameters.
 */
public final class SearcherFactory {

    private SearcherFactory() {
    }

    /**
     * @param searcherClass The searcher's class.
     * @param configuration The configuration the searcher reads its settings from.
     * @return The new searcher.
     * @throws IllegalStateException When the searcher cannot be created, e.g. for a missing API key.
     */
    public static <S extends Searcher<?>> S createSearcher(Class<? extends S> searcherClass,
            Configuration configuration) {
        try {
            try {
                return searcherClass.getConstructor(Configuration.class).newInstance(configuration);
            } catch (NoSuchMethodException e) {
                return searcherClass.getConstructor().newInstance();
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException runtime ? runtime
                    : new IllegalStateException("Could not create " + searcherClass.getName() + ": " + cause, cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + searcherClass.getName() + ": " + e, e);
        }
    }

}
