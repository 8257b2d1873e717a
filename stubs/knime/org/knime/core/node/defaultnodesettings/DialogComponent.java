/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponent): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.awt.FlowLayout;

import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * A Swing control bound to a settings model: edits in the control are written to the model at
 * once, and model changes (value or enabled state, e.g. when settings are loaded) are shown in the
 * control. Components without a setting (labels, buttons) have no model.
 */
public abstract class DialogComponent {

    private final SettingsModel model;

    private final JPanel panel = new JPanel(new FlowLayout());

    /** True while the control is being changed from the model or the model from the control. */
    private boolean syncing;

    /** @param model the bound model, null for components without a setting */
    protected DialogComponent(final SettingsModel model) {
        this.model = model;
        if (model != null) {
            model.addChangeListener(e -> updateComponentFromModel());
        }
    }

    /** @return the panel holding the component's controls */
    public final JPanel getComponentPanel() {
        return panel;
    }

    /**
     * Loads the model's value from the settings (keeping it if the entry is missing), takes the
     * input specs and shows the value.
     *
     * @param settings the settings
     * @param specs the input specs
     * @throws NotConfigurableException if the component cannot be used with these inputs
     */
    public final void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        if (model != null) {
            model.loadSettingsForDialog(settings, specs);
        }
        loadSpecs(specs);
        updateComponentFromModel();
    }

    /**
     * Checks the control's state and saves the model.
     *
     * @param settings the target
     * @throws InvalidSettingsException if the control holds an invalid value
     */
    public final void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        validateBeforeSave();
        if (model != null) {
            model.saveSettingsForDialog(settings);
        }
    }

    /**
     * Takes the input specs before the value is shown (e.g. to list columns).
     *
     * @param specs the input specs
     * @throws NotConfigurableException if the component cannot be used with these inputs
     */
    protected void loadSpecs(final PortObjectSpec[] specs) throws NotConfigurableException {
        // nothing by default
    }

    /** Shows the model's value and enabled state in the controls. */
    protected abstract void updateComponent();

    /**
     * Checks the control's state before saving; a control may commit pending edits here.
     *
     * @throws InvalidSettingsException if the control holds an invalid value
     */
    protected void validateBeforeSave() throws InvalidSettingsException {
        // nothing by default
    }

    /** Runs {@link #updateComponent()}, unless the model is just being changed from the control. */
    protected final void updateComponentFromModel() {
        if (!syncing) {
            syncing = true;
            try {
                updateComponent();
            } finally {
                syncing = false;
            }
        }
    }

    /**
     * Writes the control's state to the model, unless the control is just being changed from the
     * model.
     *
     * @param update writes to the model
     */
    protected final void updateModel(final Runnable update) {
        if (!syncing) {
            syncing = true;
            try {
                update.run();
            } finally {
                syncing = false;
            }
        }
    }
}
