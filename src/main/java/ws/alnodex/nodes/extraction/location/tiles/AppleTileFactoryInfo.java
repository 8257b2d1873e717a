package ws.alnodex.nodes.extraction.location.tiles;

import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Map tiles from Apple's tile server, which serves OpenStreetMap data up to zoom level 14.
 */
public final class AppleTileFactoryInfo extends TileFactoryInfo {

    /** The Apple map tiles. */
    public static final AppleTileFactoryInfo APPLE = new AppleTileFactoryInfo();

    /** The zoom of the whole world as one tile; a viewer zoom z requests tile zoom TOTAL_ZOOM - z. */
    private static final int TOTAL_ZOOM = 19;

    private static final String BASE_URL = "https://gsp2.apple.com/tile";

    private AppleTileFactoryInfo() {
        // viewer zoom 5 to 17 are tile zoom 14 to 2
        super("Apple", 5, 17, TOTAL_ZOOM, 256, true, true, BASE_URL, "x", "y", "z");
    }

    @Override
    public String getTileUrl(int x, int y, int zoom) {
        return BASE_URL + "?api=1&style=slideshow&layers=default&lang=en_US&z=" + (TOTAL_ZOOM - zoom) + "&x=" + x
                + "&y=" + y + "&v=9";
    }

}
