/*
 * Checks that HtmlHelper.documentToReadableText drops head, script and noscript content, squeezes
 * whitespace runs, puts block elements and br on lines of their own, and joins table cells with a
 * tab.
 */
package ws.alnodex.helper.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.knime.core.data.xml.XMLCell;
import org.knime.core.data.xml.XMLCellFactory;

class HtmlHelperTest {

    @Test
    void readableTextOfAPage() throws Exception {
        String page = "<html xmlns='http://www.w3.org/1999/xhtml'><head><title>Page</title><style>p { x: y }</style></head>"
                + "<body><script>var a = 1;</script><h1>Big   news</h1><div>Intro with <b>bold</b> and\n <a href='#'>a link</a>."
                + "<p>Para<br/>graph</p></div><ul><li>one</li><li>two</li></ul>"
                + "<table><tr><th>k</th><td>v</td></tr></table><noscript>off</noscript></body></html>";
        // Inline b and a stay on their line, "Big   news" keeps one space, and the newline before
        // the link becomes a space.
        assertEquals("Big news\nIntro with bold and a link.\nPara\ngraph\none\ntwo\nk\tv",
                HtmlHelper.documentToReadableText(((XMLCell) XMLCellFactory.create(page)).getDocument()));
    }
}
