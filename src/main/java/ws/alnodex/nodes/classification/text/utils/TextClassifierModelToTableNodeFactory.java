/*
 * Registers the model-to-table node with the framework by creating its node model and its checkbox
 * dialog, and declares that the node has no views.
 */
package ws.alnodex.nodes.classification.text.utils;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class TextClassifierModelToTableNodeFactory extends NodeFactory<TextClassifierModelToTableNodeModel> {

    @Override
    public TextClassifierModelToTableNodeModel createNodeModel() {
        return new TextClassifierModelToTableNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<TextClassifierModelToTableNodeModel> createNodeView(int viewIndex, TextClassifierModelToTableNodeModel nodeModel) {
        // Not reached in normal use, since getNrNodeViews returns zero.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new TextClassifierModelToTableNodeDialog();
    }

    
}
