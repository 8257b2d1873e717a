/*
 * Checks the reverse lookup node, which lists places near a coordinate from a location source.
 * With WebApisTesting started, the test configures the GeoNames source node and the lookup node
 * with a radius of 30, at most five results and a column prefix. It checks the declared columns
 * and the guessed input column, then runs lookup and the mapping strategies directly, as execute
 * would.
 */
package ws.alnodex.nodes.extraction.location2.reverse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;
import ws.alnodex.nodes.extraction.location2.port.AbstractLocationSourcePortObjectSpec;
import ws.alnodex.nodes.extraction.location2.reverse.ReverseLocationLookup2NodeModel.MappingStrategy;
import ws.alnodex.nodes.testing.WebApisTesting;

class ReverseLocationLookup2NodeTest {

    @BeforeAll
    static void startGeonames() throws Exception {
        WebApisTesting.start();
    }

    @Test
    void listsTheNearestPlacesWithinTheRadius() throws Exception {
        AbstractLocationSourcePortObjectSpec geonames = (AbstractLocationSourcePortObjectSpec) model(
                "GeonamesLocationSource", Map.of("username", "tester")).hostConfigure(new PortObjectSpec[0])[0];
        ReverseLocationLookup2NodeModel model = model("ReverseLocationLookup2",
                Map.of("searchRadius", "30", "numResults", "5", "outputColumnPrefix", "Near "));
        // The second row has an empty and therefore missing coordinate, and only the first row is
        // used below.
        BufferedDataTable in = table("place:GeoCoordinateCell", "48.7;9.1", "");
        DataTableSpec outSpec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {geonames, in.getDataTableSpec()})[0];
        assertEquals(List.of("place", "Near Location Name", "Near Location Type", "Near Location Coordinates",
                "Near Location Population", "Near Distance (kilometers)"), List.of(outSpec.getColumnNames()));
        assertEquals("Guessing input column: place", model.getWarningMessage());

        // what execute does behind the licence check
        DataRow row = in.iterator().next();
        GeoCoordinateValue coordinate = (GeoCoordinateValue) row.getCell(0);
        List<Location> locations = model.lookup(geonames.createSource(), coordinate);
        // Munich, 190 km away, lies outside the radius
        assertEquals(List.of("Stuttgart", "Baden-Württemberg"), locations.stream().map(Location::getPrimaryName).toList());
        List<DataRow> rows = MappingStrategy.ROWS.map(row, coordinate, locations);
        // Cell 5 is the distance: Stuttgart is about 10.6 km from 48.7;9.1, checked to within 0.5.
        assertEquals(10.6, ((DoubleCell) rows.get(0).getCell(5)).getDoubleValue(), 0.5);
        // Cell 2 is the type, and the second place comes back as UNIT.
        assertEquals("UNIT", rows.get(1).getCell(2).toString());
        // For an empty result, ROWS_OR_MISSING keeps one row and ROWS keeps none.
        assertEquals(1, MappingStrategy.ROWS_OR_MISSING.map(row, coordinate, List.of()).size());
        assertTrue(MappingStrategy.ROWS.map(row, coordinate, List.of()).isEmpty());
    }

}
