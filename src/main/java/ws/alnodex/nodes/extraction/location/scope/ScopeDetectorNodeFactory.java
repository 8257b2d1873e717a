/*
 * Plugs the scope detection node into the framework by creating a new model per node and, since
 * hasDialog returns true, the dialog built by ScopeDetectorNodeDialog.
 */
package ws.alnodex.nodes.extraction.location.scope;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

public class ScopeDetectorNodeFactory extends DefaultNodeFactory<ScopeDetectorNodeModel> {

	@Override
	public ScopeDetectorNodeModel createNodeModel() {
		return new ScopeDetectorNodeModel();
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public NodeDialogPane createNodeDialogPane() {
		return new ScopeDetectorNodeDialog();
	}

}
