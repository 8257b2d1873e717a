/*
 * Builds the node's dialog with one column selector on input port 0 that offers only columns
 * holding XMLValue data.
 */
package ws.alnodex.nodes.preprocessing.scraping.htmltotext;

import org.knime.core.data.xml.XMLValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

public class HtmlNodeToTextNodeDialog extends DefaultNodeSettingsPane {

    protected HtmlNodeToTextNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsInputColumn(), //
                "Input", 0, XMLValue.class));
    }

    /**
     * The dialog and the model both call this, so they use the same key; the default is null,
     * which leaves the column unset until it is chosen or guessed in configure.
     */
    static SettingsModelString createSettingsInputColumn() {
        return new SettingsModelString(HtmlNodeToTextNodeModel.CFGKEY_INPUT_COLUMN_NAME, null);
    }

}
