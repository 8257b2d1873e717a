/*
 * Dialog with one selector limited to string columns and labeled "Input". It is bound to a
 * settings model stored under "urlColumn" with a null default. The static factory lets other code
 * create a model with the same key and default.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <p>
 * Dialog for URL normalizer.
 * </p>
 */
public class UrlNormalizerNodeDialog extends DefaultNodeSettingsPane {

    protected UrlNormalizerNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsUrlColumnName(), "Input", 0,
                StringValue.class));
    }

    static SettingsModelString createSettingsUrlColumnName() {
        // Null means no column has been chosen yet.
        return new SettingsModelString("urlColumn", null);
    }

}
