package ws.alnodex.nodes.retrieval.feeds.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.xml.XMLValue;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.retrieval.feeds.discovery.DiscoveredFeed;
import ws.alnodex.retrieval.feeds.discovery.FeedDiscovery;

class FeedDiscoveryNodeTest {

    @Test
    void discoversTheFeedsOfAPageBehindTheLicenceCheck() throws Exception {
        String page = "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>p</title>"
                + "<link rel='alternate' type='application/rss+xml' title='Posts' href='http://example.com/rss'/>"
                + "<link rel='alternate' type='application/atom+xml' href='http://example.com/atom'/>"
                + "<link rel='stylesheet' type='text/css' href='s.css'/></head><body/></html>";
        BufferedDataTable in = table("page:XML", '"' + page + '"');
        NodeModel model = model("FeedDiscovery", Map.of());
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
        assertEquals(List.of("feed url", "feed type", "feed title"), List.of(spec.getColumnNames()));
        assertThrows(InvalidSettingsException.class, () -> run(model, in));

        List<DiscoveredFeed> feeds = FeedDiscovery.discoverFeeds(((XMLValue) column(in, "page").get(0)).getDocument());
        assertEquals(List.of("RSS http://example.com/rss Posts", "ATOM http://example.com/atom null"),
                feeds.stream().map(f -> f.getFeedType() + " " + f.getFeedLink() + " " + f.getFeedTitle()).toList());
    }
}
