/*
 * Registers the pruner node with the framework by creating its node model and its settings dialog,
 * and declares that the node has no views.
 */
package ws.alnodex.nodes.classification.text.utils;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class TextClassifierModelPrunerNodeFactory extends NodeFactory<TextClassifierModelPrunerNodeModel> {

    @Override
    public TextClassifierModelPrunerNodeModel createNodeModel() {
        return new TextClassifierModelPrunerNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<TextClassifierModelPrunerNodeModel> createNodeView(int viewIndex, TextClassifierModelPrunerNodeModel nodeModel) {
        // Not reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new TextClassifierModelPrunerNodeDialog();
    }

    
}
