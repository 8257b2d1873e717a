package ws.alnodex.nodes.extraction.location;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Dialog of the geocoder nodes: the column holding the addresses.
 */
public class GeocoderNodeDialog extends DefaultNodeSettingsPane {

    GeocoderNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsInputColumn(), "Address column", 0,
                StringValue.class));
    }

    /**
     * @return The settings model of the address column, shared by dialog and model; unset, so
     *         configure guesses a column.
     */
    static SettingsModelString createSettingsInputColumn() {
        return new SettingsModelString(GeocoderNodeModel.CFGKEY_INPUT_COLUMN_NAME, null);
    }

}
