package ws.alnodex.nodes.extraction.location2.source.local;

import java.io.File;
import java.io.IOException;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location2.port.AbstractLocationSourcePortObjectSpec;
import ws.alnodex.nodes.extraction.location2.port.LocationSourcePortObject;

/**
 * <p>
 * This {@link NodeModel} allows to configure a {@code LuceneLocationSource} stored as a directory on the user's local
 * file system.
 * </p>
 *
 */
class LocalLocationSourceNodeModel extends NodeModel {

    /** The node settings container. */
    private final LocalLocationSourceNodeSettings nodeSettings = new LocalLocationSourceNodeSettings();

    /**
     * <p>
     * Creates a new instance of a {@link LocalLocationSourceNodeModel}.
     * </p>
     */
    LocalLocationSourceNodeModel() {
        // The node has no input ports and one location source output port, so it only describes
        // where the database lives.
        super(new PortType[]{}, new PortType[]{LocationSourcePortObject.TYPE});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // The license feature is only checked on execution, so configure and the dialog still work
        // without it.
        AlnodexPluginActivator.checkLicenseFeature("localLocationSource");
        // This is validated again because the directory may have been removed or emptied since
        // configure ran.
        nodeSettings.validateSettings();
        return new PortObject[] {new LocationSourcePortObject(createSpec())};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Configure fails unless the directory opens as a Lucene location source with at least one
        // location. That check opens the index on every configure.
        nodeSettings.validateSettings();

        return new PortObjectSpec[] {createSpec()};
    }

    /**
     * <p>
     * Create a new {@link AbstractLocationSourcePortObjectSpec} from the current settings.
     * </p>
     *
     * @return The new {@link AbstractLocationSourcePortObjectSpec}.
     */
    private AbstractLocationSourcePortObjectSpec createSpec() {
        // The spec only holds the path; the source itself is opened later through
        // createSpec().createSource().
        return new LocalLocationSourcePortObjectSpec(nodeSettings);
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // This loads into a temporary instance so that the active settings stay unchanged until
        // loadValidatedSettingsFrom.
        final LocalLocationSourceNodeSettings temp = new LocalLocationSourceNodeSettings();
        temp.loadSettings(settings);
        // A failed check only produces a warning, so workflows whose directory is missing still
        // load. Configure then reports the error.
        try {
            temp.validateSettings();
        } catch (final InvalidSettingsException e) {
            setWarningMessage(e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No checks happen here; configure and execute do the validation.
        nodeSettings.loadSettings(settings);
    }
}
