/*
 * Builds the node's settings dialog from two components bound to its own settings object: a picker
 * offering only string columns of the table at the model's table port, and a text field for the
 * output column prefix.
 */
package ws.alnodex.nodes.extraction.location.scope;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

class ScopeDetectorNodeDialog extends DefaultNodeSettingsPane {
	
	/**
	 * A separate instance from the model's; the two share values only through the settings saved
	 * under the same config keys.
	 */
	private final ScopeDetectorNodeSettings nodeSettings = new ScopeDetectorNodeSettings();

	protected ScopeDetectorNodeDialog() {
		addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "Input", ScopeDetectorNodeModel.INPORT_TABLE, StringValue.class));
		addDialogComponent(new DialogComponentString(nodeSettings.outputColumnPrefix, "Output Column Prefix"));
	}
	
}
