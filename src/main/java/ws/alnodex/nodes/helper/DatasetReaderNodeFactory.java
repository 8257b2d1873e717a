/*
 * Supplies the KNIME framework with the DatasetReader node's model and configuration dialog; the
 * node offers no views.
 */
package ws.alnodex.nodes.helper;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the "DatasetReader" Node.
 * 
 */
public class DatasetReaderNodeFactory extends NodeFactory<DatasetReaderNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DatasetReaderNodeModel createNodeModel() {
		return new DatasetReaderNodeModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNrNodeViews() {
		// With zero views the framework has no valid view index, so createNodeView below is never
		// expected to succeed.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeView<DatasetReaderNodeModel> createNodeView(final int viewIndex, final DatasetReaderNodeModel nodeModel) {
		// Reaching this means a view was requested even though none are declared.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasDialog() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeDialogPane createNodeDialogPane() {
		return new DatasetReaderNodeDialog();
	}

}
