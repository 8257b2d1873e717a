/*
 * Draws a geographic coordinate cell as a 250 by 250 static map image from the MapQuest web
 * service, with a red marker at that coordinate. The API key, zoom and map type are fixed at
 * construction. setValue stores the current coordinate and paintComponent draws only when one is
 * set. drawMapImage builds the request URL, loads the image once per distinct URL and keeps it in
 * a cache shared by all later paints.
 */
package ws.alnodex.nodes.extraction.location;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.apache.commons.lang.Validate;
import org.knime.core.data.renderer.AbstractPainterDataValueRenderer;
import org.knime.core.node.NodeLogger;

import ws.alnodex.extraction.multimedia.ImageHandler;
import ws.alnodex.helper.collection.LruMap;
import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * <p>
 * A renderer for GeoCoordinates using the MapQuest Static Map API.
 * </p>
 * 
 */
public final class MapQuestRenderer extends AbstractPainterDataValueRenderer {

    /** The MapQuest map type. */
    public enum Type {
        MAP("map"), //
        SATELLITE("sat"), //
        HYBRID("hyb");

        /**
         * Sent as the type query parameter of the request.
         */
        final String typeString;

        Type(String typeString) {
            this.typeString = typeString;
        }
    }

    private final static NodeLogger logger = NodeLogger.getLogger(MapQuestRenderer.class);

    private final static long serialVersionUID = 1L;

    /**
     * Placeholders take, in order, the key, center latitude and longitude, zoom, width, height,
     * map type, then the marker position; the same coordinate fills both, so the marker sits at
     * the map center.
     */
    private static final String MAPQUEST_STATIC_MAP_URL = "http://open.mapquestapi.com/staticmap/v4/getmap?key="
            + "%s&center=%s,%s&zoom=%s&size=%s,%s&type=%s&imagetype=jpeg&pois=red_2,%s,%s";
    private static final String DESCRIPTION = "MapQuest Map";
    private final static int SIZE = 250;
    private final static Dimension DIMENSION = new Dimension(SIZE, SIZE);
    private final static int IMAGE_CACHE_SIZE = SIZE;

    /**
     * Keyed by the full URL; key, zoom and type are fixed per instance, so entries differ only by
     * coordinate.
     */
    private LruMap<String, BufferedImage> cache = LruMap.insertionOrder(IMAGE_CACHE_SIZE);
    private GeoCoordinateValue coordinate;
    private final String apiKey;
    private final int zoom;
    private final Type type;

    public MapQuestRenderer(String apiKey, int zoom, Type type) {
        Validate.notEmpty(apiKey, "apiKey must not be null/empty");
        // Validate.isTrue throws IllegalArgumentException for values outside 1 to 18, such as 0 or
        // 19.
        Validate.isTrue(1 <= zoom && zoom <= 18, "zoom must be in range [1,18], was " + zoom);
        this.apiKey = apiKey;
        this.zoom = zoom;
        this.type = type;
    }

    @Override
    protected void setValue(Object value) {
        if (value instanceof GeoCoordinateValue) {
            coordinate = (GeoCoordinateValue)value;
        } else {
            this.coordinate = null;
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (coordinate != null) {
            drawMapImage(g);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return DIMENSION;
    }

    /**
     * Fetches the map image (cached by URL) and draws it.
     */
    private void drawMapImage(Graphics graphics) {
        String getUrl = createUrl(coordinate);
        BufferedImage image = cache.get(getUrl);
        if (image == null) {
            // the API key is masked so it does not end up in the log
            logger.debug("GETting URL " + getUrl.replace(apiKey, "<apiKey>"));
            image = ImageHandler.load(getUrl);
            cache.put(getUrl, image);
        }
        // Drawn unscaled at the top-left corner, matching the requested size.
        graphics.drawImage(image, 0, 0, null);
    }

    /**
     * Creates the URL for the image to view for the current coordinate.
     * @param coordinate
     */
    private String createUrl(GeoCoordinate coordinate) {
        return String.format(MAPQUEST_STATIC_MAP_URL, apiKey, coordinate.getLatitude(),
                coordinate.getLongitude(), zoom, SIZE, SIZE, type.typeString, coordinate.getLatitude(),
                coordinate.getLongitude());
    }

    @Override
    public String getDescription() {
        // With type HYBRID and zoom 12 this yields "MapQuest Map (HYBRID,  zoom=12)", using the
        // enum constant's name rather than typeString.
        StringBuilder descriptionBuilder = new StringBuilder();
        descriptionBuilder.append(DESCRIPTION).append(" (");
        descriptionBuilder.append(type).append(", ");
        descriptionBuilder.append(" zoom=").append(zoom).append(")");
        return descriptionBuilder.toString();
    }

}
