/*
 * Tests the column distance node. `set` writes private measure fields by reflection, as execute
 * would, so the rearranger runs with the test-only latitude-difference measure from
 * `LatitudeDifferenceConfig`. The first test checks the appended distances per row. The second
 * checks that configure refuses two measure specs whose factories differ.
 */
package ws.alnodex.nodes.helper.dist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.helper.dist.LatitudeDifferenceConfig.port;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DoubleValue;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.distance.DistanceMeasurePortObject;

class ColumnDistanceNodeModelTest {

    @Test
    void appendsDistanceBetweenTheMeasuresColumns() throws Exception {
        // Three rows: Berlin to Paris, London to Paris, and Berlin with an empty "to" value.
        BufferedDataTable cities = table("from:GeoCoordinateCell,to:GeoCoordinateCell",
                "52.52;13.405,48.8566;2.3522", "51.5074;-0.1278,48.8566;2.3522", "52.52;13.405,");
        // Empty settings are enough because the measures come in through the fields, not the
        // settings.
        ColumnDistanceNodeModel model = model("ColumnDistance", Map.of());
        // what execute sets after the licence check
        set(model, "dist1", port("from"));
        set(model, "dist2", port("to"));
        // The appended column's name is built from the two measured columns.
        List<DataCell> cells = column(rearrange(cities, model.createColumnRearranger(cities.getDataTableSpec())),
                "distance (from, to)");
        // Berlin to Paris gives 52.52 − 48.8566 = 3.6634, the difference of the latitudes.
        assertEquals(52.52 - 48.8566, ((DoubleValue) cells.get(0)).getDoubleValue(), 1e-9);
        // London to Paris gives 51.5074 − 48.8566 = 2.6508.
        assertEquals(51.5074 - 48.8566, ((DoubleValue) cells.get(1)).getDoubleValue(), 1e-9);
        // The missing "to" coordinate gives a missing distance cell.
        assertTrue(cells.get(2).isMissing());
    }

    @Test
    void configureRejectsMeasuresOfDifferentFactories() throws Exception {
        BufferedDataTable table = table("name,place:GeoCoordinateCell");
        // The specs are the table, a measure spec from a configured Jaro-Winkler node on "name",
        // and the latitude-difference spec, which reports the Haversine factory's ID.
        PortObjectSpec[] specs = {table.getDataTableSpec(),
            model("JaroWinklerDistance", Map.of("columns", "name")).hostConfigure(new PortObjectSpec[] {table.getDataTableSpec()})[0],
            port("place").getSpec()};
        InvalidSettingsException e = assertThrows(InvalidSettingsException.class,
                () -> model("ColumnDistance", Map.of()).hostConfigure(specs));
        // Only the start of the message is checked.
        assertTrue(e.getMessage().startsWith("Different distance factories"));
    }

    /**
     * `getDeclaredField` searches only the model's own class, so the named field must be declared
     * there or `NoSuchFieldException` is thrown.
     */
    static void set(Object model, String field, DistanceMeasurePortObject port) throws Exception {
        Field f = model.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(model, port);
    }

}
