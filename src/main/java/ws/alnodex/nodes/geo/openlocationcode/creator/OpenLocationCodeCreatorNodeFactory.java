/*
 * Registers the encoding node with the framework: it supplies a fresh model per node, declares no
 * views and hands back the settings dialog.
 */
package ws.alnodex.nodes.geo.openlocationcode.creator;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class OpenLocationCodeCreatorNodeFactory extends NodeFactory<OpenLocationCodeCreatorNodeModel> {

    @Override
    public OpenLocationCodeCreatorNodeModel createNodeModel() {
        return new OpenLocationCodeCreatorNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * With zero views declared, the framework has no view index to request, so this throw is not
     * expected to be reached.
     */
    @Override
    public NodeView<OpenLocationCodeCreatorNodeModel> createNodeView(int viewIndex, OpenLocationCodeCreatorNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new OpenLocationCodeCreatorNodeDialog();
    }
}
