/* Stand-in for KNIME's API (org.knime.core.node.NodeView): written from this project's callers. */
package org.knime.core.node;

import java.awt.Component;

/**
 * A view of a node model, showing one Swing component.
 *
 * @param <T> The model type.
 */
public abstract class NodeView<T extends NodeModel> {

    private final T nodeModel;
    private Component component;

    /** @param nodeModel The model this view shows. */
    protected NodeView(T nodeModel) {
        this.nodeModel = nodeModel;
    }

    /** @return The model this view shows. */
    protected T getNodeModel() {
        return nodeModel;
    }

    /** @param component The component the view shows. */
    protected void setComponent(Component component) {
        this.component = component;
    }

    /** @return The component the view shows. */
    public Component getComponent() {
        return component;
    }

    /** Called when the model changed; the view updates. */
    protected abstract void modelChanged();

    /** Called when the view opens. */
    protected abstract void onOpen();

    /** Called when the view closes. */
    protected abstract void onClose();

    // ---- entry points of the host program ----

    /** Opens the view: tells it the model is there, then that it opens. */
    public final void hostOpen() {
        modelChanged();
        onOpen();
    }

    /** Closes the view. */
    public final void hostClose() {
        onClose();
    }

    private final javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();

    /** @return the view's menu bar, to which views add their menus */
    protected javax.swing.JMenuBar getJMenuBar() {
        return menuBar;
    }

    /** @return the view's menu bar, which the host shows above the component */
    public final javax.swing.JMenuBar hostMenuBar() {
        return menuBar;
    }
}
