/*
 * Tests the node that appends the distance between a first geo column and a second column of the
 * same type. A distance measure port built on "from" stands in for the node's second input. The
 * first test writes that port object into the model's private field, as execute would, and then
 * runs the column rearranger directly. The second test covers how configure picks the second
 * column when none is saved, and how it refuses a wrong or absent one.
 */
package ws.alnodex.nodes.helper.dist2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.helper.dist.LatitudeDifferenceConfig.port;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DoubleValue;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

class ColumnDistance2NodeModelTest {

    @Test
    void appendsDistanceToTheSecondColumn() throws Exception {
        // One row holds two coordinates, 52.52;13.405 under "from" and 48.8566;2.3522 under "to".
        // Their latitudes differ by 3.6634.
        BufferedDataTable cities = table("from:GeoCoordinateCell,to:GeoCoordinateCell", "52.52;13.405,48.8566;2.3522");
        ColumnDistance2NodeModel model = model("ColumnDistance2", Map.of("secondInputColumn", "to"));
        // what execute sets after the licence check
        Field port = ColumnDistance2NodeModel.class.getDeclaredField("distanceMeasurePortObject");
        // The field is read by reflection, so it has to be made accessible before the test can
        // write it without running execute.
        port.setAccessible(true);
        // port("from") builds a latitude-difference measure on the "from" column, so the appended
        // value depends only on the two latitudes.
        port.set(model, port("from"));
        BufferedDataTable out = rearrange(cities, model.createColumnRearranger(cities.getDataTableSpec()));
        // The appended column is named after both columns. Its value is 52.52 − 48.8566 = 3.6634,
        // checked to within 1e-9.
        assertEquals(52.52 - 48.8566, ((DoubleValue) column(out, "distance (from, to)").get(0)).getDoubleValue(), 1e-9);
    }

    @Test
    void configureChoosesOrChecksTheSecondColumn() throws Exception {
        // "name" has no type suffix, so it is not a geo column. That leaves "to" as the only other
        // column of the measure's type.
        DataTableSpec spec = table("from:GeoCoordinateCell,name,to:GeoCoordinateCell").getDataTableSpec();
        // Configure gets the table spec first and the distance port spec second, in the node's
        // port order.
        PortObjectSpec[] specs = {spec, port("from").getSpec()};
        // unset: the first other column of the same type
        DataTableSpec out = (DataTableSpec) model("ColumnDistance2", Map.of()).hostConfigure(specs)[0];
        // The new column is appended after the three input columns, at index 3, and its name shows
        // that "to" was chosen.
        assertEquals("distance (from, to)", out.getColumnSpec(3).getName());
        // Choosing the measure's own column "from" as the second column is refused.
        assertThrows(InvalidSettingsException.class,
                () -> model("ColumnDistance2", Map.of("secondInputColumn", "from")).hostConfigure(specs));
        // a saved column the input no longer has
        assertThrows(InvalidSettingsException.class,
                () -> model("ColumnDistance2", Map.of("secondInputColumn", "gone")).hostConfigure(specs));
        // With "from" as the only geo column there is nothing to guess, so configure fails.
        PortObjectSpec[] alone = {table("from:GeoCoordinateCell,name").getDataTableSpec(), specs[1]};
        assertThrows(InvalidSettingsException.class, () -> model("ColumnDistance2", Map.of()).hostConfigure(alone));
    }

}
