/*
 * Checks the location extractor node, which finds place names in text and maps each found place to
 * an output row. The GeoNames source spec is built once for the class. The first test checks the
 * declared output columns, then repeats the execute path outside the node with an
 * AlnodexLocationExtractor and MappingStrategy.ROWS. The second test checks how the strategies
 * treat rows without places and how a missing trust value is written.
 */
package ws.alnodex.nodes.extraction.location2.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.extraction.location.AlnodexLocationExtractor;
import ws.alnodex.extraction.location.LocationAnnotation;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;
import ws.alnodex.nodes.extraction.location2.extractor.LocationExtractor2NodeModel.MappingStrategy;
import ws.alnodex.nodes.extraction.location2.port.AbstractLocationSourcePortObjectSpec;
import ws.alnodex.nodes.testing.WebApisTesting;

class LocationExtractor2NodeTest {

    /**
     * Shared by both tests; startGeonames sets it after WebApisTesting has started.
     */
    private static AbstractLocationSourcePortObjectSpec geonames;

    @BeforeAll
    static void startGeonames() throws Exception {
        WebApisTesting.start();
        geonames = (AbstractLocationSourcePortObjectSpec) model("GeonamesLocationSource", Map.of("username", "tester"))
                .hostConfigure(new PortObjectSpec[0])[0];
    }

    @Test
    void findsPlacesOfASentenceAndMapsThemToRows() throws Exception {
        LocationExtractor2NodeModel model = model("LocationExtractor2",
                Map.of("settingInputColumn", "text", "outputMapping", MappingStrategy.ROWS.label));
        BufferedDataTable in = table("text", "Flights from Paris to Berlin and Frankfurt am Main.", "No place here.");
        DataTableSpec outSpec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {geonames, in.getDataTableSpec()})[0];
        assertEquals(List.of("text", "Location", "Location Name", "Location Type", "Location Coordinates",
                "Location Population", "Trust"), List.of(outSpec.getColumnNames()));

        // what execute does behind the licence check, with the default settings' disambiguation
        AlnodexLocationExtractor extractor =
                new AlnodexLocationExtractor(geonames.createSource(), new LocationExtractor2NodeSettings().getDisambiguation());
        List<DataRow> rows = new ArrayList<>();
        for (DataRow row : in) {
            String text = ((StringValue) row.getCell(0)).getStringValue();
            // Each input row yields one output row per annotation, so under ROWS the sentence
            // without places adds nothing.
            rows.addAll(MappingStrategy.ROWS.map(row, extractor.getAnnotations(text)));
        }
        // All three rows come from the first sentence; the second sentence contributes none.
        assertEquals(3, rows.size());
        assertEquals(List.of("Paris", "Berlin", "Frankfurt am Main"),
                rows.stream().map(r -> r.getCell(2).toString()).toList());
        // Output keys are the input key plus the annotation's index, so the third place found in
        // Row0 gets the key Row0_2.
        assertEquals("Row0_2", rows.get(2).getKey().getString());
        // Cell indices follow outSpec: 2 is the name, 3 the type, 4 the coordinates and 6 the
        // trust; Berlin is the second annotation.
        assertEquals(52.52437, ((GeoCoordinateValue) rows.get(1).getCell(4)).getLatitude(), 1e-5);
        assertEquals("CITY", rows.get(1).getCell(3).toString());
        // With the default disambiguation the trust is a real number, and 0.1 is only a lower
        // bound.
        assertTrue(((DoubleCell) rows.get(1).getCell(6)).getDoubleValue() > 0.1);
    }

    @Test
    void rowsWithoutPlacesAreDroppedOrKeptAndAMissingTrustStaysMissing() throws Exception {
        DataRow row = table("text", "no place").iterator().next();
        // ROWS drops a row that has no annotations.
        assertTrue(MappingStrategy.ROWS.map(row, List.of()).isEmpty());
        List<DataRow> kept = MappingStrategy.ROWS_OR_MISSING.map(row, List.of());
        assertEquals(1, kept.size());
        // ROWS_OR_MISSING keeps the row once, under its own key, with missing location cells.
        assertEquals("Row0", kept.get(0).getKey().getString());
        assertTrue(kept.get(0).getCell(4).isMissing());

        // the extractor without a disambiguation model gives no trust
        List<LocationAnnotation> annotations = new AlnodexLocationExtractor(geonames.createSource()).getAnnotations("Rome");
        assertEquals(LocationAnnotation.NO_TRUST, annotations.get(0).getTrust());
        // NO_TRUST becomes a missing trust cell instead of a number.
        assertTrue(MappingStrategy.ROWS.map(row, annotations).get(0).getCell(6).isMissing());
    }

}
