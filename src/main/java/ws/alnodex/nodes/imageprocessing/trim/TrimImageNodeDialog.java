/*
 * Shows a column selector limited to PNG image columns and a "Remove input column" checkbox. Both
 * are bound to the models of a private TrimImageNodeSettings instance, whose keys match those the
 * node model reads.
 */
package ws.alnodex.nodes.imageprocessing.trim;

import org.knime.core.data.image.png.PNGImageValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;

/**
 * Dialog for the image trimming node.
 */
class TrimImageNodeDialog extends DefaultNodeSettingsPane {

    private final TrimImageNodeSettings nodeSettings = new TrimImageNodeSettings();

    protected TrimImageNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.settingInputColumnName, "Input", 0, PNGImageValue.class));
        addDialogComponent(new DialogComponentBoolean(nodeSettings.settingRemoveInputColumn, "Remove input column"));

    }

}
