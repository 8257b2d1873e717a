/*
 * Tests the OAuth node model. Configure appends an Authorization column to the input spec, and a
 * full run is refused. The settings the model holds then produce a header signed with HMAC-SHA1. A
 * second case loads settings into a model that was never configured and checks that a later
 * configure still builds the output spec.
 */
package ws.alnodex.nodes.retrieval.utils.oauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.HttpTesting.connected;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.testing.Internals;
import ws.alnodex.retrieval.HttpMethod;
import ws.alnodex.retrieval.OAuthUtil;

class OAuthNodeTest {

    /** Execute signs with the settings' parameters after the licence check; they sign with HMAC-SHA1. */
    @Test
    void configuresAndSignsWithHmacSha1BehindTheLicenceCheck() throws Exception {
        BufferedDataTable in = table("link", "http://example.com/?a=1");
        // connected configures, loads the settings, then configures again, as happens when a node
        // is wired to its input.
        OAuthNodeModel model = connected("OAuthNodeFactory", Map.of("consumerKey", "key", "consumerSecret", "secret"),
                in.getDataTableSpec());
        PortObjectSpec[] out = model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()});
        // The input column is kept, and exactly one column, Authorization, is appended after it.
        assertEquals(List.of("link", "Authorization"), List.of(((DataTableSpec) out[0]).getColumnNames()));
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
        // Execute is refused, so oAuthSettings is read by reflection; signing with its params
        // shows what the node would send.
        OAuthSettings settings = (OAuthSettings) Internals.get(model, "oAuthSettings");
        String authorization = new OAuthUtil(settings.createOAuthParams()).createAuthorization(HttpMethod.GET,
                "http://example.com/", List.of());
        // Nonce, signature and timestamp differ per call, so only their shape is matched. The 28
        // or more characters fit a Base64 HMAC-SHA1 digest with percent escapes. The header itself
        // is the failure message.
        assertTrue(authorization.matches("OAuth oauth_consumer_key=\"key\", oauth_nonce=\"\\w+\", oauth_signature=\"[\\w%]{28,}\", "
                + "oauth_signature_method=\"HMAC-SHA1\", oauth_timestamp=\"\\d+\", oauth_version=\"1.0\""), authorization);
    }

    /** Settings saved before the first configure (no input yet) load again; configure then takes the defaults. */
    @Test
    void loadsSettingsSavedBeforeConfigure() throws Exception {
        OAuthNodeModel model = model("OAuthNodeFactory", Map.of("consumerKey", "key", "consumerSecret", "secret"));
        // The model first sees a spec here, columns link and q, after its settings were loaded
        // without one.
        PortObjectSpec[] out = model.hostConfigure(new PortObjectSpec[] {table("link,q").getDataTableSpec()});
        assertEquals(List.of("link", "q", "Authorization"), List.of(((DataTableSpec) out[0]).getColumnNames()));
    }
}
