/*
 * Builds the geohash node's dialog from four standard components, each bound to a settings model
 * of its own GeohashCreatorSettings instance. The dialog and the node model share that settings
 * class, so both read and write the same keys and bounds.
 */
package ws.alnodex.nodes.geo.geohash.creator;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class GeohashCreatorNodeDialog extends DefaultNodeSettingsPane {

	private final GeohashCreatorSettings nodeSettings;

	GeohashCreatorNodeDialog() {
		this.nodeSettings = new GeohashCreatorSettings();
		// Port 0 is the single input; only columns whose type is compatible with
		// GeoCoordinateValue are offered.
		addDialogComponent(new DialogComponentColumnNameSelection(
				nodeSettings.inputColumn, "Input", 0, GeoCoordinateValue.class
		));
		addDialogComponent(new DialogComponentBoolean(nodeSettings.dropInputColumn, "Drop input column"));
		// The spinner steps by 1 and is limited by the bounded model's range of 1 to 50.
		addDialogComponent(new DialogComponentNumber(nodeSettings.hashLength, "Hash length", 1));
		addDialogComponent(new DialogComponentString(nodeSettings.outputColumn, "Output column name", false, 15));
	}
}
