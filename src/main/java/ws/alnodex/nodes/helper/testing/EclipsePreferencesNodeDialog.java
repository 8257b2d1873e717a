/*
 * Shows one "Options" tab holding a key/value table, and converts its contents to and from node
 * settings through PreferencesSettings. Saving reads the table's keys and values as two parallel
 * arrays. Loading rebuilds a PreferencesSettings from the stored settings and fills the table from
 * it. An InvalidSettingsException is turned into a NotConfigurableException, so the dialog does
 * not open with settings it cannot read.
 */
package ws.alnodex.nodes.helper.testing;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.util.KeyValuePanel;

/**
 * <p>
 * Dialog for setting Eclipse preferences.
 * </p>
 */
class EclipsePreferencesNodeDialog extends NodeDialogPane {

    private final KeyValuePanel keyValues;

    protected EclipsePreferencesNodeDialog() {
        keyValues = new KeyValuePanel();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel();
        // Adds a 3-pixel empty margin on every side of the key/value table.
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(keyValues);
        return panel;
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Keys and values are saved as separate arrays. The entry at index i of one belongs with
        // index i of the other, and the model's execute loop relies on that pairing.
        new PreferencesSettings(keyValues.getKeys(), keyValues.getValues()).saveSettings(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, DataTableSpec[] specs) throws NotConfigurableException {
        try {
            PreferencesSettings loadedSettings = new PreferencesSettings(settings);
            keyValues.setTableData(loadedSettings.getKeys(), loadedSettings.getValues());
        } catch (InvalidSettingsException e) {
            throw new NotConfigurableException("Could not configure. Why?", e);
        }
    }
}
