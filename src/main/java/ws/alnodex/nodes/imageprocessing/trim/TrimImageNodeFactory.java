/*
 * Wires the image trimming node into KNIME: it creates TrimImageNodeModel and TrimImageNodeDialog,
 * declares no views, and throws UnsupportedOperationException from createNodeView.
 */
package ws.alnodex.nodes.imageprocessing.trim;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class TrimImageNodeFactory extends NodeFactory<TrimImageNodeModel> {

    @Override
    public TrimImageNodeModel createNodeModel() {
        return new TrimImageNodeModel();
    }

    /**
     * Zero views, so no index is valid for createNodeView.
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<TrimImageNodeModel> createNodeView(int viewIndex, TrimImageNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new TrimImageNodeDialog();
    }

}
