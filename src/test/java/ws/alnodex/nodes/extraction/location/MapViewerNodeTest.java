/*
 * Tests that the map viewer node keeps its waypoints in an internals directory, and that the node
 * refuses to execute. writeWaypoints writes the settings XML that loading reads back, and describe
 * turns the loaded waypoints into strings that can be compared. The round-trip test loads, saves
 * to a second directory, reloads and resets, and does this for both registered node names. The
 * second test shows that an empty internals directory only sets a warning, that configure still
 * guesses the coordinate column, and that execution fails with a licence message.
 */
package ws.alnodex.nodes.extraction.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.Internals.call;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knime.core.data.RowKey;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;

public class MapViewerNodeTest {

    /**
     * Writes the internals of an executed map viewer: one waypoint per row of {lat, lng, rgb, size}.
     */
    public static void writeWaypoints(File dir, double[]... waypoints) throws Exception {
        // The root key, the "numLocations" count and the field names inside each "l_i" child are
        // what hostLoadInternals reads back, so renaming any of them breaks the round trip.
        NodeSettings settings = new NodeSettings("LocationViewer");
        settings.addInt("numLocations", waypoints.length);
        for (int i = 0; i < waypoints.length; i++) {
            NodeSettingsWO location = settings.addNodeSettings("l_" + i);
            location.addDouble("lat", waypoints[i][0]);
            location.addDouble("lng", waypoints[i][1]);
            // The colour travels as a double in the array and is narrowed back to int; an ARGB int
            // such as Color.RED.getRGB(), which is -65536, fits exactly in a double, so no bits
            // are lost.
            location.addInt("color", (int) waypoints[i][2]);
            // The label and the row key come from the index, so the first waypoint becomes "place
            // 0" with key "Row0".
            location.addString("label", "place " + i);
            location.addRowKey("rowKey", new RowKey("Row" + i));
            location.addDouble("size", waypoints[i][3]);
        }
        // The file goes to waypoints.xml directly inside dir, which is where hostLoadInternals is
        // pointed in the tests below.
        try (OutputStream out = new FileOutputStream(new File(dir, "waypoints.xml"))) {
            settings.saveToXML(out);
        }
    }

    /** @return The waypoints' fields as text, in order. */
    static List<String> describe(Iterable<InfoWaypoint> waypoints) {
        List<String> list = new ArrayList<>();
        for (InfoWaypoint wp : waypoints) {
            // The colour prints as the signed ARGB int, and the size prints as a double, so a size
            // written as 1 shows as "1.0".
            list.add(wp.getPosition() + " " + wp.getColor().getRGB() + " " + wp.getLabel() + " " + wp.getRowKey()
                    + " " + wp.getSize());
        }
        return list;
    }

    @Test
    void internalsRoundTripTheWaypointsOfBothNodeNames(@TempDir Path dir) throws Exception {
        File first = Files.createDirectory(dir.resolve("first")).toFile();
        File second = Files.createDirectory(dir.resolve("second")).toFile();
        writeWaypoints(first, new double[] {52.52, 13.405, Color.RED.getRGB(), 1.5},
                new double[] {48.85, 2.35, Color.BLUE.getRGB(), 1});
        // Both node names must create a MapViewerNodeModel, or the assignment from model(...)
        // fails.
        for (String node : List.of("MapViewer", "LocationViewer")) {
            MapViewerNodeModel model = model(node, Map.of());
            model.hostLoadInternals(first);
            // The values -65536 and -16776961 are Color.RED and Color.BLUE as signed ARGB ints.
            assertEquals(List.of("[52.52, 13.405] -65536 place 0 Row0 1.5", "[48.85, 2.35] -16776961 place 1 Row1 1.0"),
                    describe(model.getWaypoints()));
            // saveInternals is invoked by name through the test helper and writes into the second,
            // still empty directory, which is then loaded into a fresh model.
            call(model, "saveInternals", second, new ExecutionMonitor());
            MapViewerNodeModel reloaded = model(node, Map.of());
            reloaded.hostLoadInternals(second);
            assertEquals(describe(model.getWaypoints()), describe(reloaded.getWaypoints()));
            // Reset must clear the loaded waypoints; otherwise the same model would still report
            // the old points.
            call(model, "reset");
            assertTrue(model.getWaypoints().isEmpty());
        }
    }

    @Test
    void missingInternalsOnlyWarnAndExecuteIsRefused(@TempDir Path dir) throws Exception {
        NodeModel model = model("MapViewer", Map.of());
        // The temp directory holds no waypoints file, so loading fails, but the failure only
        // becomes a warning and no exception.
        model.hostLoadInternals(dir.toFile());
        assertTrue(model.getWarningMessage().startsWith("Error while restoring the view state"));
        model.hostConfigure(new PortObjectSpec[] {table("name,place:GeoCoordinateCell", "Berlin,52.52;13.405")
                .getDataTableSpec()});
        // Configure replaces the load warning: the only geo-coordinate column, "place", is picked
        // automatically and reported as guessed.
        assertEquals("Guessing input column: place", model.getWarningMessage());
        // Even with a valid input table, execution is refused with an InvalidSettingsException
        // whose message mentions the licence.
        InvalidSettingsException e = assertThrows(InvalidSettingsException.class,
                () -> run(model, table("name,place:GeoCoordinateCell", "Berlin,52.52;13.405")));
        assertTrue(e.getMessage().contains("licence"));
    }

}
