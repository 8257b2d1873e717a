package ws.alnodex.nodes.helper.url;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Lets the user pick the URL column from the string columns of the first input port.
 */
public class UrlResolverNodeDialog extends DefaultNodeSettingsPane {

    protected UrlResolverNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsUrlColumnName(), "Input", 0, StringValue.class));
    }

    /**
     * The key must match UrlResolverNodeModel.CFGKEY_URL_COLUMN so the dialog and the model read
     * the same stored value. Null means no column has been chosen yet.
     */
    static SettingsModelString createSettingsUrlColumnName() {
        return new SettingsModelString(UrlResolverNodeModel.CFGKEY_URL_COLUMN, null);
    }

}
