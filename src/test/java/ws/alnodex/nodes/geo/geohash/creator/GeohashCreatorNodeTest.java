/*
 * Tests the geohash creator node. It runs the node on a coordinate column and reads the appended
 * "place (geohash)" column, where an empty or invalid coordinate gives a missing cell. It also
 * checks that configure refuses a setting that names a column absent from the input spec.
 */
package ws.alnodex.nodes.geo.geohash.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

class GeohashCreatorNodeTest {

    @Test
    void encodesCoordinatesAsGeohashes() throws Exception {
        // A length of 11 asks for 11-character hashes, as the expected "u4pruydqqvj" has.
        GeohashCreatorNodeModel model = model("GeohashCreator", Map.of("inputColumn", "place", "hasLength", "11"));
        BufferedDataTable out = (BufferedDataTable) run(model,
                table("place:GeoCoordinateCell", "57.64911;10.40744", "", "95;0"))[0];
        List<DataCell> cells = column(out, "place (geohash)");
        assertEquals("u4pruydqqvj", cells.get(0).toString());
        // an invalid coordinate gives a missing cell
        assertTrue(cells.get(1).isMissing());
        assertTrue(cells.get(2).isMissing());
    }

    @Test
    void configureRejectsAbsentInputColumn() throws Exception {
        GeohashCreatorNodeModel model = model("GeohashCreator", Map.of("inputColumn", "nowhere"));
        // The table has the expected column type and no rows, and no column named "nowhere".
        PortObjectSpec[] specs = {table("place:GeoCoordinateCell").getDataTableSpec()};
        assertThrows(InvalidSettingsException.class, () -> model.hostConfigure(specs));
    }

}
