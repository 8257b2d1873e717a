/*
 * Builds the settings dialog for the feed discovery node: a single column picker on the first
 * input table, limited to XML columns and bound to the same settings key the model reads.
 */
package ws.alnodex.nodes.retrieval.feeds.discovery;

import org.knime.core.data.xml.XMLValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

public class FeedDiscoveryNodeDialog extends DefaultNodeSettingsPane {
    protected FeedDiscoveryNodeDialog() {
        // The setting starts as null, so the picker shows whatever name the model has saved,
        // including a name guessed during configure.
        DialogComponentColumnNameSelection columnSelection = new DialogComponentColumnNameSelection(
                new SettingsModelString(FeedDiscoveryNodeModel.CFGKEY_DOCUMENT_COLUMN_NAME, null),
                "Input Document", 0, XMLValue.class);
        addDialogComponent(columnSelection);
    }
}
