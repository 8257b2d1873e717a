package ws.alnodex.retrieval;

/**
 * Thrown when an HTTP request cannot be made or answered (network error, invalid URL, ...); an
 * answer with an error status is not an exception but an {@link HttpResult}.
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message What went wrong. */
    public HttpException(String message) {
        super(message);
    }

    /**
     * @param message What went wrong.
     * @param cause The cause.
     */
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
