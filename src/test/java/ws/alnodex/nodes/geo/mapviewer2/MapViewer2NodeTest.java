/*
 * Tests the second map viewer node. It renders a map from a local custom tile server with two
 * coloured waypoints and checks the image's size and pixel colours. It also checks how
 * `CustomTileFactoryInfo` maps the viewer's zoom levels onto the server's, and that the dialog
 * refuses a URL without {x} and too high an initial zoom. `SPECS`, an input spec with a name and a
 * coordinate column, is shared by the tests. `factory` fetches the node factory from the started
 * test plugin.
 */
package ws.alnodex.nodes.geo.mapviewer2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knime.core.data.image.png.PNGImageContent;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.image.ImagePortObjectSpec;

import hostexample.Host;
import hostexample.Plugin;
import ws.alnodex.nodes.extraction.location.MapViewerNodeTest;
import ws.alnodex.nodes.testing.WebApisTesting;

class MapViewer2NodeTest {

    /**
     * The spec is built once in a static initializer, so `specs` has to turn checked exceptions
     * into unchecked ones.
     */
    private static final PortObjectSpec[] SPECS = specs();

    private static PortObjectSpec[] specs() {
        try {
            return new PortObjectSpec[] {table("name,place:GeoCoordinateCell", "Berlin,52.52;13.405").getDataTableSpec()};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static ConfigurableNodeFactory<NodeModel> factory() throws Exception {
        // The cast goes through `Object` because the plugin's factory lookup returns a type the
        // compiler will not cast to `ConfigurableNodeFactory<NodeModel>` directly.
        return (ConfigurableNodeFactory<NodeModel>) (Object) Plugin.start().factory("MapViewer2");
    }

    @Test
    void rendersWaypointsOnCustomTilesAtTheRequestedSize(@TempDir Path dir) throws Exception {
        NodeCreationConfiguration config = factory().createNodeCreationConfig();
        // With the optional "Image" port group in use, configure's first output spec is an image
        // spec.
        config.getPortConfig().get().setOptionalPortUsed("Image", true);
        MapViewer2NodeModel model = (MapViewer2NodeModel) factory().hostCreateNodeModel(config);
        // The tile URL points at the local web API test server, so the tiles come from there
        // rather than a public server.
        Map<String, String> settings = new HashMap<>(Map.of("tileProvider", CustomTileFactoryInfo.NAME,
                "customTileServerUrlTemplate", WebApisTesting.start() + "/tiles/{zoom}/{x}/{y}.png",
                "width", "300", "height", "200", "renderer", "Circle"));
        Host.loadSettings(model, settings);
        assertTrue(model.hostConfigure(SPECS)[0] instanceof ImagePortObjectSpec);
        // Each array holds a latitude, a longitude, an RGB colour and a fourth value, one for
        // Berlin and one for Paris.
        MapViewerNodeTest.writeWaypoints(dir.toFile(), new double[] {52.52, 13.405, Color.RED.getRGB(), 1.5},
                new double[] {48.85, 2.35, Color.BLUE.getRGB(), 1});
        // Loading internals from the directory gives the model the waypoints just written there.
        model.hostLoadInternals(dir.toFile());

        // the image that execute outputs after the licence check
        Method render = MapViewer2NodeModel.class.getDeclaredMethod("renderMapImage");
        // `renderMapImage` is private, so it is reached through reflection.
        render.setAccessible(true);
        BufferedImage image = ((PNGImageContent) render.invoke(model)).getImage();
        assertEquals(300, image.getWidth());
        assertEquals(200, image.getHeight());
        Map<Integer, Integer> counts = new HashMap<>();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Masking with 0xFFFFFF drops the alpha byte, so pixels are counted by their RGB
                // colour alone.
                counts.merge(image.getRGB(x, y) & 0xFFFFFF, 1, Integer::sum);
            }
        }
        // More than half of the 300 × 200 = 60000 pixels, so over 30000, must have the blank tile
        // colour.
        assertTrue(counts.getOrDefault(0xF2EFE9, 0) > 300 * 200 / 2, "blank tiles fill the map");
        assertTrue(counts.getOrDefault(0xFF0000, 0) > 100, "red circle for Berlin");
        assertTrue(counts.getOrDefault(0x0000FF, 0) > 40, "blue circle for Paris");
    }

    @Test
    void customTileZoomMatchesTheWorldSizeAboveMinimumZoomZero() {
        // The last two arguments set zoom bounds of 2 and 19.
        CustomTileFactoryInfo info = new CustomTileFactoryInfo("http://127.0.0.1/{zoom}/{x}/{y}.png", 2, 19);
        for (int zoom = info.getMinimumZoomLevel(); zoom <= info.getMaximumZoomLevel(); zoom++) {
            int urlZoom = Integer.parseInt(info.getTileUrl(0, 0, zoom).split("/")[3]);
            // At each viewer zoom, the world is 2 to the power of the server zoom tiles wide; for
            // example, server zoom 2 gives 4 tiles.
            assertEquals(1 << urlZoom, info.getMapWidthInTilesAtZoom(zoom));
        }
        // the viewer's zoom range spans the server's levels 19 down to 2
        assertEquals("http://127.0.0.1/19/0/0.png", info.getTileUrl(0, 0, info.getMinimumZoomLevel()));
        // The highest viewer zoom maps to the lowest server zoom, 2.
        assertEquals("http://127.0.0.1/2/0/0.png", info.getTileUrl(0, 0, info.getMaximumZoomLevel()));
    }

    @Test
    void dialogRefusesInvalidCustomServerAndTooHighInitialZoom() throws Exception {
        NodeModel model = factory().createNodeModel();
        NodeDialogPane dialog = factory().hostCreateDialog(factory().createNodeCreationConfig());
        Map<String, String> pairs = new HashMap<>(Map.of("tileProvider", CustomTileFactoryInfo.NAME,
                "customTileServerUrlTemplate", "http://127.0.0.1/{zoom}/{y}.png"));
        // The URL lacks the {x} placeholder, so the dialog refuses to save.
        assertEquals("Placeholder {x} is missing in URL", save(model, dialog, pairs).getMessage());
        pairs.put("customTileServerUrlTemplate", "http://127.0.0.1/{zoom}/{x}/{y}.png");
        // With a valid URL, an initial zoom of 20 exceeds the custom server's limit of 19.
        pairs.put("initialZoomLevel", "20");
        assertEquals("Maximum initial zoom level for Custom Tile Server is 19", save(model, dialog, pairs).getMessage());
    }

    /**
     * Loads the model's saved defaults with the given pairs applied into the dialog, expects
     * saving the dialog to fail, and returns the exception so its message can be checked.
     */
    private static InvalidSettingsException save(NodeModel model, NodeDialogPane dialog, Map<String, String> pairs)
            throws Exception {
        NodeSettings settings = new NodeSettings("model");
        model.hostSaveSettings(settings);
        dialog.doLoadSettings(hostexample.Settings.apply(settings, pairs), SPECS);
        return assertThrows(InvalidSettingsException.class, () -> dialog.doSaveSettings(new NodeSettings("model")));
    }

}
