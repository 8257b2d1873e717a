package ws.alnodex.nodes.extraction.location.tiles;

import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Map tiles of Wikimedia Maps (OpenStreetMap data in Wikimedia's style).
 */
public final class WikimediaMaps extends TileFactoryInfo {

    /** The Wikimedia map tiles. */
    public static final WikimediaMaps INSTANCE = new WikimediaMaps();

    /** The zoom of the whole world as one tile; a viewer zoom z requests tile zoom TOTAL_ZOOM - z. */
    private static final int TOTAL_ZOOM = 19;

    private static final String BASE_URL = "https://maps.wikimedia.org/osm-intl";

    private WikimediaMaps() {
        // viewer zoom 1 to 17 are tile zoom 18 to 2
        super("Wikimedia Maps", 1, 17, TOTAL_ZOOM, 256, true, true, BASE_URL, "x", "y", "z");
    }

    @Override
    public String getTileUrl(int x, int y, int zoom) {
        return BASE_URL + "/" + (TOTAL_ZOOM - zoom) + "/" + x + "/" + y + ".png";
    }

    @Override
    public String getAttribution() {
        return "Wikimedia maps | Map data © OpenStreetMap contributors";
    }

}
