/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * A dialog made of dialog components, stacked top to bottom in tabs (side by side while horizontal
 * placement is on). Loading and saving go through all components in the order they were added,
 * then through {@link #loadAdditionalSettingsFrom(NodeSettingsRO, PortObjectSpec[])} and
 * {@link #saveAdditionalSettingsTo(NodeSettingsWO)}.
 */
public class DefaultNodeSettingsPane extends NodeDialogPane {

    private final List<DialogComponent> components = new ArrayList<>();

    private String defaultTabTitle = "Options";

    private Box currentTab;

    private Box currentRow;

    private boolean horizontal;

    /** Creates a dialog with one empty tab, "Options". */
    public DefaultNodeSettingsPane() {
        createNewTab(defaultTabTitle);
    }

    /** @param title the new title of the first tab */
    public void setDefaultTabTitle(final String title) {
        renameTab(defaultTabTitle, title);
        defaultTabTitle = title;
    }

    /**
     * Adds a tab; the components added next go into it.
     *
     * @param title the tab title
     */
    public void createNewTab(final String title) {
        currentTab = Box.createVerticalBox();
        currentRow = null;
        JPanel tab = new JPanel(new BorderLayout());
        tab.add(currentTab, BorderLayout.NORTH);
        addTab(title, tab);
    }

    /** @param horizontal whether the components added next are placed side by side in a new row */
    public void setHorizontalPlacement(final boolean horizontal) {
        this.horizontal = horizontal;
        currentRow = null;
    }

    /** @param component the component to add to the current tab */
    public void addDialogComponent(final DialogComponent component) {
        components.add(component);
        if (horizontal) {
            if (currentRow == null) {
                currentRow = Box.createHorizontalBox();
                currentTab.add(currentRow);
            }
            currentRow.add(component.getComponentPanel());
        } else {
            currentTab.add(component.getComponentPanel());
        }
    }

    @Override
    protected final void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        for (DialogComponent component : components) {
            component.loadSettingsFrom(settings, specs);
        }
        loadAdditionalSettingsFrom(settings, specs);
    }

    @Override
    protected final void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        for (DialogComponent component : components) {
            component.saveSettingsTo(settings);
        }
        saveAdditionalSettingsTo(settings);
    }

    /**
     * Called after the components are loaded. By default calls
     * {@link #loadAdditionalSettingsFrom(NodeSettingsRO, DataTableSpec[])} with the table specs
     * (null for other ports).
     *
     * @param settings the settings
     * @param specs the input specs
     * @throws NotConfigurableException if the dialog cannot be opened for these inputs
     */
    public void loadAdditionalSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        loadAdditionalSettingsFrom(settings, Arrays.stream(specs)
            .map(s -> s instanceof DataTableSpec tableSpec ? tableSpec : null).toArray(DataTableSpec[]::new));
    }

    /**
     * Called after the components are loaded; does nothing by default.
     *
     * @param settings the settings
     * @param specs the input table specs, an entry is null if not available
     * @throws NotConfigurableException if the dialog cannot be opened for these inputs
     */
    public void loadAdditionalSettingsFrom(final NodeSettingsRO settings, final DataTableSpec[] specs)
        throws NotConfigurableException {
        // nothing by default
    }

    /**
     * Called after the components are saved; does nothing by default.
     *
     * @param settings the target
     * @throws InvalidSettingsException if a setting is invalid (applying is refused)
     */
    public void saveAdditionalSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // nothing by default
    }
}
