package ws.alnodex.helper.geo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing and encoding of geographic coordinates: degrees-minutes-seconds notation and geohashes.
 */
public final class GeoUtils {

    /** Degrees with a degree sign, optional minutes and seconds, optional upper-case hemisphere letter. */
    private static final Pattern DMS_PATTERN = Pattern.compile(
            "([-+]?\\d+(?:\\.\\d+)?)\\s*[°º]\\s*(?:(\\d+(?:\\.\\d+)?)\\s*['′’]\\s*)?"
                    + "(?:(\\d+(?:\\.\\d+)?)\\s*(?:\"|″|''|”)\\s*)?([NSEW])?");

    private static final String GEOHASH_ALPHABET = "0123456789bcdefghjkmnpqrstuvwxyz";

    private GeoUtils() {
        // utility class
    }

    /**
     * Parses one coordinate value in degrees-minutes-seconds notation, such as
     * {@code 51°30'26"N} or {@code 0°7.65'W}. South and west give negative values.
     *
     * @param dms The string to parse.
     * @return The value in decimal degrees.
     * @throws NumberFormatException When the string is not in DMS notation (a plain decimal number
     *             included), or minutes or seconds are not below 60.
     */
    public static double parseDms(String dms) {
        Matcher matcher = DMS_PATTERN.matcher(dms.trim());
        if (!matcher.matches()) {
            throw new NumberFormatException("Not a DMS coordinate: " + dms);
        }
        double degrees = Double.parseDouble(matcher.group(1));
        double minutes = matcher.group(2) != null ? Double.parseDouble(matcher.group(2)) : 0;
        double seconds = matcher.group(3) != null ? Double.parseDouble(matcher.group(3)) : 0;
        if (minutes >= 60 || seconds >= 60) {
            throw new NumberFormatException("Minutes and seconds must be below 60: " + dms);
        }
        double value = Math.abs(degrees) + minutes / 60 + seconds / 3600;
        String hemisphere = matcher.group(4);
        boolean negative = degrees < 0 || dms.trim().startsWith("-")
                || hemisphere != null && "SW".contains(hemisphere);
        return negative ? -value : value;
    }

    /**
     * @param latitude The latitude.
     * @param longitude The longitude.
     * @return <code>true</code> when the latitude lies in [-90, 90] and the longitude in [-180,
     *         180].
     */
    public static boolean isValidCoordinateRange(double latitude, double longitude) {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }

    /**
     * Encodes a coordinate as a geohash.
     *
     * @param coordinate The coordinate.
     * @param length The number of characters, at least 1.
     * @return The geohash.
     * @throws IllegalArgumentException When the length is below 1 or the coordinate is out of range.
     */
    public static String getGeohash(GeoCoordinate coordinate, int length) {
        if (length < 1) {
            throw new IllegalArgumentException("The geohash length must be at least 1, was " + length);
        }
        double latitude = coordinate.getLatitude();
        double longitude = coordinate.getLongitude();
        if (!isValidCoordinateRange(latitude, longitude)) {
            throw new IllegalArgumentException("Invalid coordinate: " + latitude + "," + longitude);
        }
        double[] latRange = {-90, 90};
        double[] lonRange = {-180, 180};
        StringBuilder geohash = new StringBuilder(length);
        boolean evenBit = true; // bits alternate, starting with longitude
        int bit = 0;
        int charIndex = 0;
        while (geohash.length() < length) {
            double[] range = evenBit ? lonRange : latRange;
            double value = evenBit ? longitude : latitude;
            double mid = (range[0] + range[1]) / 2;
            charIndex <<= 1;
            if (value >= mid) {
                charIndex |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            evenBit = !evenBit;
            if (++bit == 5) {
                geohash.append(GEOHASH_ALPHABET.charAt(charIndex));
                bit = 0;
                charIndex = 0;
            }
        }
        return geohash.toString();
    }

    /**
     * Decodes a geohash to the center of its cell.
     *
     * @param geohash The geohash, case-insensitive.
     * @return The center coordinate of the geohash cell.
     * @throws IllegalArgumentException When the geohash is empty or holds a character outside the
     *             geohash alphabet.
     */
    public static GeoCoordinate parseGeohash(String geohash) {
        if (geohash == null || geohash.isBlank()) {
            throw new IllegalArgumentException("The geohash is empty");
        }
        double[] latRange = {-90, 90};
        double[] lonRange = {-180, 180};
        boolean evenBit = true;
        for (char c : geohash.trim().toLowerCase().toCharArray()) {
            int charIndex = GEOHASH_ALPHABET.indexOf(c);
            if (charIndex < 0) {
                throw new IllegalArgumentException("Invalid character '" + c + "' in geohash " + geohash);
            }
            for (int bit = 4; bit >= 0; bit--) {
                double[] range = evenBit ? lonRange : latRange;
                double mid = (range[0] + range[1]) / 2;
                if ((charIndex >> bit & 1) == 1) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                evenBit = !evenBit;
            }
        }
        return new ImmutableGeoCoordinate((latRange[0] + latRange[1]) / 2, (lonRange[0] + lonRange[1]) / 2);
    }

}
