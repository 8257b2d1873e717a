package ws.alnodex.helper.geo;

/**
 * A position on the earth, given by latitude and longitude in decimal degrees.
 */
public interface GeoCoordinate {

    /** The mean radius of the earth in kilometers, used for distances. */
    double EARTH_RADIUS_KM = 6371.0;

    /** @return The latitude in decimal degrees, from -90 to 90. */
    double getLatitude();

    /** @return The longitude in decimal degrees, from -180 to 180. */
    double getLongitude();

    /**
     * Gives the great-circle distance to another coordinate, by the haversine formula.
     *
     * @param other The other coordinate.
     * @return The distance in kilometers.
     */
    default double distance(GeoCoordinate other) {
        double lat1 = Math.toRadians(getLatitude());
        double lat2 = Math.toRadians(other.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.getLongitude() - getLongitude());
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

}
