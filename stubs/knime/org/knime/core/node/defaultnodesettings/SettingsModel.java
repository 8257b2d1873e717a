/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModel): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * One setting (or a group of them) stored under a config key. The node model saves, validates and
 * loads it; a dialog component shows and edits it. Listeners hear of value changes and of
 * changes of the enabled state.
 */
public abstract class SettingsModel {

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    private boolean enabled = true;

    /** @return a new model with the same key and value */
    protected abstract SettingsModel createClone();

    /** @return an identifier of the model's kind */
    protected abstract String getModelTypeID();

    /** @return the key under which the model is stored */
    protected abstract String getConfigName();

    /**
     * Loads the value for a dialog; a missing or invalid entry leaves the current value.
     *
     * @param settings the settings
     * @param specs the input specs
     * @throws NotConfigurableException if the dialog cannot show the value
     */
    protected abstract void loadSettingsForDialog(NodeSettingsRO settings, PortObjectSpec[] specs)
        throws NotConfigurableException;

    /**
     * @param settings the target
     * @throws InvalidSettingsException if the value cannot be saved
     */
    protected abstract void saveSettingsForDialog(NodeSettingsWO settings) throws InvalidSettingsException;

    /**
     * @param settings the settings to check
     * @throws InvalidSettingsException if the entry is missing, of the wrong type or invalid
     */
    protected abstract void validateSettingsForModel(NodeSettingsRO settings) throws InvalidSettingsException;

    /**
     * @param settings the settings to load
     * @throws InvalidSettingsException if the entry is missing, of the wrong type or invalid
     */
    protected abstract void loadSettingsForModel(NodeSettingsRO settings) throws InvalidSettingsException;

    /** @param settings the target */
    protected abstract void saveSettingsForModel(NodeSettingsWO settings);

    /** @param settings the target */
    public final void saveSettingsTo(final NodeSettingsWO settings) {
        saveSettingsForModel(settings);
    }

    /**
     * @param settings the settings to load
     * @throws InvalidSettingsException if the entry is missing, of the wrong type or invalid
     */
    public final void loadSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        loadSettingsForModel(settings);
    }

    /**
     * Checks the entry without changing the model.
     *
     * @param settings the settings to check
     * @throws InvalidSettingsException if the entry is missing, of the wrong type or invalid
     */
    public final void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        validateSettingsForModel(settings);
    }

    /** @param listener notified on value and enabled-state changes */
    public void addChangeListener(final ChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** @param enabled whether the setting is in use; dialog components follow it */
    public void setEnabled(final boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyChangeListeners();
        }
    }

    /** @return whether the setting is in use */
    public boolean isEnabled() {
        return enabled;
    }

    /** Tells all listeners that the model changed. */
    protected void notifyChangeListeners() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }

    @Override
    public String toString() {
        return getModelTypeID() + "('" + getConfigName() + "')";
    }
}
