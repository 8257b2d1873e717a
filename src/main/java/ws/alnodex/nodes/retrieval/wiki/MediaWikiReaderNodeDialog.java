package ws.alnodex.nodes.retrieval.wiki;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentFileChooser;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <p>
 * Dialog of the {@link MediaWikiReaderNodeModel}, showing a file chooser to choose a Wikipedia dump for parsing.
 * </p>
 */
class MediaWikiReaderNodeDialog extends DefaultNodeSettingsPane {

    /** The history identifier of the dump file selection. */
    private static final String DUMP_FILE_HISTORY_ID = "ws.alnodex.nodes.retrieval.wiki.dumpFile";

    /**
     * Creates a new dialog that contains a file chooser.
     */
    public MediaWikiReaderNodeDialog() {
        // The history identifier keeps recently chosen dump paths across dialog openings, and the
        // ".xml.bz2" filter offers only bzip2-compressed XML dumps.
        addDialogComponent(new DialogComponentFileChooser(createSettingDumpFile(), DUMP_FILE_HISTORY_ID, ".xml.bz2"));
    }

    /**
     * @return A newly created settings model for the name of the dump file.
     * @see DialogComponentFileChooser
     */
    static SettingsModelString createSettingDumpFile() {
        // Both the dialog and the node model build their setting here, so they read and write the
        // same key; the null default means no dump is selected until the user picks one.
        return new SettingsModelString(MediaWikiReaderNodeModel.CFGKEY_SETTING_DUMP_FILE, null);
    }

}
