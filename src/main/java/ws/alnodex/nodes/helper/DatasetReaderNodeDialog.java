package ws.alnodex.nodes.helper;

import javax.swing.JFileChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentButtonGroup;
import org.knime.core.node.defaultnodesettings.DialogComponentFileChooser;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <code>NodeDialog</code> for the "DatasetReader" Node.
 * 
 * 
 * This node dialog derives from {@link DefaultNodeSettingsPane} which allows creation of a simple dialog with standard
 * components. If you need a more complex dialog please derive directly from {@link org.knime.core.node.NodeDialogPane}.
 * 
 */
public class DatasetReaderNodeDialog extends DefaultNodeSettingsPane {

	/** Constant for the history process ID. */
	private static final String INDEX_FILE_CHOOSER_HISTORY_ID = "ws.alnodex.nodes.helper.DatasetReader.indexFile";

	/** Constant for the history process ID. */
	private static final String INDEX_DIRECTORY_HISTORY_ID = "ws.alnodex.nodes.helper.DatasetReader.directory";

	/** The setting for the type of dataset source (either index file or directory structure). */
	private final SettingsModelString settingSourceType;

	/**
	 * The setting for the index file. This settings model is enabled depending on {@link #settingSourceType}.
	 * 
	 * @see #createSettingsModelIndexFile()
	 */
	private final SettingsModelString settingIndexFile;

	/**
	 * The setting for the directory based source. This settings model is enabled depending on {@link #settingSourceType}
	 * .
	 * 
	 * @see #createSettingsModelDirectory()
	 */
	private final SettingsModelString settingDirectorySource;

	/**
	 * The setting for the separation string. This settings model is enabled depending on {@link #settingSourceType}.
	 * 
	 * @see #createSettingsModelSeparationString()
	 */
	private final SettingsModelString settingSeparator;

	/**
	 * New pane for configuring DatasetReader node dialog.
	 */
	protected DatasetReaderNodeDialog() {
		// These factories are shared with the node model, so the dialog and the model read and
		// write the same configuration keys and defaults.
		settingSourceType = createSettingsModelSourceType();
		settingIndexFile = createSettingsModelIndexFile();
		settingDirectorySource = createSettingsModelDirectory();
		settingSeparator = createSettingsModelSeparationString();

		// This keeps the enabled state of the dependent fields in step with the selected source
		// type.
		settingSourceType.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				enableItems();
			}
		});

		// The button labels are the source type identifiers themselves. The stored value is the
		// chosen label and must match the model's constants.
		addDialogComponent(new DialogComponentButtonGroup(settingSourceType, false, "Source type",
				DatasetReaderNodeModel.SOURCE_TYPES));

		// Only index files with these extensions are offered. A separate history ID keeps its
		// recent-file list apart from the directory chooser's.
		addDialogComponent(new DialogComponentFileChooser(settingIndexFile, INDEX_FILE_CHOOSER_HISTORY_ID, new String[] {
				".txt", ".tsv", ".csv" }));

		addDialogComponent(new DialogComponentString(settingSeparator, "Separation string"));

		// The final argument limits this chooser to directories.
		addDialogComponent(new DialogComponentFileChooser(settingDirectorySource, INDEX_DIRECTORY_HISTORY_ID,
				JFileChooser.OPEN_DIALOG, true));

		// This sets the initial enabled state, because the listener fires only on later changes.
		enableItems();
	}

	/**
	 * Create settings model of dataset source type.
	 * 
	 * @return The new settings model.
	 */
	static SettingsModelString createSettingsModelSourceType() {
		return new SettingsModelString(DatasetReaderNodeModel.CFGKEY_SOURCE_TYPE,
				DatasetReaderNodeModel.DEFAULT_SOURCE_TYPE);
	}

	/**
	 * Create settings model for index file.
	 * 
	 * @return The new settings model.
	 */
	static SettingsModelString createSettingsModelIndexFile() {
		return new SettingsModelString(DatasetReaderNodeModel.CFGKEY_INDEX_FILE, null);
	}

	/**
	 * Create settings model for dataset directory.
	 * 
	 * @return The new settings model.
	 */
	static SettingsModelString createSettingsModelDirectory() {
		return new SettingsModelString(DatasetReaderNodeModel.CFGKEY_SOURCE_DIRECTORY, null);
	}

	/**
	 * Create settings model for separation string.
	 * 
	 * @return The new settings model.
	 */
	static SettingsModelString createSettingsModelSeparationString() {
		return new SettingsModelString(DatasetReaderNodeModel.CFGKEY_SEPARATION_STRING,
				DatasetReaderNodeModel.DEFAULT_SEPARATION_STRING);
	}

	/**
	 * Enable/disable the items of this dialog according to the state of other items.
	 */
	private void enableItems() {
		// The index file and separator apply only to index-file sources, and the directory only to
		// directory sources.
		String selectedValue = settingSourceType.getStringValue();
		settingIndexFile.setEnabled(selectedValue.equals(DatasetReaderNodeModel.SOURCE_TYPE_FILE));
		settingSeparator.setEnabled(selectedValue.equals(DatasetReaderNodeModel.SOURCE_TYPE_FILE));
		settingDirectorySource.setEnabled(selectedValue.equals(DatasetReaderNodeModel.SOURCE_TYPE_DIRECTORY));
	}

}
