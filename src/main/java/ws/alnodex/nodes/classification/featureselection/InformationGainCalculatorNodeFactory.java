package ws.alnodex.nodes.classification.featureselection;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the node which calculates the information gain
 * of a feature with a given class and a given value distribution.
 * 
 */
public class InformationGainCalculatorNodeFactory extends NodeFactory<InformationGainCalculatorNodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InformationGainCalculatorNodeModel createNodeModel() {
		return new InformationGainCalculatorNodeModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getNrNodeViews() {
		// No views are declared, so createNodeView below is not expected to be called.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeView<InformationGainCalculatorNodeModel> createNodeView(final int viewIndex, final InformationGainCalculatorNodeModel nodeModel) {
		// Only reachable with a view index, and this factory declares zero views.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasDialog() {
		// The dialog is the only way to choose the class column the model needs.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public NodeDialogPane createNodeDialogPane() {
		return new InformationGainCalculatorNodeDialog();
	}

}
