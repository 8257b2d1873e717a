/*
 * Builds the settings dialog: credential fields and URL and method column pickers on the first
 * tab, the extra parameter column filter on a second.
 */
package ws.alnodex.nodes.retrieval.utils.oauth;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnFilter2;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

/**
 * <p>
 * Dialog for the OAuth node.
 * </p>
 * 
 * 
 */
@Deprecated
class OAuthNodeDialog extends DefaultNodeSettingsPane {

    private final OAuthSettings settings = new OAuthSettings();

    OAuthNodeDialog() {
        // Key and secret disallow empty input; the token fields may stay empty.
        addDialogComponent(new DialogComponentString(settings.consumerKey, "Consumer key", true, 50));
        addDialogComponent(new DialogComponentString(settings.consumerSecret, "Consumer secret", true, 50));
        addDialogComponent(new DialogComponentString(settings.accessToken, "Token (optional)", false, 50));
        addDialogComponent(new DialogComponentString(settings.accessTokenSecret, "Token secret (optional)", false, 50));

        addDialogComponent(new DialogComponentColumnNameSelection(settings.urlColumn, "URL", 0, StringValue.class));
        // Optional, with a none entry; when no column matches, the model signs with GET.
        addDialogComponent(new DialogComponentColumnNameSelection(settings.methodColumn,
                "HTTP method input (default: GET)", 0, false, true, StringValue.class));

        createNewTab("Additional parameters");
        // A fresh filter model under the same config key, since the settings field stays null
        // here.
        addDialogComponent(new DialogComponentColumnFilter2(OAuthSettings.createParamSetting(), 0));
    }

}
