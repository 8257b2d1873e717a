/*
 * Connects the ranking node to KNIME by creating its model and its settings dialog and declaring
 * that it has no views.
 */
package ws.alnodex.nodes.retrieval.ranking;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <code>NodeFactory</code> for the "Ranking Services" node.
 */
@Deprecated
public class RankingServicesNodeFactory extends NodeFactory<RankingServicesNodeModel> {

    @Override
    public RankingServicesNodeModel createNodeModel() {
        return new RankingServicesNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RankingServicesNodeModel> createNodeView(final int viewIndex, final RankingServicesNodeModel nodeModel) {
        // Zero views are declared above, so no view index is valid and every call is rejected.
        throw new UnsupportedOperationException();
    }


    @Override
    public boolean hasDialog() {
        return true;
    }


    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new RankingServicesNodeDialog();
    }

}
