/*
 * Builds the feed parser node's dialog: a single column picker on the first input that accepts
 * either HttpResultValue or XMLValue columns. createSettingsColumnName is shared with the model,
 * so both use the same key and the same null default.
 */
package ws.alnodex.nodes.retrieval.feeds.parser;

import org.knime.core.data.xml.XMLValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.retrieval.HttpResultValue;

public class FeedParserNodeDialog extends DefaultNodeSettingsPane {

    protected FeedParserNodeDialog() {
        // The suppression covers the generic varargs array of value classes passed to the picker.
        @SuppressWarnings("unchecked")
        DialogComponentColumnNameSelection columnSelection = new DialogComponentColumnNameSelection(
                createSettingsColumnName(), "Input", 0, HttpResultValue.class, XMLValue.class);
        addDialogComponent(columnSelection);
    }

    /**
     * Each call returns a new model, so the dialog and the node model each hold their own instance
     * of the same setting.
     */
    static SettingsModelString createSettingsColumnName() {
        return new SettingsModelString(FeedParserNodeModel.CFGKEY_HTTP_RESULT_COLUMN_NAME, null);
    }

}
