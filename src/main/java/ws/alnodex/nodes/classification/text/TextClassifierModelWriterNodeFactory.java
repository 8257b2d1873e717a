/*
 * Registers the model-writer node with the framework: it builds a new
 * TextClassifierModelWriterNodeModel for each node instance and a
 * TextClassifierModelWriterNodeDialog for its settings, and declares no views.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <p>
 * Implementation of TextClassifierModelWriter Node
 * </p>
 *
 */
public class TextClassifierModelWriterNodeFactory extends NodeFactory<TextClassifierModelWriterNodeModel> {

    @Override
    public TextClassifierModelWriterNodeModel createNodeModel() {
        return new TextClassifierModelWriterNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    /**
     * getNrNodeViews reports zero, so the framework has no valid view index to ask for, and any
     * call here throws.
     */
    @Override
    public NodeView<TextClassifierModelWriterNodeModel> createNodeView(final int viewIndex, final TextClassifierModelWriterNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new TextClassifierModelWriterNodeDialog();
    }

}
