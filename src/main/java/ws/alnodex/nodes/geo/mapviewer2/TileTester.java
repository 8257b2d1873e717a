package ws.alnodex.nodes.geo.mapviewer2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;

import javax.imageio.ImageIO;

import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Checks that a tile source delivers tiles, by loading its tile of the whole world.
 */
final class TileTester {

    private static final int TIMEOUT_MS = 10000;

    private TileTester() {
        // utility class
    }

    /**
     * Loads the top-left tile at the source's least detailed zoom level.
     *
     * @param info The tile source.
     * @throws IOException When the tile cannot be loaded or is no image; the message says why.
     */
    static void testTileLoading(TileFactoryInfo info) throws IOException {
        String url = info.getTileUrl(0, 0, info.getMaximumZoomLevel());
        URLConnection connection;
        try {
            connection = new URI(url).toURL().openConnection();
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new IOException("Invalid tile URL " + url, e);
        }
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (connection instanceof HttpURLConnection http && http.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP status " + http.getResponseCode() + " for " + url);
        }
        try (InputStream in = connection.getInputStream()) {
            if (ImageIO.read(in) == null) {
                throw new IOException("No image at " + url);
            }
        }
    }

}
