/*
 * Checks the sitemap discovery node on a page of a local SitemapSite, which try-with-resources
 * closes at the end. Configure appends a single "url: sitemap" column after the input, and execute
 * fails at the licence check. Because execute stops there, SitemapRetriever is called directly to
 * show that the page URL leads to the site's /index.xml.
 */
package ws.alnodex.nodes.retrieval.sitemap.discovery;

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

import ws.alnodex.retrieval.analysis.SitemapRetriever;
import ws.alnodex.retrieval.analysis.SitemapSite;

class SitemapDiscoveryNodeTest {

    @Test
    void findsTheSitemapOfAPageBehindTheLicenceCheck() throws Exception {
        try (SitemapSite site = new SitemapSite()) {
            BufferedDataTable in = table("url", site.url("/a/page.html"));
            NodeModel model = model("SitemapDiscovery", Map.of("inputColumn", "url"));
            DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
            assertEquals(List.of("url", "url: sitemap"), List.of(spec.getColumnNames()));
            assertThrows(InvalidSettingsException.class, () -> run(model, in));
            // findSitemaps returns a list, here holding the one index URL of the site.
            assertEquals(List.of(site.url("/index.xml")), new SitemapRetriever().findSitemaps(site.url("/a/page.html")));
        }
    }
}
