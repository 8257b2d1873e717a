/*
 * Checks configure and the licence gate of the feed parser node when no settings are given. With
 * no input column chosen, configure picks the XML column over the Integer one and warns about the
 * guess. It declares only item columns, dropping the inputs, and execute then fails with
 * InvalidSettingsException.
 */
package ws.alnodex.nodes.retrieval.feeds.parser;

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

class FeedParserNodeTest {

    @Test
    void configuresTheItemColumnsBehindTheLicenceCheck() throws Exception {
        BufferedDataTable in = table("id:Integer,feed:XML", "1,<rss/>");
        NodeModel model = model("FeedParser", Map.of());
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
        // The id column is Integer, which leaves feed as the only column the guess can take.
        assertEquals("Guessing input column: feed", model.getWarningMessage());
        assertEquals(List.of("feedUrl", "title", "description", "published", "itemUrl"), List.of(spec.getColumnNames()));
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
    }
}
