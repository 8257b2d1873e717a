package ws.alnodex.nodes.geo.mapviewer2;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Tile factory for custom tile URL template. Supported placeholders: {@code {zoom}, {x}, {y}.}
 * 
 * <p>
 * Example: {@code https://tile.openstreetmap.org/{zoom}/{x}/{y}.png}
 * </p>
 */
public final class CustomTileFactoryInfo extends TileFactoryInfo {

    public static final String NAME = "Custom Tile Server"; // do not modify this value, as it is used for storing and loading the settings

    private static final String PLACEHOLDER_ZOOM = "{zoom}";
    private static final String PLACEHOLDER_X = "{x}";
    private static final String PLACEHOLDER_Y = "{y}";

    private final String urlTemplate;

    /**
     * totalMapZoom is the maximum level, as in getTileUrl, so the viewer's zoom 0 to max - min
     * requests the server's levels max to min. Tiles are fixed at 256 px. The base URL and
     * parameter names stay null because getTileUrl builds every URL from the template.
     */
    public CustomTileFactoryInfo(String urlTemplate, int minimumZoomLevel, int maximumZoomLevel) {
        // (min, max, totalMapZoom, tileSize, xr2l, yt2b, baseURL, xparam, yparam, zparam)
        super(0, maximumZoomLevel - minimumZoomLevel, maximumZoomLevel, 256, true, true, null, null, null, null);
        if (urlTemplate == null || urlTemplate.isEmpty()) {
            throw new IllegalArgumentException("No URL specified");
        }
        // All three placeholders are required. Any missing one throws before the URL itself is
        // checked.
        checkPlaceholder(urlTemplate, PLACEHOLDER_ZOOM);
        checkPlaceholder(urlTemplate, PLACEHOLDER_X);
        checkPlaceholder(urlTemplate, PLACEHOLDER_Y);
        checkUrl(urlTemplate);
        this.urlTemplate = urlTemplate;
    }

    @Override
    public String getTileUrl(int x, int y, int zoom) {
        // The incoming zoom runs opposite to the template's: z = max - zoom, e.g. max 19 and zoom
        // 2 request {zoom}=17.
        int z = getTotalMapZoom() - zoom;
        return replacePlaceholders(urlTemplate, x, y, z);
    }

    @Override
    public String getName() {
        return NAME;
    }

    private static void checkUrl(String url) {
        try {
            // Placeholders are filled with 0 so the braces do not break URI parsing. toURL also
            // rejects a non-absolute URI, and every failure reports the unfilled template.
            new URI(replacePlaceholders(url, 0, 0, 0)).toURL();
        } catch (URISyntaxException | MalformedURLException | IllegalArgumentException e) {
            throw new IllegalArgumentException(String.format("Invalid URL: %s", url));
        }
    }

    private static void checkPlaceholder(String urlTemplate, String placeholder) {
        if (!urlTemplate.contains(placeholder)) {
            throw new IllegalArgumentException(String.format("Placeholder %s is missing in URL", placeholder));
        }
    }

    private static String replacePlaceholders(String urlTemplate, int x, int y, int z) {
        // String.replace substitutes every occurrence of each placeholder.
        return urlTemplate.replace(PLACEHOLDER_ZOOM, String.valueOf(z)).replace(PLACEHOLDER_X, String.valueOf(x)).replace(PLACEHOLDER_Y, String.valueOf(y));
    }

}
