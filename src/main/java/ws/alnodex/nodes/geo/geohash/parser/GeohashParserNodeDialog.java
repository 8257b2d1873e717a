/*
 * Builds the node's settings dialog from standard components: a picker limited to string columns
 * of the first input, a checkbox for dropping that column, and a text field for the output column
 * name. Each component edits one model of the dialog's own settings instance.
 */
package ws.alnodex.nodes.geo.geohash.parser;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

class GeohashParserNodeDialog extends DefaultNodeSettingsPane {

    private final GeohashParserSettings nodeSettings = new GeohashParserSettings();

    GeohashParserNodeDialog() {
        addDialogComponent(
                new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "Input", 0, StringValue.class));
        addDialogComponent(new DialogComponentBoolean(nodeSettings.dropInputColumn, "Drop input column"));
        addDialogComponent(new DialogComponentString(nodeSettings.parsedColumn, "Output column name", false, 15));
    }
}
