package ws.alnodex.nodes.extraction.location2.source.local;

import java.nio.file.Paths;

import org.apache.lucene.store.FSDirectory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

import ws.alnodex.extraction.location.persistence.lucene.LuceneLocationSource;
import ws.alnodex.nodes.extraction.location2.port.AbstractLocationSourcePortObjectSpec;

/**
 * <p>
 * Contains the specification of a local {@link LuceneLocationSource}. That is, a location source stored as a directory
 * on the user's local file system.
 * </p>
 * 
 */
public final class LocalLocationSourcePortObjectSpec extends AbstractLocationSourcePortObjectSpec {

    /** The path to the directory being specified. */
    private String directoryPath;

    /**
     * <p>
     * The serializer responsible for saving and loading a local location source port object spec.
     * </p>
     *
     */
    public static final class Serializer
        extends
        AbstractSimplePortObjectSpec.AbstractSimplePortObjectSpecSerializer<LocalLocationSourcePortObjectSpec> {
    }

    /**
     * <p>
     * Creates a new empty instance of a {@link LocalLocationSourcePortObjectSpec}.
     * </p>
     * 
     */
    public LocalLocationSourcePortObjectSpec() {
        // empty instance
    }

    /**
     * <p>
     * Creates a new instance of a {@link LocalLocationSourcePortObjectSpec} based on the given
     * {@link LocalLocationSourceNodeSettings}.
     * </p>
     * 
     * @param nodeSettings The settings holding the parameters of the spec.
     */
    LocalLocationSourcePortObjectSpec(final LocalLocationSourceNodeSettings nodeSettings) {
        // This copies the current string value, so later edits to the settings do not change this
        // spec.
        directoryPath = nodeSettings.directoryPath.getStringValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void save(final ModelContentWO model) {
        // It uses the same key as the node settings, "directoryPath".
        model.addString(LocalLocationSourceNodeSettings.KEY_DIRECTORY_PATH, directoryPath);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        // getString throws InvalidSettingsException when the key is absent.
        directoryPath = model.getString(LocalLocationSourceNodeSettings.KEY_DIRECTORY_PATH);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LuceneLocationSource createSource() throws Exception {
        // Every call opens a new directory and source, and the caller must close it. directoryPath
        // has to be set first by load or by the settings constructor.
        return new LuceneLocationSource(FSDirectory.open(Paths.get(directoryPath)));
    }

    @Override
    protected String getSummary() {
        // This is the text shown as the port summary, for example "Directory: /data/locations".
        return "Directory: " + directoryPath;
    }

}
