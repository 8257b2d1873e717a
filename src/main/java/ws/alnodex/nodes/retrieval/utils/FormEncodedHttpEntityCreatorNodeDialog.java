/*
 * Builds the dialog for the form-encoded entity node: one column filter over the first input
 * table's string-compatible columns. Its static factory method also builds the settings model that
 * the node model uses, so both store the selection under the same key.
 */
package ws.alnodex.nodes.retrieval.utils;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnFilter2;
import org.knime.core.node.defaultnodesettings.SettingsModelColumnFilter2;

/**
 * <p>Dialog for the {@link FormEncodedHttpEntityCreatorNodeModel}.</p>
 */
public class FormEncodedHttpEntityCreatorNodeDialog extends DefaultNodeSettingsPane {

	protected FormEncodedHttpEntityCreatorNodeDialog() {
		addDialogComponent(new DialogComponentColumnFilter2(createSettingsModelColumnSelection(), 0));
	}

	/**
	 * Each call returns a new, unloaded model; the node model calls this whenever it has no filter
	 * of its own yet.
	 */
	static SettingsModelColumnFilter2 createSettingsModelColumnSelection() {
		return new SettingsModelColumnFilter2(FormEncodedHttpEntityCreatorNodeModel.CFGKEY_COLUMN_SELECTION,
				StringValue.class);
	}
}
