package ws.alnodex.extraction.location;

/**
 * A location found in a text: where and as which words it occurs, and how much the extractor
 * trusts the choice of place.
 */
public final class LocationAnnotation {

    /** The trust of annotations whose disambiguation gives no trust value. */
    public static final double NO_TRUST = -1;

    private final int startPosition;
    private final String value;
    private final Location location;
    private final double trust;

    /**
     * @param startPosition The index of the first character in the text.
     * @param value The words of the text naming the location.
     * @param location The location.
     * @param trust The trust in [0, 1], or {@link #NO_TRUST}.
     */
    public LocationAnnotation(int startPosition, String value, Location location, double trust) {
        this.startPosition = startPosition;
        this.value = value;
        this.location = location;
        this.trust = trust;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public String getValue() {
        return value;
    }

    public Location getLocation() {
        return location;
    }

    /** @return The trust in [0, 1], or {@link #NO_TRUST} (-1). */
    public double getTrust() {
        return trust;
    }

    @Override
    public String toString() {
        return "'" + value + "'@" + startPosition + " -> " + location + (trust != NO_TRUST ? ", trust " + trust : "");
    }

}
