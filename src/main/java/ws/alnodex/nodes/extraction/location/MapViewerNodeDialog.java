/*
 * Dialog with two column choosers on the first input port: a required coordinate column limited to
 * GeoCoordinateValue and an optional label column limited to string columns. Both settings models
 * use MapViewerNodeModel's keys, so the selections are stored under the names that model uses.
 */
package ws.alnodex.nodes.extraction.location;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Dialog for selecting the coordinate and label columns of the map viewer node.
 */
@Deprecated
public class MapViewerNodeDialog extends DefaultNodeSettingsPane {

    protected MapViewerNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsCoordinatesColumn(), "Coordinates", 0,
                GeoCoordinateValue.class));
        // The false and true arguments make the label column not required and add a none entry, so
        // the map can be drawn without labels.
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsLabelColumn(), "Label", 0, false, true,
                StringValue.class));
    }

    static SettingsModelString createSettingsCoordinatesColumn() {
        // The null default leaves the column unset until the user picks one.
        return new SettingsModelString(MapViewerNodeModel.CFGKEY_INPUT_COORDINATE_NAME, null);
    }

    static SettingsModelString createSettingsLabelColumn() {
        return new SettingsModelString(MapViewerNodeModel.CFGKEY_INPUT_LABEL, null);
    }

}
