/*
 * Holds the single directory path setting that the location source model, dialog and port spec all
 * use, and checks it. The path must name an existing directory that opens as a Lucene location
 * source holding at least one location. The spec reads the same settings model and key, so saved
 * settings and serialized specs agree on one key.
 */
package ws.alnodex.nodes.extraction.location2.source.local;

import java.io.File;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.extraction.location.persistence.lucene.LuceneLocationSource;
import ws.alnodex.nodes.StringUtils;

/**
 * <p>
 * The settings of a {@link LocalLocationSourceNodeModel}.
 * </p>
 *
 */
class LocalLocationSourceNodeSettings {

    /** The key to store the setting for the file path. */
    static final String KEY_DIRECTORY_PATH = "directoryPath";

    /** The settings model storing the path to the location database. */
    final SettingsModelString directoryPath = new SettingsModelString(KEY_DIRECTORY_PATH, null);

    void saveSettings(final NodeSettingsWO settings) {
        directoryPath.saveSettingsTo(settings);
    }

    void loadSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        directoryPath.loadSettingsFrom(settings);
    }

    /**
     * The checks run in stages. A null or empty path fails first and a path that is not a
     * directory fails second, so only an existing directory is opened as an index.
     */
    void validateSettings() throws InvalidSettingsException {
        final String pathToDirectory = directoryPath.getStringValue();
        if (StringUtils.nullOrEmpty(pathToDirectory)) {
            throw new InvalidSettingsException("Please specify a path to an existing directory.");
        } else {
            final File directory = new File(pathToDirectory);
            if (!directory.isDirectory()) {
                throw new InvalidSettingsException(
                        "The directory with path " + directory + " does not exist or is not a directory.");
            } else {
                int numLocations;
                try {
                    // The source is built through the spec, so validation opens it the same way
                    // the output port will. Try-with-resources closes it once it has been counted.
                    try (final LuceneLocationSource source = new LocalLocationSourcePortObjectSpec(this)
                            .createSource();) {
                        numLocations = source.size();
                    }
                } catch (final Exception e) {
                    throw new InvalidSettingsException(
                            "Could not read the location source at " + directory + ": " + e.getMessage(), e);
                }
                // A readable index reporting size 0 is rejected as well.
                if (numLocations < 1) {
                    throw new InvalidSettingsException("The location source is empty.");
                }

            }
        }
    }
}
