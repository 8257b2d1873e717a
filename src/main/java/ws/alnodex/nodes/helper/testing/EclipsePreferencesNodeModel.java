/*
 * Node with no ports that, on execute, writes the configured key/value pairs into the preference
 * store of the plug-in activator. Settings are held as one PreferencesSettings: validateSettings
 * only checks that they parse, loadValidatedSettingsFrom replaces the held instance, and
 * saveSettingsTo writes it back. Execute calls checkLicense first, then sets each pair in array
 * order.
 */
package ws.alnodex.nodes.helper.testing;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * <p>
 * Sets preferences of the Eclipse preference store.
 * </p>
 * 
 */
class EclipsePreferencesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(EclipsePreferencesNodeModel.class);

    /**
     * Starts with empty arrays. Before any settings are loaded, execute therefore sets nothing and
     * saveSettingsTo writes two empty arrays.
     */
    private PreferencesSettings settings = new PreferencesSettings();

    protected EclipsePreferencesNodeModel() {
        // Zero input and zero output ports; the node runs only for its effect on the preference
        // store.
        super(0, 0);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        // The loop is bounded by the keys array and reads the value at the same index, so values
        // must be at least as long as keys. Example: keys {"a","b"} and values {"1","2"} set a=1,
        // then b=2. If a key appears twice, the later value replaces the earlier one in the store.
        for (int i = 0; i < settings.getKeys().length; i++) {
            String settingKey = settings.getKeys()[i];
            String settingValue = settings.getValues()[i];
            IPreferenceStore prefStore = AlnodexPluginActivator.getDefault().getPreferenceStore();
            LOGGER.debug("set " + settingKey + " = " + settingValue);
            prefStore.setValue(settingKey, settingValue);
        }
        // There are no output ports, so an empty array is returned, matching configure.
        return new BufferedDataTable[0];
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        return new DataTableSpec[0];
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // not needed
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // not needed
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.settings.saveSettings(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // try to load settings, if exception occurs, they are invalid
        new PreferencesSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Replaces the held settings as a whole; nothing from the previous instance is kept.
        this.settings = new PreferencesSettings(settings);
    }

    @Override
    protected void reset() {
        // not needed
    }

}
