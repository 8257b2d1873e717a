package ws.alnodex.extraction.location.geocoder;

/**
 * A failed lookup of a {@link Geocoder}.
 */
public class GeocoderException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message What failed. */
    public GeocoderException(String message) {
        super(message);
    }

    /**
     * @param message What failed.
     * @param cause The cause.
     */
    public GeocoderException(String message, Throwable cause) {
        super(message, cause);
    }

}
