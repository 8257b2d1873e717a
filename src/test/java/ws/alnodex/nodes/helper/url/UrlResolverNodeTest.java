/*
 * Tests the node that follows HTTP redirects to a final URL, using a local test server. Configure
 * succeeds, and execute is then refused for want of a licence. The column rearranger, called
 * directly, still resolves each row, giving missing cells for empty or unreachable URLs.
 */
package ws.alnodex.nodes.helper.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.testing.TestHttpServer;

class UrlResolverNodeTest {

    @Test
    void resolvesRedirectsToTheFinalUrlBehindTheLicenceCheck() throws Exception {
        // The server is closed when the block ends, even if an assertion fails.
        try (TestHttpServer server = new TestHttpServer()) {
            // The rows are a chain of three redirects, a plain page, an empty cell, and an address
            // on port 1 where nothing answers.
            BufferedDataTable in = table("url", server.url("/redirect/3"), server.url("/page"), "", "http://127.0.0.1:1/");
            UrlResolverNodeModel model = model("UrlResolver", Map.of());
            model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()});
            // Execute is refused, but the rearranger below works without it.
            assertThrows(InvalidSettingsException.class, () -> run(model, in));
            List<DataCell> resolved = column(rearrange(in, model.createColumnRearranger(in.getDataTableSpec())), "Resolved URL");
            // Following the three redirects leads to the path at the end of the chain.
            assertEquals(server.url("/redirect/0"), resolved.get(0).toString());
            assertEquals(server.url("/page"), resolved.get(1).toString());
            assertTrue(resolved.get(2).isMissing());
            // A connection failure gives a missing cell rather than failing the row.
            assertTrue(resolved.get(3).isMissing());
        }
    }
}
