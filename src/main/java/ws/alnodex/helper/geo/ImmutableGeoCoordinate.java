/*
 * Holds a latitude and longitude fixed at construction, as returned by parseGeohash, and compares
 * and hashes them by exact value.
 */
package ws.alnodex.helper.geo;

/**
 * An immutable {@link GeoCoordinate}.
 */
public final class ImmutableGeoCoordinate implements GeoCoordinate {

    private final double latitude;
    private final double longitude;

    /**
     * @param latitude The latitude in decimal degrees.
     * @param longitude The longitude in decimal degrees.
     */
    public ImmutableGeoCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object obj) {
        // Double.compare, unlike ==, counts two NaN values as equal and tells 0.0 from -0.0.
        return obj instanceof ImmutableGeoCoordinate other
                && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Double.hashCode agrees with Double.compare, so equal coordinates hash alike.
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        // E.g. 51.5,-0.12, with no space.
        return latitude + "," + longitude;
    }

}
