package ws.alnodex.helper.html;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Helpers for HTML documents.
 */
public final class HtmlHelper {

    /** Elements whose content is not text a reader sees. */
    private static final Set<String> SKIPPED = Set.of("script", "style", "noscript", "template", "head");

    /** Elements that start and end a line of their own. */
    private static final Set<String> BLOCKS = Set.of("address", "article", "aside", "blockquote", "br", "dd",
            "div", "dl", "dt", "fieldset", "figcaption", "figure", "footer", "form", "h1", "h2", "h3", "h4", "h5",
            "h6", "header", "hr", "li", "main", "nav", "ol", "p", "pre", "section", "table", "tr", "ul",
            "caption", "body", "html");

    /** Table cells, separated by a tab within their row. */
    private static final Set<String> CELLS = Set.of("td", "th");

    private HtmlHelper() {
        // no instances
    }

    /**
     * @param document An HTML (XHTML) document.
     * @return The text a reader sees: scripts, styles and the head left out, white space within a
     *         line collapsed, one line per block element (paragraph, heading, list item, table row,
     *         line break, ...), table cells separated by tabs, no empty lines.
     */
    public static String documentToReadableText(Document document) {
        StringBuilder text = new StringBuilder();
        appendText(document.getDocumentElement(), text);
        return Arrays.stream(text.toString().split("\n"))
                .map(line -> line.replaceAll("[ \\u00a0]+", " ").replaceAll(" ?\t ?", "\t").strip())
                .filter(line -> !line.isEmpty())
                .collect(Collectors.joining("\n"));
    }

    private static void appendText(Node node, StringBuilder text) {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            text.append(node.getNodeValue().replaceAll("[\\r\\n\\t\\f ]+", " "));
            return;
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        String name = (node.getLocalName() != null ? node.getLocalName() : node.getNodeName())
                .toLowerCase(Locale.ROOT);
        if (SKIPPED.contains(name)) {
            return;
        }
        boolean block = BLOCKS.contains(name);
        if (block) {
            text.append('\n');
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            appendText(child, text);
        }
        if (block) {
            text.append('\n');
        } else if (CELLS.contains(name)) {
            text.append('\t');
        }
    }

}
