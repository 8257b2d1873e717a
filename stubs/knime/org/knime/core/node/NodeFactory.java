/* Stand-in for KNIME's API (org.knime.core.node.NodeFactory): written from this project's callers. */
package org.knime.core.node;

/**
 * Creates a node's model, dialog and views.
 *
 * @param <T> The model type.
 */
public abstract class NodeFactory<T extends NodeModel> {

    /** @return A new model. */
    public abstract T createNodeModel();

    /** @return The number of views. */
    protected abstract int getNrNodeViews();

    /**
     * @param viewIndex The view's index.
     * @param nodeModel The model the view shows.
     * @return The view.
     */
    public abstract NodeView<T> createNodeView(int viewIndex, T nodeModel);

    /** @return <code>true</code> when the node has a dialog. */
    protected abstract boolean hasDialog();

    /** @return A new dialog. */
    protected abstract NodeDialogPane createNodeDialogPane();

    // ---- entry points of the host program ----

    /** @return <code>true</code> when the node has a dialog. */
    public final boolean hostHasDialog() {
        return hasDialog();
    }

    /** @return A new dialog. */
    public final NodeDialogPane hostCreateDialog() {
        return createNodeDialogPane();
    }

    /** @return The number of views. */
    public final int hostViewCount() {
        return getNrNodeViews();
    }

}
