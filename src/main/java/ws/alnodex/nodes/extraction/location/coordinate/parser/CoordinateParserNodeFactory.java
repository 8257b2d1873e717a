/*
 * Registers the coordinate parser with the framework by building a fresh model on each request and
 * a dialog for its settings, with no views.
 */
package ws.alnodex.nodes.extraction.location.coordinate.parser;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <p>The {@link NodeFactory} for creating a simple {@link CoordinateParserNodeModel}.</p>
 */
public class CoordinateParserNodeFactory extends NodeFactory<CoordinateParserNodeModel> {

    @Override
    public CoordinateParserNodeModel createNodeModel() {
        return new CoordinateParserNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views are reported, which is why createNodeView below has nothing to build and
        // simply throws if it is called.
        return 0;
    }

    @Override
    public NodeView<CoordinateParserNodeModel> createNodeView(int viewIndex, CoordinateParserNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new CoordinateParserNodeDialog();
    }

}
