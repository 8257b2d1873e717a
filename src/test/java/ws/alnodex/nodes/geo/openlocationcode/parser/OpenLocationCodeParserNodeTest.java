/*
 * Tests the Open Location Code parser node. The column rearranger decodes each code to a
 * coordinate in "code (parsed)", and text that is not a code gives a missing cell. Running the
 * whole node on the same table is expected to fail with `InvalidSettingsException`, while the
 * rearranger alone works.
 */
package ws.alnodex.nodes.geo.openlocationcode.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.MissingCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class OpenLocationCodeParserNodeTest {

    @Test
    void decodesCodesToTheirCentreBehindTheLicenceCheck() throws Exception {
        OpenLocationCodeCreatorParserNodeModel model = model("OpenLocationCodeParser", Map.of("inputColumn", "code"));
        BufferedDataTable in = table("code", "8FVC9G8F+6X", "not a code");
        BufferedDataTable out = rearrange(in, model.createColumnRearranger(in.getDataTableSpec()));
        // No drop setting is given, so the parsed column is read by its derived name.
        List<DataCell> cells = column(out, "code (parsed)");
        GeoCoordinateValue centre = (GeoCoordinateValue) cells.get(0);
        // Decoding yields the centre of the code's area, not the point that was encoded, hence the
        // looser 1e-4 tolerance against the coordinate the creator test encoded to this code.
        assertEquals(47.365590, centre.getLatitude(), 1e-4);
        assertEquals(8.524997, centre.getLongitude(), 1e-4);
        // "not a code" gives an actual `MissingCell` rather than failing the row.
        assertTrue(cells.get(1) instanceof MissingCell);
        // The same model that served the rearranger is expected to fail when run in full.
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
    }

}
