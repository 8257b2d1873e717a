/*
 * Builds the average precision node for the framework: a new model on each call, a dialog for
 * choosing the relevance column, and no views.
 */
package ws.alnodex.nodes.helper.math;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * Node factory for the average precision calculator node.
 * 
 */
public class APCalculatorNodeFactory extends NodeFactory<APCalculatorNodeModel> {

    /** {@inheritDoc} */
    @Override
    public APCalculatorNodeModel createNodeModel() {
        return new APCalculatorNodeModel();
    }

    /** {@inheritDoc} */
    @Override
    public int getNrNodeViews() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public NodeView<APCalculatorNodeModel> createNodeView(final int viewIndex, final APCalculatorNodeModel nodeModel) {
        // Zero views are declared, so this method only throws.
        throw new UnsupportedOperationException();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasDialog() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public NodeDialogPane createNodeDialogPane() {
        // Each call returns a new dialog, which shares only the relevance-column config key with
        // the model.
        return new APCalculatorNodeDialog();
    }

}
