/*
 * Connects the form-encoded entity model to its column-filter dialog.
 */
package ws.alnodex.nodes.retrieval.utils;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>A factory for a {@link FormEncodedHttpEntityCreatorNodeModel}.</p>
 */
public class FormEncodedHttpEntityCreatorNodeFactory extends DefaultNodeFactory<FormEncodedHttpEntityCreatorNodeModel> {

	/**
	 * A new model is created for each node instance.
	 */
	@Override
	public FormEncodedHttpEntityCreatorNodeModel createNodeModel() {
		return new FormEncodedHttpEntityCreatorNodeModel();
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public NodeDialogPane createNodeDialogPane() {
		return new FormEncodedHttpEntityCreatorNodeDialog();
	}
}
