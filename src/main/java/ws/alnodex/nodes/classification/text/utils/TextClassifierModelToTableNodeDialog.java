/*
 * Builds the model-to-table node's dialog with a single checkbox and supplies the boolean settings
 * factory that the node model shares, so both use the same key and a default of false, meaning
 * absolute counts.
 */
package ws.alnodex.nodes.classification.text.utils;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;

public class TextClassifierModelToTableNodeDialog extends DefaultNodeSettingsPane {

    protected TextClassifierModelToTableNodeDialog() {
        addDialogComponent(new DialogComponentBoolean(createSettingsRelativeCounts(), "Relative counts"));
    }
    
    static SettingsModelBoolean createSettingsRelativeCounts() {
        return new SettingsModelBoolean(TextClassifierModelToTableNodeModel.CFGKEY_RELATIVE_COUNTS, false);
    }
    
}
