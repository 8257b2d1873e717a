package ws.alnodex.nodes.testing;

import static ws.alnodex.nodes.testing.Internals.call;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;

import java.util.Map;

import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;

import hostexample.Host;
import hostexample.Plugin;
import ws.alnodex.nodes.retrieval.ThreadSafeCookieStore;

/**
 * Helpers for the HTTP nodes' tests.
 */
public final class HttpTesting {

    private HttpTesting() {
    }

    /**
     * @return A new model of the registered node, configured on the specs as KNIME does when a node
     *         is connected (nodes with column filters create them then), with the settings loaded and
     *         configured again.
     */
    @SuppressWarnings("unchecked")
    public static <M extends NodeModel> M connected(String node, Map<String, String> settings, PortObjectSpec... specs)
            throws Exception {
        NodeModel model = Plugin.start().factory(node).createNodeModel();
        try {
            model.hostConfigure(specs);
        } catch (InvalidSettingsException e) {
            // settings missing yet; the configure below reports what is still wrong
        }
        Host.loadSettings(model, settings);
        model.hostConfigure(specs);
        return (M) model;
    }

    /**
     * Sends each row's request with the HTTP Retriever 2 node's cell factory, as its execute does
     * after the licence check.
     *
     * @return The table with the result column appended.
     */
    public static BufferedDataTable retrieve(BufferedDataTable table, Map<String, String> settings) throws Exception {
        NodeModel model = connected("HttpRetrieverNodeFactory2", settings, table.getDataTableSpec(), null);
        return rearrange(table, (ColumnRearranger) call(model, "createColumnRearranger", table.getDataTableSpec(),
                new ThreadSafeCookieStore()));
    }
}
