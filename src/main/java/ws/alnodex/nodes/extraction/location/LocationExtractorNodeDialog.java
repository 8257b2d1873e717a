/*
 * Dialog with a single column chooser on the first input port, limited to string columns. Its
 * settings model uses LocationExtractorNodeModel's key, so the chosen name ends up in the model's
 * settings.
 */
package ws.alnodex.nodes.extraction.location;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Dialog for selecting the text input column of the location extractor node.
 */
@Deprecated
public class LocationExtractorNodeDialog extends DefaultNodeSettingsPane {

    protected LocationExtractorNodeDialog() {
        // Port index 0 with a StringValue filter offers only the string columns of the first input
        // table.
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsInputColumn(), "Input", 0,
                StringValue.class));
    }

    static SettingsModelString createSettingsInputColumn() {
        // The null default leaves the column unset until the user picks one or the model's
        // configure guesses one.
        return new SettingsModelString(LocationExtractorNodeModel.CFGKEY_INPUT_COLUMN_NAME, null);
    }

}
