/*
 * Builds the information gain node through the NodeTesting helpers, from a settings map and a
 * small table given as a header and comma-separated rows. It then checks how configure and run
 * react to the class column setting.
 */
package ws.alnodex.nodes.classification.featureselection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

class InformationGainCalculatorNodeTest {

    /** The class column setting (one the input lacks is refused), the open output spec, and the licence check before the ranking. */
    @Test
    void takesTheClassColumnAndStopsAtTheLicenceCheck() throws Exception {
        InformationGainCalculatorNodeModel model = model("InformationGainCalculator", Map.of("classColumn", "play"));
        // A header plus two rows; the class column play holds yes and no, and temperature is
        // declared Double by its suffix.
        BufferedDataTable in = table("outlook,temperature:Double,play", "sunny,25,yes", "rain,5,no");
        assertArrayEquals(new PortObjectSpec[1], model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()}));
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
        // Configure checks the class column against the input spec, so naming a column the table
        // lacks fails there, before any execute.
        InformationGainCalculatorNodeModel absent = model("InformationGainCalculator", Map.of("classColumn", "class"));
        assertThrows(InvalidSettingsException.class, () -> absent.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()}));
    }

}
