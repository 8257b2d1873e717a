/*
 * Tests that the HTML-to-text node appends the readable text of each XML document, with a missing
 * input giving a missing output.
 */
package ws.alnodex.nodes.preprocessing.scraping.htmltotext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

class HtmlNodeToTextNodeTest {

    @Test
    void appendsTheReadableTextOfEachDocument() throws Exception {
        HtmlNodeToTextNodeModel model = model("HtmlNodeToText", Map.of());
        // The first row is missing. The second is a quoted XHTML document with two paragraphs and
        // inline markup.
        BufferedDataTable in = table("html:XML", "", "\"<html><body><p>Hello <i>you</i></p><p>Bye</p></body></html>\"");
        model.hostConfigure(new PortObjectSpec[] { in.getDataTableSpec() });
        BufferedDataTable out = rearrange(in, model.createColumnRearranger(in.getDataTableSpec()));
        // The output column is named after the input column followed by ": Readable Text".
        List<DataCell> text = column(out, "html: Readable Text");
        assertEquals(true, text.get(0).isMissing());
        // Inline tags are flattened into their text, and each paragraph ends up on its own line.
        assertEquals("Hello you\nBye", text.get(1).toString());
    }
}
