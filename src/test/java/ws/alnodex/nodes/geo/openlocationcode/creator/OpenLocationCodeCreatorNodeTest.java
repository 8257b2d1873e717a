/*
 * Tests the Open Location Code creator node. It runs the node on a coordinate column and checks
 * the "olc" output column: an empty coordinate gives a missing cell, and Zurich's coordinate gives
 * its code.
 */
package ws.alnodex.nodes.geo.openlocationcode.creator;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

class OpenLocationCodeCreatorNodeTest {

    @Test
    void encodesCoordinatesAsOpenLocationCodes() throws Exception {
        OpenLocationCodeCreatorNodeModel model = model("OpenLocationCodeCreator",
                Map.of("inputColumn", "place", "outputColumn", "olc"));
        // The first row's empty value is expected to come out as a missing cell.
        BufferedDataTable out = (BufferedDataTable) run(model, table("place:GeoCoordinateCell", "", "47.365590;8.524997"))[0];
        List<DataCell> cells = column(out, "olc");
        assertTrue(cells.get(0).isMissing());
        // The code has eight digits before the "+" and two after.
        assertEquals("8FVC9G8F+6X", cells.get(1).toString());
    }

}
