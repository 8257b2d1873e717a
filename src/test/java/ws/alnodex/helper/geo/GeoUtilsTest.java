package ws.alnodex.helper.geo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GeoUtilsTest {

    @Test
    void parsesDmsWithHemispheres() {
        assertEquals(48.856667, GeoUtils.parseDms("48°51'24\"N"), 1e-6);
        assertEquals(-0.1275, GeoUtils.parseDms("0°7'39\"W"), 1e-6);
        assertEquals(-33.5, GeoUtils.parseDms("33°30'S"), 1e-9);
        assertEquals(-12.25, GeoUtils.parseDms("-12.25°"), 1e-9);
    }

    @Test
    void rejectsWhatIsNotDms() {
        // A plain decimal is not DMS: the coordinate parser relies on this to fall back.
        assertThrows(NumberFormatException.class, () -> GeoUtils.parseDms("51.5"));
        assertThrows(NumberFormatException.class, () -> GeoUtils.parseDms("51°75'N"));
        assertThrows(NumberFormatException.class, () -> GeoUtils.parseDms("north"));
    }

    @Test
    void checksCoordinateRange() {
        assertTrue(GeoUtils.isValidCoordinateRange(-90, 180));
        assertFalse(GeoUtils.isValidCoordinateRange(91, 0));
        assertFalse(GeoUtils.isValidCoordinateRange(0, -180.5));
    }

    @Test
    void encodesKnownGeohashAndDecodesItBack() {
        GeoCoordinate coordinate = new ImmutableGeoCoordinate(57.64911, 10.40744);
        assertEquals("u4pruydqqvj", GeoUtils.getGeohash(coordinate, 11));
        GeoCoordinate decoded = GeoUtils.parseGeohash("u4pruydqqvj");
        assertEquals(57.64911, decoded.getLatitude(), 1e-5);
        assertEquals(10.40744, decoded.getLongitude(), 1e-5);
        assertEquals(decoded.getLatitude(), GeoUtils.parseGeohash("U4PRUYDQQVJ").getLatitude());
    }

    @Test
    void rejectsInvalidGeohashInput() {
        assertThrows(IllegalArgumentException.class, () -> GeoUtils.parseGeohash("u4pa"));
        assertThrows(IllegalArgumentException.class, () -> GeoUtils.parseGeohash(""));
        assertThrows(IllegalArgumentException.class,
                () -> GeoUtils.getGeohash(new ImmutableGeoCoordinate(95, 0), 5));
    }

    @Test
    void distanceBetweenCitiesIsTheGreatCircleDistance() {
        GeoCoordinate berlin = new ImmutableGeoCoordinate(52.5200, 13.4050);
        GeoCoordinate paris = new ImmutableGeoCoordinate(48.8566, 2.3522);
        assertEquals(878, berlin.distance(paris), 5);
    }

}
