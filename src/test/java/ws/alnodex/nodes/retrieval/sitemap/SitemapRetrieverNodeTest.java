/*
 * Checks the sitemap retriever node when no settings are given. Configure picks page over the
 * Integer id column and warns about that guess. It then appends loc, lastmod and priority columns,
 * prefixed with the input column name, after the inputs, while execute fails with
 * InvalidSettingsException at the licence check.
 */
package ws.alnodex.nodes.retrieval.sitemap;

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

class SitemapRetrieverNodeTest {

    @Test
    void configuresTheSitemapColumnsBehindTheLicenceCheck() throws Exception {
        // Only the column types matter to configure, and the licence check stops execute before
        // anything is fetched.
        BufferedDataTable in = table("id:Integer,page", "1,http://127.0.0.1:1/");
        NodeModel model = model("SitemapRetriever", Map.of());
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
        assertEquals("Guessing input column: page", model.getWarningMessage());
        assertEquals(List.of("id", "page", "page: loc", "page: lastmod", "page: priority"), List.of(spec.getColumnNames()));
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
    }
}
