/*
 * Checks that the feed discovery node, configured with default settings on a one-row XML table,
 * declares only its three feed columns and none of the input columns, and that execute then fails
 * with InvalidSettingsException at the licence check.
 */
package ws.alnodex.nodes.retrieval.feeds.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;

class FeedDiscoveryNodeTest {

    @Test
    void configuresTheFeedColumnsBehindTheLicenceCheck() throws Exception {
        // The type suffix after the colon gives the page column the XML type the node looks for.
        BufferedDataTable in = table("page:XML", "<html/>");
        NodeModel model = model("FeedDiscovery", Map.of());
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
        assertEquals(List.of("feed url", "feed type", "feed title"), List.of(spec.getColumnNames()));
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
    }
}
