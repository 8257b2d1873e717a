package ws.alnodex.nodes;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeView;

/**
 * Base class for factories of nodes without views; subclasses give the model and, where
 * they have one, the dialog.
 *
 * @param <T> The node model type.
 */
public abstract class DefaultNodeFactory<T extends NodeModel> extends NodeFactory<T> {

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<T> createNodeView(int viewIndex, T nodeModel) {
        throw new IndexOutOfBoundsException("This node has no views, requested view " + viewIndex);
    }

    /** @return <code>false</code> unless the subclass gives a dialog. */
    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        throw new UnsupportedOperationException("This node has no dialog.");
    }

}
