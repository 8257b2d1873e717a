/*
 * Builds a dialog with a selector limited to string columns for the URLs, plus two checkboxes for
 * keeping the protocol and the subdomain. The static factories create the settings models. The
 * node model calls the same factories, so the dialog and the model share the keys "inputColumn",
 * "includeProtocol" and "includeSubdomain" and their defaults.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <p>
 * Dialog for the URL domain extractor node.
 * </p>
 */
public class UrlDomainExtractorNodeDialog extends DefaultNodeSettingsPane {

    protected UrlDomainExtractorNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsInputColumn(), "URL input", 0,
                StringValue.class));
        addDialogComponent(new DialogComponentBoolean(createSettingsIncludeProtocol(), "Include protocol"));
        addDialogComponent(new DialogComponentBoolean(createSettingsIncludeSubdomain(), "Include subdomain"));
    }

    static SettingsModelString createSettingsInputColumn() {
        // The default is null, meaning no column is chosen yet; the model's configure then picks a
        // guessed column.
        return new SettingsModelString("inputColumn", null);
    }

    static SettingsModelBoolean createSettingsIncludeProtocol() {
        // Defaults to true, so the protocol is kept unless the user clears the box.
        return new SettingsModelBoolean("includeProtocol", true);
    }

    static SettingsModelBoolean createSettingsIncludeSubdomain() {
        // Defaults to true, so subdomains are kept unless the user clears the box.
        return new SettingsModelBoolean("includeSubdomain", true);
    }

}
