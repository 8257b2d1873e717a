package ws.alnodex.nodes.extraction.location.coordinate.parser;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

/**
 * <p>The configuration dialog for the {@link CoordinateParserNodeModel}. The user can choose the input column, whether
 * to drop it, and the name of the parsed column.</p>
 */
class CoordinateParserNodeDialog extends DefaultNodeSettingsPane {

    /** The node settings. */
    private final CoordinateParserSettings nodeSettings = new CoordinateParserSettings();

    /**
     * Create a new dialog pane, added with the {@link DialogComponent}'s.
     */
    CoordinateParserNodeDialog() {
        // Only string-compatible columns are offered, because the model casts the chosen cell to
        // StringValue before parsing.
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "Input", 0,
                StringValue.class));
        addDialogComponent(new DialogComponentBoolean(nodeSettings.dropInputColumn, "Drop input column"));
        // The name is not compulsory; an empty name makes the model derive one from the input
        // column name.
        addDialogComponent(new DialogComponentString(nodeSettings.parsedColumn, "Parsed column name", false, 15));
    }
}
