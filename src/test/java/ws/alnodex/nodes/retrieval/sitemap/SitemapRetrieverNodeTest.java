package ws.alnodex.nodes.retrieval.sitemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.KnimeProgressAdapter;
import ws.alnodex.retrieval.analysis.Sitemap;
import ws.alnodex.retrieval.analysis.SitemapRetriever;
import ws.alnodex.retrieval.analysis.SitemapSite;

class SitemapRetrieverNodeTest {

    /** robots.txt, then the index it names, then the gzipped sitemap, as execute retrieves it after the check. */
    @Test
    void retrievesAnIndexOfGzippedSitemapsBehindTheLicenceCheck() throws Exception {
        try (SitemapSite site = new SitemapSite()) {
            BufferedDataTable in = table("id:Integer,page", "1," + site.url("/"));
            NodeModel model = model("SitemapRetriever", Map.of());
            DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
            assertEquals("Guessing input column: page", model.getWarningMessage());
            assertEquals(List.of("id", "page", "page: loc", "page: lastmod", "page: priority"), List.of(spec.getColumnNames()));
            assertThrows(InvalidSettingsException.class, () -> run(model, in));

            String index = new SitemapRetriever().findSitemaps(site.url("/")).get(0);
            Sitemap sitemap = new SitemapRetriever().getSitemap(index, SitemapRetriever.ALL, true,
                    new KnimeProgressAdapter(new ExecutionContext()));
            List<Sitemap.Entry> urls = sitemap.getUrlSet();
            assertEquals(List.of(site.url("/one"), site.url("/two")), urls.stream().map(Sitemap.Entry::getLocation).toList());
            assertEquals(0.8, urls.get(0).getPriority());
            assertNull(urls.get(1).getPriority());
            assertEquals(Instant.parse("2020-03-04T09:15:00Z"), urls.get(1).getLastModified().toInstant());
        }
    }
}
