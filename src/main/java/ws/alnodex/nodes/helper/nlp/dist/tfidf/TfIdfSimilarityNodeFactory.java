/*
 * Wires the TF-IDF similarity node together: it creates the node model and the settings dialog,
 * and declares that the node has no views.
 */
package ws.alnodex.nodes.helper.nlp.dist.tfidf;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class TfIdfSimilarityNodeFactory extends NodeFactory<TfIdfSimilarityNodeModel> {

    @Override
    public TfIdfSimilarityNodeModel createNodeModel() {
        return new TfIdfSimilarityNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<TfIdfSimilarityNodeModel> createNodeView(int viewIndex, TfIdfSimilarityNodeModel nodeModel) {
        // Not reached while getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new TfIdfSimilartiyNodeDialog();
    }

}
