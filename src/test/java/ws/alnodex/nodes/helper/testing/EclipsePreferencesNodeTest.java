/*
 * Checks that the preferences node has no ports to configure and that, without a licence, execute
 * throws before writing anything to the plugin's preference store.
 */
package ws.alnodex.nodes.helper.testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.AlnodexPluginActivator;

class EclipsePreferencesNodeTest {

    @Test
    void configuresWithoutPortsAndWritesNothingWithoutALicence() throws Exception {
        EclipsePreferencesNodeModel model = model("EclipsePreferences",
                Map.of("settingKeys", "alnodex.test.key", "settingValues", "set"));
        // The node has no input or output ports, so configure takes and returns empty arrays.
        assertEquals(0, model.hostConfigure(new PortObjectSpec[0]).length);
        assertThrows(InvalidSettingsException.class, () -> model.hostExecute(new PortObject[0], new ExecutionContext()));
        // The key still reads as empty after the failed execute, which shows the value "set" was
        // never stored.
        assertEquals("", AlnodexPluginActivator.getDefault().getPreferenceStore().getString("alnodex.test.key"));
    }
}
