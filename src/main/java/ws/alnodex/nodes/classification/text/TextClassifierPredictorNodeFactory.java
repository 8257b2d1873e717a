/*
 * Registers the predictor node: a TextClassifierPredictorNodeModel for each node instance and a
 * TextClassifierPredictorNodeDialog for configuration, with no views.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <p>
 * Implementation of TextClassifier Node
 * </p>
 * 
 */
public class TextClassifierPredictorNodeFactory extends NodeFactory<TextClassifierPredictorNodeModel> {

    @Override
    public TextClassifierPredictorNodeModel createNodeModel() {
        return new TextClassifierPredictorNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    /**
     * getNrNodeViews returns zero, so no view index exists and any call here throws.
     */
    @Override
    public NodeView<TextClassifierPredictorNodeModel> createNodeView(final int viewIndex, final TextClassifierPredictorNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new TextClassifierPredictorNodeDialog();
    }

}
