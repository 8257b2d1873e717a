package ws.alnodex.retrieval.feeds.parser;

/**
 * Thrown when a feed cannot be parsed.
 */
public class FeedParserException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message The message.
     * @param cause The cause.
     */
    public FeedParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
