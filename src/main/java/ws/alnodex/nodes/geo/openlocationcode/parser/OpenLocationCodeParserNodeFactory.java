/*
 * Registers the decoding node: each call makes a fresh model, no views are declared, and the
 * dialog comes from the parser dialog class.
 */
package ws.alnodex.nodes.geo.openlocationcode.parser;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class OpenLocationCodeParserNodeFactory extends NodeFactory<OpenLocationCodeCreatorParserNodeModel> {

    @Override
    public OpenLocationCodeCreatorParserNodeModel createNodeModel() {
        return new OpenLocationCodeCreatorParserNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Declaring zero views leaves the framework no view index to ask for, so this throw is not
     * expected to be reached.
     */
    @Override
    public NodeView<OpenLocationCodeCreatorParserNodeModel> createNodeView(int viewIndex, OpenLocationCodeCreatorParserNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new OpenLocationCodeCreatorParserNodeDialog();
    }
}
