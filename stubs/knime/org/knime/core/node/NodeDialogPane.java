/* Stand-in for KNIME's API (org.knime.core.node.NodeDialogPane): written from this project's callers. */
package org.knime.core.node;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.port.PortObjectSpec;

/**
 * A node's settings dialog: a set of named tabs. Subclasses add their tabs, load the settings into
 * their controls and save them back. The host opens it through {@link #getPanel()},
 * {@link #doLoadSettings(NodeSettingsRO, PortObjectSpec[])} and
 * {@link #doSaveSettings(NodeSettingsWO)}.
 */
public abstract class NodeDialogPane {

    private final JTabbedPane tabs = new JTabbedPane();

    /**
     * Writes the dialog's current state into the settings.
     *
     * @param settings the target
     * @throws InvalidSettingsException if the dialog holds an invalid setting (applying is refused)
     */
    protected abstract void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException;

    /**
     * Loads the settings into the dialog. By default calls
     * {@link #loadSettingsFrom(NodeSettingsRO, DataTableSpec[])} with the table specs (null for other
     * ports); subclasses override one of the two.
     *
     * @param settings the settings to show
     * @param specs the input specs, an entry is null if not available
     * @throws NotConfigurableException if the dialog cannot be opened for these inputs
     */
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        DataTableSpec[] tableSpecs = new DataTableSpec[specs.length];
        for (int i = 0; i < specs.length; i++) {
            tableSpecs[i] = specs[i] instanceof DataTableSpec tableSpec ? tableSpec : null;
        }
        loadSettingsFrom(settings, tableSpecs);
    }

    /**
     * Loads the settings into the dialog of a node with table inputs.
     *
     * @param settings the settings to show
     * @param specs the input table specs, an entry is null if not available
     * @throws NotConfigurableException if the dialog cannot be opened for these inputs
     */
    protected void loadSettingsFrom(final NodeSettingsRO settings, final DataTableSpec[] specs)
        throws NotConfigurableException {
        throw new NotConfigurableException(
            getClass().getName() + " overrides neither loadSettingsFrom(NodeSettingsRO, PortObjectSpec[]) nor "
                + "loadSettingsFrom(NodeSettingsRO, DataTableSpec[]).");
    }

    /** Called after the settings are loaded, right before the dialog is shown. */
    public void onOpen() {
        // nothing by default
    }

    /** @return whether the Escape key closes the dialog window */
    public boolean closeOnESC() {
        return true;
    }

    /**
     * Adds a tab wrapped in a scroll pane.
     *
     * @param title the tab title
     * @param component the tab content
     */
    protected final void addTab(final String title, final Component component) {
        addTab(title, component, true);
    }

    /**
     * @param title the tab title
     * @param component the tab content
     * @param wrapInScrollPane whether the content is put in a scroll pane
     */
    protected final void addTab(final String title, final Component component, final boolean wrapInScrollPane) {
        tabs.addTab(title, wrapInScrollPane ? new JScrollPane(component) : component);
    }

    /**
     * @param oldTitle the title of an existing tab
     * @param newTitle its new title
     */
    protected final void renameTab(final String oldTitle, final String newTitle) {
        int index = tabs.indexOfTab(oldTitle);
        if (index < 0) {
            throw new IllegalArgumentException("No tab \"" + oldTitle + "\".");
        }
        tabs.setTitleAt(index, newTitle);
    }

    /** @return the dialog's content: a tabbed pane with all tabs (host entry point) */
    public final JComponent getPanel() {
        return tabs;
    }

    /**
     * Host entry point: loads the settings into the dialog, then calls {@link #onOpen()}.
     *
     * @param settings the node's current settings
     * @param specs the input specs, an entry is null if not available
     * @throws NotConfigurableException if the dialog cannot be opened for these inputs
     */
    public final void doLoadSettings(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        loadSettingsFrom(settings, specs);
        onOpen();
    }

    /**
     * Host entry point: saves the dialog's state (what OK/Apply does).
     *
     * @param settings the target
     * @throws InvalidSettingsException if the dialog holds an invalid setting
     */
    public final void doSaveSettings(final NodeSettingsWO settings) throws InvalidSettingsException {
        saveSettingsTo(settings);
    }
}
