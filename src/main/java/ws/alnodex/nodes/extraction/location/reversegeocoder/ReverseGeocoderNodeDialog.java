package ws.alnodex.nodes.extraction.location.reversegeocoder;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

/**
 * <p>The configuration dialog for the {@link ReverseGeocoderNodeModel}. In this dialog, the user can choose the column
 * which holds the geo coordinates.</p>
 */
@Deprecated
class ReverseGeocoderNodeDialog extends DefaultNodeSettingsPane {

    protected ReverseGeocoderNodeDialog() {
        // Only columns holding geo coordinate values are offered for selection.
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsInputColumn(), "Input", 0,
                GeoCoordinateValue.class));
    }

    /**
     * Creates the settings model for the input column setting.
     */
    static SettingsModelString createSettingsInputColumn() {
        // Shared by dialog and model so both use the same key and null default; an unset value
        // lets configure guess a column.
        return new SettingsModelString(ReverseGeocoderNodeModel.CFGKEY_INPUT_COLUMN_NAME, null);
    }

}
