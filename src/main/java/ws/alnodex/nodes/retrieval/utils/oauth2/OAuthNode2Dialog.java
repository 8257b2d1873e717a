/*
 * Builds the configuration dialog for the OAuth authorization node. Each widget is bound to a
 * settings model from an OAuthSettings2 instance, so the framework stores and restores values
 * under the same keys the node model reads. Credentials and column choices go on the first tab,
 * and a second tab picks which input columns become extra signed parameters.
 */
package ws.alnodex.nodes.retrieval.utils.oauth2;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnFilter2;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

import ws.alnodex.retrieval.OAuthParams;

/**
 * {@link org.knime.core.node.NodeDialogPane NodeDialogPane} for the
 * OAuth authorization node.
 * 
 */
class OAuthNode2Dialog extends DefaultNodeSettingsPane {

    private final OAuthSettings2 settings = new OAuthSettings2();

    OAuthNode2Dialog() {
        super();

        // The third argument marks the field compulsory, so the consumer key and secret cannot be
        // left empty; the two token fields below pass false and may stay blank.
        addDialogComponent(new DialogComponentString(settings.consumerKey, "Consumer key", true, 50));
        addDialogComponent(new DialogComponentString(settings.consumerSecret, "Consumer secret", true, 50));
        addDialogComponent(new DialogComponentString(settings.accessToken, "Token (optional)", false, 50));
        addDialogComponent(new DialogComponentString(settings.accessTokenSecret, "Token secret (optional)", false, 50));

        addDialogComponent(new DialogComponentColumnNameSelection(settings.urlColumn, "URL", 0,
                StringValue.class));
        // The column is not required and offers a none entry; with none chosen, the model finds no
        // column and signs as GET.
        addDialogComponent(new DialogComponentColumnNameSelection(settings.methodColumn,
                "HTTP method input (default: GET)", 0, false, true, StringValue.class));
        List<String> signatureMethods = Arrays.stream(OAuthParams.SignatureMethod.values()).map(m -> m.methodValue)
                .collect(Collectors.toList());
        addDialogComponent(new DialogComponentStringSelection(settings.signatureMethod, "Signature Method",
                signatureMethods));
        addDialogComponent(new DialogComponentString(settings.additionalAuthorizationParams, "Additional Authorization params (optional)", false, 50));

        createNewTab("Additional parameters");
        // Bound to a fresh model from createParamSetting rather than to the settings field, which
        // is still null here; both use the same config key.
        addDialogComponent(new DialogComponentColumnFilter2(OAuthSettings2.createParamSetting(), 0));

    }
}
