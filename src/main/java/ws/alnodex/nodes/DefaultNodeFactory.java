package ws.alnodex.nodes;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeView;

/**
 * Base class for factories of nodes without views; subclasses give the model and the dialog.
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

    @Override
    protected abstract boolean hasDialog();

    @Override
    protected abstract NodeDialogPane createNodeDialogPane();

}
