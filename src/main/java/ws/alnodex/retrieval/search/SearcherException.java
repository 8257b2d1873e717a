package ws.alnodex.retrieval.search;

/**
 * Thrown when a {@link Searcher} cannot be asked or its engine refuses the request.
 */
public class SearcherException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message The message. */
    public SearcherException(String message) {
        super(message);
    }

    /**
     * @param message The message.
     * @param cause The cause.
     */
    public SearcherException(String message, Throwable cause) {
        super(message, cause);
    }

}
