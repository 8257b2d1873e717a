/*
 * Tests three URL nodes on one shared three-row table: a missing cell, a full URL with mixed case,
 * a dot segment, a session id and a fragment, and a bare host. Each node is configured on the
 * table spec, then its column rearranger is run, and the appended column is compared as text with
 * "?" for missing cells.
 */
package ws.alnodex.nodes.helper.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

class UrlNodesTest {

    /**
     * The empty line gives a missing cell in the first row.
     */
    private static final BufferedDataTable URLS = table0("url", "", "https://www.Example.co.uk/a/./b?PHPSESSID=1&q=2#f", "shop.com");

    /**
     * A static field initializer cannot throw checked exceptions, so failures from table() are
     * rethrown unchecked.
     */
    private static BufferedDataTable table0(String... lines) {
        try {
            return table(lines);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> values(BufferedDataTable table, String column) {
        return column(table, column).stream().map(c -> c.isMissing() ? "?" : c.toString()).collect(Collectors.toList());
    }

    @Test
    void domainExtractorAppendsTheDomain() throws Exception {
        UrlDomainExtractorNodeModel model = model("UrlDomainExtractor",
                Map.of("includeProtocol", "false", "includeSubdomain", "false"));
        model.hostConfigure(new PortObjectSpec[] { URLS.getDataTableSpec() });
        BufferedDataTable out = rearrange(URLS, model.createColumnRearranger(URLS.getDataTableSpec()));
        // A missing URL gives a missing domain, and the bare host comes back unchanged.
        assertEquals(List.of("?", "example.co.uk", "shop.com"), values(out, "Extracted domain"));
    }

    @Test
    void normalizerAppendsTheCanonicalUrlWithoutSessionIds() throws Exception {
        UrlNormalizerNodeModel model = model("UrlNormalizer", Map.of());
        model.hostConfigure(new PortObjectSpec[] { URLS.getDataTableSpec() });
        BufferedDataTable out = rearrange(URLS, model.createColumnRearranger(URLS.getDataTableSpec()));
        assertEquals(List.of("?", "http://www.example.co.uk/a/b?q=2", "http://shop.com/"), values(out, "Normalized URL"));
    }

    @Test
    void extractorConfiguresOneUrlColumn() throws Exception {
        UrlExtractorNodeModel model = model("UrlExtractor", Map.of());
        // With no column saved, configure picks "url", warns about the guess, and appends one
        // output column.
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] { URLS.getDataTableSpec() })[0];
        assertEquals(List.of("url", "Extracted URL"), List.of(spec.getColumnNames()));
        assertEquals("Guessing input column: url", model.getWarningMessage());
    }
}
