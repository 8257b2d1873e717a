/*
 * Builds the configuration dialog of the reverse location lookup node, binding each component to a
 * settings model of the dialog's own ReverseLocationLookup2NodeSettings instance so the dialog and
 * the node model share config keys.
 */
package ws.alnodex.nodes.extraction.location2.reverse;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class ReverseLocationLookup2NodeDialog extends DefaultNodeSettingsPane {

    private final ReverseLocationLookup2NodeSettings nodeSettings = new ReverseLocationLookup2NodeSettings();

    protected ReverseLocationLookup2NodeDialog() {
        // Only columns of the table port that are compatible with GeoCoordinateValue are offered.
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.settingCoordinateInputColumn, "Coordinate", ReverseLocationLookup2NodeModel.INPORT_TABLE, GeoCoordinateValue.class));
        addDialogComponent(new DialogComponentStringSelection(nodeSettings.outputMapping, "Output", ReverseLocationLookup2NodeModel.MappingStrategy.getLabels()));
        addDialogComponent(new DialogComponentString(nodeSettings.outputColumnPrefix, "Output Column Prefix"));
        // The radius steps by 0.1 within the model's bounds of 0 to 100, and the result count
        // below steps by 1 within 1 to 1000; the last argument of each sets the field width.
        addDialogComponent(new DialogComponentNumber(nodeSettings.settingSearchRadius, "Radius (kilometers)", 0.1, 3));
        addDialogComponent(new DialogComponentNumber(nodeSettings.settingNumResults, "Num. results", 1, 4));
    }
}
