package ws.alnodex.nodes.geo.mapviewer2;

import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * OpenStreetMap's standard tiles over the whole zoom range that tile.openstreetmap.org serves (0
 * to 19); jxmapviewer's OSMTileFactoryInfo stops short of the most detailed levels.
 */
final class OSMTileFactoryInfoFixed extends TileFactoryInfo {

    /** The OpenStreetMap tiles. */
    static final OSMTileFactoryInfoFixed INSTANCE = new OSMTileFactoryInfoFixed();

    /** The zoom of the whole world as one tile; a viewer zoom z requests tile zoom TOTAL_ZOOM - z. */
    private static final int TOTAL_ZOOM = 19;

    private static final String BASE_URL = "https://tile.openstreetmap.org";

    private OSMTileFactoryInfoFixed() {
        // viewer zoom 0 to 17 are tile zoom 19 to 2
        super("OpenStreetMap", 0, 17, TOTAL_ZOOM, 256, true, true, BASE_URL, "x", "y", "z");
    }

    @Override
    public String getTileUrl(int x, int y, int zoom) {
        return BASE_URL + "/" + (TOTAL_ZOOM - zoom) + "/" + x + "/" + y + ".png";
    }

    @Override
    public String getAttribution() {
        return "© OpenStreetMap contributors";
    }

}
