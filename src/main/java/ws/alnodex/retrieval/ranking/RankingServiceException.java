package ws.alnodex.retrieval.ranking;

/**
 * Thrown when a {@link RankingService} cannot be asked or refuses the request.
 */
public class RankingServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message The message. */
    public RankingServiceException(String message) {
        super(message);
    }

    /**
     * @param message The message.
     * @param cause The cause.
     */
    public RankingServiceException(String message, Throwable cause) {
        super(message, cause);
    }

}
