package ws.alnodex.nodes.classification.featureselection;

import org.knime.core.data.NominalValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * The node dialog of the node which calculates the information gain for a feature.
 * 
 */
public class InformationGainCalculatorNodeDialog extends DefaultNodeSettingsPane {

	/**
	 * Create a new dialog pane with the class column selection.
	 */
	protected InformationGainCalculatorNodeDialog() {
		super();
		// Only nominal columns are offered, which matches the NominalValue cast the model applies
		// to the class cell.
		addDialogComponent(new DialogComponentColumnNameSelection(createSettingsClassColumn(), "Class input", 0,
				NominalValue.class));
	}

	/** Creates the column name settings model. **/
	static SettingsModelString createSettingsClassColumn() {
		// Shared by the dialog and the model so both use the same key; the default value is null.
		return new SettingsModelString(InformationGainCalculatorNodeModel.CFGKEY_CLASS_COLUMN_NAME, null);
	}
}
