/*
 * Builds the settings dialog for the decoding node: an input selector, a drop flag and an optional
 * output column name. Unlike the encoding dialog, it adds no check on save.
 */
package ws.alnodex.nodes.geo.openlocationcode.parser;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

class OpenLocationCodeCreatorParserNodeDialog extends DefaultNodeSettingsPane {

    private final OpenLocationCodeCreatorParserSettings nodeSettings = new OpenLocationCodeCreatorParserSettings();

    OpenLocationCodeCreatorParserNodeDialog() {
        // Offering only StringValue columns is what lets the model cast each cell to a string.
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "Input", 0, StringValue.class));
        addDialogComponent(new DialogComponentBoolean(nodeSettings.dropInputColumn, "Drop input column"));
        addDialogComponent(new DialogComponentString(nodeSettings.parsedColumn, "Output column name", false, 15));
    }
}
