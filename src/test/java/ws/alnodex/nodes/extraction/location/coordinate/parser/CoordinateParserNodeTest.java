/*
 * Checks the coordinate parser node, which turns text cells into geo-coordinate cells in an added
 * "(parsed)" column. The first test feeds degree-minute-second pairs, decimal pairs and malformed
 * strings, and checks which of them parse and which become missing cells. The second test covers
 * the options that drop the input column and rename the output column, and the third shows that an
 * absent input column is rejected. assertCoordinate compares both axes to within 1e-5 degrees.
 */
package ws.alnodex.nodes.extraction.location.coordinate.parser;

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

import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class CoordinateParserNodeTest {

    @Test
    void parsesDmsAndDecimalPairsIntoCoordinates() throws Exception {
        CoordinateParserNodeModel model = model("CoordinateParser", Map.of("inputColumn", "coords"));
        // The DMS strings are CSV-quoted, with doubled quotes standing for the seconds sign.
        BufferedDataTable out = (BufferedDataTable) run(model, table("coords",
                "\"48°51'24\"\"N 2°21'8\"\"E\"",
                "\"2°21'8\"\"E 48°51'24\"\"N\"",
                "52.52;13.405",
                "120.5;45",
                "",
                "200;300",
                "1 2 3",
                "north east",
                "\"2°21'8\"\"e 48°51'24\"\"n\""))[0];
        assertEquals(GeoCoordinateCell.TYPE, out.getDataTableSpec().getColumnSpec("coords (parsed)").getType());
        List<DataCell> cells = column(out, "coords (parsed)");
        // 48°51'24" is 48 + 51/60 + 24/3600 = 48.856667, and 2°21'8" is 2 + 21/60 + 8/3600 =
        // 2.352222.
        assertCoordinate(48.856667, 2.352222, cells.get(0));
        // longitude first, recognised by its hemisphere letter
        assertCoordinate(48.856667, 2.352222, cells.get(1));
        assertCoordinate(52.52, 13.405, cells.get(2));
        // a latitude out of range is taken as the longitude
        assertCoordinate(45, 120.5, cells.get(3));
        // lower-case hemisphere letters are not read
        for (DataCell invalid : cells.subList(4, 9)) {
            // Indices 4 to 8 are the empty string, 200;300 (both values beyond 180), three
            // numbers, words only, and the lower-case DMS pair; each must become a missing cell
            // rather than an error.
            assertTrue(invalid.isMissing());
        }
    }

    @Test
    void dropsInputColumnAndNamesOutput() throws Exception {
        CoordinateParserNodeModel model = model("CoordinateParser",
                Map.of("inputColumn", "coords", "dropInputColumn", "true", "parsedColumn", "where"));
        // With dropInputColumn set to true, "coords" is removed, and the parsed column takes its
        // name from parsedColumn instead of "coords (parsed)".
        BufferedDataTable out = (BufferedDataTable) run(model, table("id,coords", "a,1;2"))[0];
        assertEquals(List.of("id", "where"), List.of(out.getDataTableSpec().getColumnNames()));
    }

    @Test
    void rejectsAnAbsentInputColumn() throws Exception {
        CoordinateParserNodeModel model = model("CoordinateParser", Map.of("inputColumn", "place"));
        // The table has no "place" column, so running fails with InvalidSettingsException instead
        // of producing missing cells.
        assertThrows(InvalidSettingsException.class, () -> run(model, table("coords", "1;2")));
    }

    private static void assertCoordinate(double latitude, double longitude, DataCell cell) {
        // The cast fails on a missing cell, so callers only pass cells that are expected to parse.
        GeoCoordinateValue value = (GeoCoordinateValue) cell;
        assertEquals(latitude, value.getLatitude(), 1e-5);
        assertEquals(longitude, value.getLongitude(), 1e-5);
    }

}
