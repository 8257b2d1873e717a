/*
 * Tests the Jaro-Winkler string distance on one name column and the node that configures a
 * distance port for it. The distance is built from a config naming the column plus the table spec,
 * then compared over the table's rows in order.
 */
package ws.alnodex.nodes.helper.nlp.dist.jarowinkler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataRow;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.distance.DistanceMeasurePortSpec;
import org.knime.distance.DistanceMeasurementException;

class JaroWinklerDistanceTest {

    @Test
    void measuresMarthaToMarhta() throws Exception {
        // The third row has an empty name, which reads in as a missing cell.
        BufferedDataTable names = table("name,id", "MARTHA,1", "MARHTA,2", ",3");
        Iterator<DataRow> rows = names.iterator();
        JaroWinklerDistance distance = new JaroWinklerDistance(new JaroWinklerDistanceConfig("name"),
                names.getDataTableSpec());
        DataRow martha = rows.next();
        // similarity 0.961
        assertEquals(0.0389, distance.computeDistance(martha, rows.next()), 0.001);
        DataRow missing = rows.next();
        // A missing name cannot be measured and raises DistanceMeasurementException rather than
        // giving a number.
        assertThrows(DistanceMeasurementException.class, () -> distance.computeDistance(martha, missing));
    }

    @Test
    void measureNodeGivesJaroWinklerPort() throws Exception {
        PortObjectSpec[] specs = {table("name").getDataTableSpec()};
        DistanceMeasurePortSpec spec = (DistanceMeasurePortSpec)
                model("JaroWinklerDistance", Map.of("columns", "name")).hostConfigure(specs)[0];
        assertEquals(JaroWinklerDistanceFactory.ID, spec.getFactoryId());
        assertEquals(Set.of("name"), spec.getColumnNames());
    }

}
