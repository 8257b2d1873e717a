/*
 * Tests the second OAuth node, which reads a URL and a method from each row and writes an
 * Authorization column. With PLAINTEXT signing, the signature is the consumer secret and the token
 * secret joined by an encoded ampersand, so it can be matched exactly. A row with empty URL and
 * method gives a missing cell. Configuring without a consumer secret fails with a fixed message.
 */
package ws.alnodex.nodes.retrieval.utils.oauth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.HttpTesting.connected;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;

class OAuthNode2Test {

    @Test
    void createsAuthorizationHeadersBehindTheLicenceCheck() throws Exception {
        // The first row has a mixed-case host and a lower-case method; the second row is empty in
        // every column, for the missing-cell case.
        BufferedDataTable in = table("url,method,q", "https://Example.com/api?a=1,post,x", ",,");
        OAuthNode2Model model = connected("OAuthNode2Factory", Map.of("consumerKey", "key", "consumerSecret", "secret",
                "accessToken", "tok", "accessTokenSecret", "ts", "urlColumn", "url", "methodColumn", "method",
                "signatureMethod", "PLAINTEXT", "paramColumns/included_names", "q"), in.getDataTableSpec());
        // The full run is refused, so the rows go through the model's rearranger directly.
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
        List<DataCell> cells = column(rearrange(in, model.createColumnRearranger(in.getDataTableSpec())), "Authorization");
        String authorization = cells.get(0).toString();
        // secret%26ts is "secret&ts" percent-encoded; nonce and timestamp vary, so they are
        // matched by pattern.
        assertTrue(authorization.matches("OAuth oauth_consumer_key=\"key\", oauth_nonce=\"\\w+\", oauth_signature=\"secret%26ts\", "
                + "oauth_signature_method=\"PLAINTEXT\", oauth_timestamp=\"\\d+\", oauth_token=\"tok\", oauth_version=\"1.0\""),
                authorization);
        assertTrue(cells.get(1).isMissing());
    }

    @Test
    void needsConsumerKeyAndSecret() throws Exception {
        BufferedDataTable in = table("url", "https://example.com/");
        // Only the key is set. connected swallows the first configure's exception but not the
        // second's, which is the one caught here.
        Exception e = assertThrows(InvalidSettingsException.class, () -> connected("OAuthNode2Factory", Map.of("consumerKey", "key"),
                in.getDataTableSpec()));
        assertEquals("Please specify a consumer secret.", e.getMessage());
    }
}
