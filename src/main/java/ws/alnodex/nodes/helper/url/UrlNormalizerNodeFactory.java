/*
 * Pairs UrlNormalizerNodeModel with UrlNormalizerNodeDialog as its dialog. It declares no views:
 * getNrNodeViews returns 0, and createNodeView throws UnsupportedOperationException for any index.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <p>
 * Normalize URLs node.
 * </p>
 */
public class UrlNormalizerNodeFactory extends NodeFactory<UrlNormalizerNodeModel> {

    @Override
    public UrlNormalizerNodeModel createNodeModel() {
        return new UrlNormalizerNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UrlNormalizerNodeModel> createNodeView(int viewIndex, UrlNormalizerNodeModel nodeModel) {
        // There are no views to create, consistent with the count of zero.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new UrlNormalizerNodeDialog();
    }

}
