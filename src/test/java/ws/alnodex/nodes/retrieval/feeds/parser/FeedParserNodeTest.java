package ws.alnodex.nodes.retrieval.feeds.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.xml.XMLValue;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.retrieval.feeds.FeedItem;
import ws.alnodex.retrieval.feeds.parser.RomeFeedParser;

class FeedParserNodeTest {

    static final String RSS = "<rss version='2.0'><channel><title>News</title><link>http://example.com/</link>"
            + "<description>d</description><item><title>First</title><link>http://example.com/1</link>"
            + "<description>One, the first</description><pubDate>Tue, 03 Mar 2020 10:00:00 GMT</pubDate></item>"
            + "<item><title>Second</title></item></channel></rss>";

    static final String ATOM = "<feed xmlns='http://www.w3.org/2005/Atom'><title>Blog</title><id>urn:b</id>"
            + "<updated>2021-01-02T03:04:05Z</updated><entry><title>Post</title><id>urn:p</id>"
            + "<link href='http://example.org/post'/><published>2021-01-01T00:00:00Z</published>"
            + "<updated>2021-01-02T03:04:05Z</updated><summary>Short</summary></entry></feed>";

    static String csv(String field) {
        return '"' + field.replace("\"", "\"\"") + '"';
    }

    @Test
    void parsesRssAndAtomDocumentsIntoItemsBehindTheLicenceCheck() throws Exception {
        BufferedDataTable in = table("id:Integer,feed:XML", "1," + csv(RSS), "2," + csv(ATOM));
        NodeModel model = model("FeedParser", Map.of());
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
        assertEquals("Guessing input column: feed", model.getWarningMessage());
        assertEquals(List.of("feedUrl", "title", "description", "published", "itemUrl"), List.of(spec.getColumnNames()));
        assertThrows(InvalidSettingsException.class, () -> run(model, in));

        List<FeedItem> items = new ArrayList<>();
        for (DataCell cell : column(in, "feed")) {
            items.addAll(new RomeFeedParser().getFeed(((XMLValue) cell).getDocument()).getItems());
        }
        assertEquals(List.of("First", "Second", "Post"), items.stream().map(FeedItem::getTitle).toList());
        assertEquals("One, the first", items.get(0).getSummary());
        assertEquals("http://example.com/1", items.get(0).getUrl());
        assertEquals(Instant.parse("2020-03-03T10:00:00Z"), items.get(0).getPublished().toInstant());
        assertEquals(null, items.get(1).getPublished());
        assertEquals("Short", items.get(2).getSummary());
        assertEquals("http://example.org/post", items.get(2).getUrl());
        assertEquals(Instant.parse("2021-01-01T00:00:00Z"), items.get(2).getPublished().toInstant());
    }
}
