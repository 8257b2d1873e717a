/*
 * Dialog with one selector limited to string columns for the text to scan. It is backed by the
 * "textColumn" model, which the node model also creates through the same static factory.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <p>
 * Dialog for the node model.
 * </p>
 */
public class UrlExtractorNodeDialog extends DefaultNodeSettingsPane {

    protected UrlExtractorNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsTextColumnName(), "Text input", 0,
                StringValue.class));
    }

    static SettingsModelString createSettingsTextColumnName() {
        // The null default means no column is chosen yet; the model's configure then substitutes a
        // guessed string column.
        return new SettingsModelString("textColumn", null);
    }

}
