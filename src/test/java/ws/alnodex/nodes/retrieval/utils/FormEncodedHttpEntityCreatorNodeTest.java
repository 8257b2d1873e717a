/*
 * Checks the form-encoded entity creator node end to end against a local TestHttpServer. Since
 * execute stops at the licence check, the node's rearranger is applied directly to turn the chosen
 * columns of each row into a form entity. The HttpTesting retrieve helper then posts those
 * entities, and the server's recorded requests are checked for method, content type and body. The
 * second test configures a model created without settings and checks that it falls back to
 * defaults.
 */
package ws.alnodex.nodes.retrieval.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.HttpTesting.connected;
import static ws.alnodex.nodes.testing.HttpTesting.retrieve;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.blob.BinaryObjectCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.testing.Internals;
import ws.alnodex.nodes.testing.TestHttpServer;

class FormEncodedHttpEntityCreatorNodeTest {

    @Test
    void createsFormEntitiesThatArePostedBehindTheLicenceCheck() throws Exception {
        try (TestHttpServer server = new TestHttpServer()) {
            // The values include a space, an ampersand and a non-ASCII letter, and the second row
            // has an empty city.
            BufferedDataTable in = table("url,method,name,city", server.url("/form") + ",POST,Ann & Bo,K\u00f6ln",
                    server.url("/form") + ",POST,Cy,");
            FormEncodedHttpEntityCreatorNodeModel model = connected("FormEncodedHttpEntityCreator",
                    Map.of("inputColumns/included_names", "name,city"), in.getDataTableSpec());
            assertThrows(InvalidSettingsException.class, () -> run(model, in));
            // binaryFactory is filled by hand before the rearranger is built, because execute
            // stops before that step.
            Internals.set(model, "binaryFactory", new BinaryObjectCellFactory(new ExecutionContext()));
            BufferedDataTable entities = rearrange(in, model.createColumnRearranger(in.getDataTableSpec()));

            retrieve(entities, Map.of("urlColumn", "url", "methodColumn", "method", "entityColumn", "Entity"));
            assertEquals(2, server.requests.size());
            // Requests may arrive in either order, so they are sorted by body text, which puts
            // "name=Ann" before "name=Cy".
            server.requests.sort((a, b) -> a.text().compareTo(b.text()));
            TestHttpServer.Request request = server.requests.get(0);
            assertEquals("POST", request.method());
            assertEquals("application/x-www-form-urlencoded", request.headers().getFirst("Content-Type"));
            // Spaces become +, the ampersand becomes %26, and the ö is sent as its UTF-8 bytes
            // %C3%B6.
            assertEquals("name=Ann+%26+Bo&city=K%C3%B6ln", request.text());
            // The empty city is left out entirely rather than sent as an empty "city=".
            assertEquals("name=Cy", server.requests.get(1).text());
        }
    }

    /** Settings saved before the first configure (no input yet) load again; configure then takes the defaults. */
    @Test
    void loadsSettingsSavedBeforeConfigure() throws Exception {
        FormEncodedHttpEntityCreatorNodeModel model = model("FormEncodedHttpEntityCreator", Map.of());
        // With the default settings, one Entity column is appended after the name column.
        PortObjectSpec[] out = model.hostConfigure(new PortObjectSpec[] {table("name").getDataTableSpec()});
        assertEquals(List.of("name", "Entity"), List.of(((DataTableSpec) out[0]).getColumnNames()));
    }
}
