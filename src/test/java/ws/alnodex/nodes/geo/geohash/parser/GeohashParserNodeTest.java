/*
 * Tests the geohash parser node through its column rearranger. It decodes a hash column into a
 * coordinate column, "hash (parsed)", and drops the input column because of the setting. It checks
 * a valid 11-character hash, plus an empty hash and a short hash, which the test expects to give
 * missing cells.
 */
package ws.alnodex.nodes.geo.geohash.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.node.BufferedDataTable;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class GeohashParserNodeTest {

    @Test
    void decodesGeohashesBehindTheLicenceCheck() throws Exception {
        GeohashParserNodeModel model = model("GeohashParser", Map.of("inputColumn", "hash", "dropInputColumn", "true"));
        BufferedDataTable in = table("hash", "u4pruydqqvj", "", "u4pa");
        // Configure runs first, as the host would, before the rearranger is built.
        model.hostConfigure(new org.knime.core.node.port.PortObjectSpec[] {in.getDataTableSpec()});
        BufferedDataTable out = rearrange(in, model.createColumnRearranger(in.getDataTableSpec()));
        // The drop setting leaves the parsed column as the only output column.
        assertEquals(List.of("hash (parsed)"), List.of(out.getDataTableSpec().getColumnNames()));
        List<DataCell> cells = column(out, "hash (parsed)");
        GeoCoordinateValue decoded = (GeoCoordinateValue) cells.get(0);
        // The hash is the one the creator test makes from 57.64911;10.40744, so decoding it lands
        // within 1e-5 degrees of that point.
        assertEquals(57.64911, decoded.getLatitude(), 1e-5);
        assertEquals(10.40744, decoded.getLongitude(), 1e-5);
        assertTrue(cells.get(1).isMissing());
        // The four-character "u4pa" is expected to give a missing cell, as the empty hash does.
        assertTrue(cells.get(2).isMissing());
    }

}
