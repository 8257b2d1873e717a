/*
 * Registers the second node version. It pairs the second model with the dialog that adds method,
 * entity, header and proxy options, and declares that the node has no views.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class HttpRetrieverNodeFactory2 extends NodeFactory<HttpRetrieverNodeModel2> {

    @Override
    public HttpRetrieverNodeModel2 createNodeModel() {
        return new HttpRetrieverNodeModel2();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<HttpRetrieverNodeModel2> createNodeView(int viewIndex, HttpRetrieverNodeModel2 nodeModel) {
        // Returns null because getNrNodeViews reports zero views, so no view index is ever valid.
        return null;
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new HttpRetrieverNodeDialog2();
    }

}
