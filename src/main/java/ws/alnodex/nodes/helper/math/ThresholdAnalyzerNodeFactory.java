/*
 * Creates the threshold analyzer node's model, its dialog and one view, each as a new instance on
 * every call.
 */
package ws.alnodex.nodes.helper.math;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * Node factory for the threshold analyzer node, with its dialog and its one view.
 */
public class ThresholdAnalyzerNodeFactory extends DefaultNodeFactory<ThresholdAnalyzerNodeModel> {

    @Override
    public ThresholdAnalyzerNodeModel createNodeModel() {
        return new ThresholdAnalyzerNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 1;
    }

    @Override
    public NodeView<ThresholdAnalyzerNodeModel> createNodeView(int viewIndex, ThresholdAnalyzerNodeModel nodeModel) {
        // The view count is one, so only index 0 gets the node's own view; any other index falls
        // back to the superclass's createNodeView.
        if (viewIndex != 0) {
            return super.createNodeView(viewIndex, nodeModel);
        }
        return new ThresholdAnalyzerNodeView(nodeModel);
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new ThresholdAnalyzerNodeDialog();
    }

}
