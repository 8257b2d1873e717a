/* Stand-in for KNIME's API (org.knime.distance.category.GenericDistanceNodeFactory): written from this project's callers. */
package org.knime.distance.category;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeView;

/**
 * The factory of a node that configures one kind of distance measure: a table in, the measure's
 * port out; its dialog selects the column(s) and shows the measure's own panel.
 *
 * @param <F> the measure factory type
 */
public class GenericDistanceNodeFactory<F extends DistanceCategoryFactory<?>> extends NodeFactory<NodeModel> {

    private final String factoryId;

    /** @param factoryId the id of the measure factory */
    public GenericDistanceNodeFactory(final String factoryId) {
        this.factoryId = factoryId;
    }

    @Override
    public NodeModel createNodeModel() {
        return new GenericDistanceNodeModel(factoryId);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<NodeModel> createNodeView(final int viewIndex, final NodeModel nodeModel) {
        throw new IndexOutOfBoundsException("This node has no views, requested view " + viewIndex);
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new GenericDistanceNodeDialog(factoryId);
    }
}
