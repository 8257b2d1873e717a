/*
 * Node factory that ties the reverse location lookup model to its settings dialog, creating a new
 * instance of each on every call.
 */
package ws.alnodex.nodes.extraction.location2.reverse;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

public class ReverseLocationLookup2NodeFactory extends DefaultNodeFactory<ReverseLocationLookup2NodeModel> {

    @Override
    public ReverseLocationLookup2NodeModel createNodeModel() {
        return new ReverseLocationLookup2NodeModel();
    }

    @Override
    public boolean hasDialog() {
        // Returning true makes the framework call createNodeDialogPane.
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new ReverseLocationLookup2NodeDialog();
    }

}
