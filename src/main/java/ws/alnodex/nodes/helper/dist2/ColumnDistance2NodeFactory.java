/*
 * Factory for the single-measure column distance node, supplying its model and its column
 * selection dialog.
 */
package ws.alnodex.nodes.helper.dist2;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

public class ColumnDistance2NodeFactory extends DefaultNodeFactory<ColumnDistance2NodeModel> {

	@Override
	public ColumnDistance2NodeModel createNodeModel() {
		return new ColumnDistance2NodeModel();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane() {
		return new ColumnDistance2NodeDialog();
	}

}
