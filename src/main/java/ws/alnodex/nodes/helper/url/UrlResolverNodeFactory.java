/*
 * Creates the URL resolver's model and its column-selection dialog for the KNIME framework. It
 * declares zero views, and createNodeView throws UnsupportedOperationException if asked for one
 * anyway.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class UrlResolverNodeFactory extends NodeFactory<UrlResolverNodeModel> {

    @Override
    public UrlResolverNodeModel createNodeModel() {
        return new UrlResolverNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UrlResolverNodeModel> createNodeView(int viewIndex, UrlResolverNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new UrlResolverNodeDialog();
    }

}
