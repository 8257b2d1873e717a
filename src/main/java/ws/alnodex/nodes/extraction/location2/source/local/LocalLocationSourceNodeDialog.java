package ws.alnodex.nodes.extraction.location2.source.local;

import javax.swing.JFileChooser;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentFileChooser;

/**
 * <p>
 * The dialog allowing the user to configure a {@link LocalLocationSourceNodeModel}.
 * </p>
 *
 */
class LocalLocationSourceNodeDialog extends DefaultNodeSettingsPane {
    /** Unique indicator of what is stored in the history. */
    private static final String HISTORY_ID = "ws.alnodex.nodes.extraction.location2.source.local.LocalLocationSource.path";

    /** The node settings container. */
    private final LocalLocationSourceNodeSettings nodeSettings = new LocalLocationSourceNodeSettings();

    /**
     * <p>
     * Creates a new instance of a {@link LocalLocationSourceNodeDialog}.
     * </p>
     */
    LocalLocationSourceNodeDialog() {
        // The final argument restricts the chooser to directories, because the location database
        // is a directory and not a single file. HISTORY_ID keeps earlier choices in the chooser's
        // history.
        final DialogComponentFileChooser fileChooser = new DialogComponentFileChooser(nodeSettings.directoryPath,
                                                                                      HISTORY_ID,
                                                                                      JFileChooser.OPEN_DIALOG,
                                                                                      true);
        fileChooser.setBorderTitle("Path to Location Database");
        this.addDialogComponent(fileChooser);
    }

    @Override
    public void saveAdditionalSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The chooser writes into nodeSettings.directoryPath, so this validates the path currently
        // shown. If it throws, the dialog refuses to apply, and it opens the index each time.
        nodeSettings.validateSettings();
        super.saveAdditionalSettingsTo(settings);
    }

}
