/*
 * Checks the haversine distance on geo-coordinate columns, and the node that publishes it as a
 * distance measure port. The first test measures between two rows of one table. The second
 * configures the GeoCoordinateDistance node on a geo column and on a string column, and checks
 * that the config accepts exactly one column.
 */
package ws.alnodex.nodes.extraction.location.utils.dist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataRow;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.distance.DistanceMeasurePortSpec;
import org.knime.distance.DistanceMeasureValidationException;

class HaversineTest {

    @Test
    void measuresBerlinToParis() throws Exception {
        BufferedDataTable cities = table("place:GeoCoordinateCell", "52.52;13.405", "48.8566;2.3522");
        Iterator<DataRow> rows = cities.iterator();
        // The config names the column to read, and the table spec lets the measure find that
        // column in each row.
        Haversine haversine = new Haversine(new HaversineDistanceConfig("place"), cities.getDataTableSpec());
        // Berlin (52.52, 13.405) to Paris (48.8566, 2.3522) is about 878 km over the earth's
        // surface, so the result comes out in kilometres, checked to within 1.
        assertEquals(878, haversine.computeDistance(rows.next(), rows.next()), 1);
    }

    @Test
    void geoCoordinateDistanceNodeGivesHaversinePortOnGeoColumnsOnly() throws Exception {
        PortObjectSpec[] specs = {table("name,place:GeoCoordinateCell").getDataTableSpec()};
        NodeModel node = model("GeoCoordinateDistance", Map.of("columns", "place"));
        DistanceMeasurePortSpec spec = (DistanceMeasurePortSpec) node.hostConfigure(specs)[0];
        assertEquals(HaversineDistanceFactory.ID, spec.getFactoryId());
        assertEquals(Set.of("place"), spec.getColumnNames());
        NodeModel onStrings = model("GeoCoordinateDistance", Map.of("columns", "name"));
        // Choosing the string column fails validation already at configure.
        assertThrows(DistanceMeasureValidationException.class, () -> onStrings.hostConfigure(specs));
        // the measure reads exactly one column
        assertThrows(InvalidSettingsException.class, () -> new HaversineDistanceConfig().clone("name", "place"));
        // clone returns a config holding just the one given column.
        assertEquals(List.of("place"), List.of(new HaversineDistanceConfig().clone("place").getColumns()));
    }

}
