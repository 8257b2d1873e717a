package ws.alnodex.nodes.helper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.helper.io.FileHelper;
import ws.alnodex.helper.io.LineAction;
import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * This is the model implementation of DatasetReader. This model can read in datasets from an index file as supported by
 * Alnodex, or it can read in files from a directory structure using their directory names as values.
 * 
 * <p>
 * Example for an index file:<br/>
 * <code>
 * txt_0.txt	C
 * txt_1.txt	C
 * txt_349.txt	A
 * txt_350.txt    A
 * txt_699.txt    E
 * txt_700.txt	E
 * </code>
 * </p>
 * 
 * <p>
 * Example for a directory based dataset structure:
 * 
 * <pre>
 * dataset/
 * dataset/languages/
 * dataset/languages/english/
 * dataset/languages/english/1.txt
 * dataset/languages/english/2.txt
 * dataset/languages/german/
 * dataset/languages/german/1.txt
 * dataset/languages/german/2.txt
 * </pre>
 * 
 * This is a dataset with two subjects, "english" and "german", which have two files each. The name of the parent
 * directory of the files is regarded as subject/category, to which they belong to.
 * </p>
 * 
 * <p>
 * If this node is used, all created rows have a string unique identifier associated with each row which consists out
 * of the row index.
 * </p>
 * 
 */
public class DatasetReaderNodeModel extends NodeModel {
	/** The logger for this class. */
	private static final NodeLogger logger = NodeLogger.getLogger(DatasetReaderNodeModel.class);

	/** Key for the index file parameter. */
	static final String CFGKEY_INDEX_FILE = "datasetIndexFile";

	/** Key for the separation string parameter. */
	static final String CFGKEY_SEPARATION_STRING = "datasetSeparationString";

	/** The default value for the separation string. */
	static final String DEFAULT_SEPARATION_STRING = " ";

	/** Key for the directory parameter. */
	static final String CFGKEY_SOURCE_DIRECTORY = "datasetDirectory";

	/** Key for the dataset type. */
	static final String CFGKEY_SOURCE_TYPE = "sourceType";

	/** Index file dataset source type identifier. */
	static final String SOURCE_TYPE_FILE = "Index file";

	/** Directory based dataset source type identifier. */
	static final String SOURCE_TYPE_DIRECTORY = "Directory structure";

	/** Array including both dataset source type identifiers. */
	static final String[] SOURCE_TYPES = new String[] { SOURCE_TYPE_FILE, SOURCE_TYPE_DIRECTORY };

	/** The default dataset source type. */
	static final String DEFAULT_SOURCE_TYPE = SOURCE_TYPE_FILE;

	/** The setting for the index file field. */
	private final SettingsModelString settingIndexFile;

	/** The setting for the separation string field. */
	private final SettingsModelString settingSeparator;

	/** The setting for the directory field. */
	private final SettingsModelString settingDirectorySource;

	/** The setting for the dataset type. */
	private final SettingsModelString settingSourceType;

	/**
	 * Constructor for the node model.
	 */
	protected DatasetReaderNodeModel() {

		// no incoming port and one outgoing port
		super(0, 1);

		// These models are built by the dialog's factories, so their keys and defaults match what
		// the dialog saves.
		settingIndexFile = DatasetReaderNodeDialog.createSettingsModelIndexFile();
		settingSeparator = DatasetReaderNodeDialog.createSettingsModelSeparationString();
		settingDirectorySource = DatasetReaderNodeDialog.createSettingsModelDirectory();
		settingSourceType = DatasetReaderNodeDialog.createSettingsModelSourceType();
		// This applies the enabled state for the default source type; the listener below handles
		// later changes.
		enableItems();

		settingSourceType.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				enableItems();
			}
		});

	}

	/**
	 * Enable/disable the items of this dialog according to the state of other items.
	 */
	private void enableItems() {
		String selectedValue = settingSourceType.getStringValue();
		settingIndexFile.setEnabled(selectedValue.equals(SOURCE_TYPE_FILE));
		settingSeparator.setEnabled(selectedValue.equals(SOURCE_TYPE_FILE));
		settingDirectorySource.setEnabled(selectedValue.equals(SOURCE_TYPE_DIRECTORY));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec)
			throws Exception {

		// check license first
		AlnodexPluginActivator.checkLicense();

		DataTableSpec outputSpec = createOutputSpec();
		BufferedDataContainer container = exec.createDataContainer(outputSpec);

		String sourceType = settingSourceType.getStringValue();
		// Any value other than the index-file type reads a directory. configure has already
		// rejected unknown types.
		if (SOURCE_TYPE_FILE.equals(sourceType)) {
			readFromIndexFile(exec, container);
		} else {
			readFromDirectory(exec, container);
		}

		// The container must be closed before its table can be taken.
		container.close();
		BufferedDataTable out = container.getTable();
		return new BufferedDataTable[] { out };
	}

	/**
	 * Read the dataset from an index file.
	 * 
	 * @param exec
	 *            The execution context for this node.
	 * @param container
	 *            The container to save the dataset to.
	 */
	private void readFromIndexFile(final ExecutionContext exec, final BufferedDataContainer container)
			throws CanceledExecutionException {
		final String indexFile = settingIndexFile.getStringValue();
		final String separationString = settingSeparator.getStringValue();

		// Entry names in the index file are resolved relative to the index file's own directory.
		final String datasetPath = new File(indexFile).getParent();
		// The total line count is the denominator of the progress fraction below.
		int totalLines = FileHelper.getNumberOfLines(indexFile);

		FileHelper.performActionOnEveryLine(indexFile, new LineAction() {
			@Override
			public void performAction(String line, int lineNumber) {
				// Row keys come from line numbers, so skipped lines leave gaps in the key
				// sequence.
				RowKey key = RowKey.createRowKey(lineNumber);
				// String.split treats the separator as a regular expression, so characters such as
				// "|" or "." need escaping. Trailing empty parts are dropped: "a.txt C " split on
				// a space still gives two parts. "a.txt  C" with two spaces gives three parts.
				String[] split = line.split(separationString);
				// A line needs exactly a file name and a category. Any other count skips the line
				// with a warning.
				if (split.length != 2) {
					logger.warn("Could not read line " + lineNumber + " : \"" + line + "\"");
					return;
				}
				DataCell[] cells = new DataCell[2];
				String fileName = datasetPath + File.separator + split[0];
				String fileContent;
				try {
					fileContent = FileHelper.readFileToString(fileName);
					cells[0] = new StringCell(fileContent);
				} catch (IOException e) {
					logger.warn("File \"" + fileName + "\" does not exist or cannot be accessed", e);
					return;
				}
				cells[1] = new StringCell(split[1]);
				DataRow row = new DefaultRow(key, cells);
				container.addRowToTable(row);
				try {
					// Cancellation is checked after each added row, and breakLineLoop stops
					// reading further lines.
					exec.checkCanceled();
				} catch (CanceledExecutionException e) {
					logger.debug("Execution canceled, breaking line loop", e);
					breakLineLoop();
				}
				// For example, line 50 of 200 reports progress 0.25.
				exec.setProgress((double)lineNumber / totalLines, "Adding row " + lineNumber);
			}
		});
		// A cancellation that broke the line loop fails the execution here.
		exec.checkCanceled();
	}

	/**
	 * Create a dataset from a directory structure.
	 * 
	 * @param exec
	 *            The execution context for this node.
	 * @param container
	 *            The container to save the dataset to.
	 */
	private void readFromDirectory(final ExecutionContext exec, final BufferedDataContainer container)
			throws CanceledExecutionException {
		String directoryPath = settingDirectorySource.getStringValue();
		File datasetDirectory = new File(directoryPath);
		// The directory may have disappeared since configure checked it.
		if (!datasetDirectory.isDirectory()) {
			throw new IllegalStateException("\"" + directoryPath + "\" is not a directory");
		}

		long rowCount = 0L;
		// Only direct subdirectories count as categories. Files lying directly in the dataset
		// directory are ignored, and nested directories are not descended into.
		for (File file : datasetDirectory.listFiles()) {
			if (file.isDirectory()) {
				File[] filesInClass = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						// Only names ending in ".txt" become rows. The test is case sensitive, so
						// ".TXT" is skipped.
						return name.endsWith(".txt");
					}
				});
				for (File document : filesInClass) {
					// The post-increment gives keys 0, 1, 2 and so on across all categories, so
					// keys stay unique.
					RowKey key = RowKey.createRowKey(rowCount++);
					DataCell[] cells = new DataCell[2];
					try {
						cells[0] = new StringCell(FileHelper.readFileToString(document));
					} catch (IOException e) {
						logger.warn("File \"" + document + "\" does not exist or cannot be accessed", e);
						continue;
					}
					// The category is the name of the file's subdirectory, for example "english"
					// for languages/english/1.txt.
					cells[1] = new StringCell(document.getParentFile().getName());
					DataRow row = new DefaultRow(key, cells);
					container.addRowToTable(row);
					exec.checkCanceled();
					// No total is known here, so only a message is set. rowCount already includes
					// this row.
					exec.setProgress("Adding row " + rowCount);
				}
			}
		}
	}

	/**
	 * Create the specification of the output data.
	 * 
	 * @return The output data specification.
	 */
	private DataTableSpec createOutputSpec() {
		// the data table spec of the single output table,
		// the table will have two columns:
		DataColumnSpec[] allColSpecs = new DataColumnSpec[2];
		// The column order matches cells[0] for content and cells[1] for category in both readers.
		allColSpecs[0] = new DataColumnSpecCreator("content", StringCell.TYPE).createSpec();
		allColSpecs[1] = new DataColumnSpecCreator("categories", StringCell.TYPE).createSpec();
		return new DataTableSpec(allColSpecs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {

		String sourceType = settingSourceType.getStringValue();
		// The source type is checked before any type-specific checks, which depend on it.
		if (sourceType == null) {
			throw new InvalidSettingsException("no source type specified, please configure the node first.");
		} else {
			if (SOURCE_TYPE_DIRECTORY.equals(sourceType)) {
				String sourceDirectory = settingDirectorySource.getStringValue();
				if (sourceDirectory == null) {
					throw new InvalidSettingsException(
							"no source directory specified, please configure the node first.");
				} else {
					File sourceDirectoryFile = new File(sourceDirectory);
					if (!sourceDirectoryFile.exists() || !sourceDirectoryFile.isDirectory()) {
						throw new InvalidSettingsException("specified source directory \"" + sourceDirectory
								+ "\" does not exist or is no directory.");
					}
				}
			} else if (SOURCE_TYPE_FILE.equals(sourceType)) {
				// The separator is not checked here.
				String indexFile = settingIndexFile.getStringValue();
				if (indexFile == null) {
					throw new InvalidSettingsException("no index file specified, please configure the node first.");
				}
				if (!FileHelper.fileExists(indexFile)) {
					throw new InvalidSettingsException("file \"" + indexFile + "\" does not exist.");
				}
			} else {
				throw new InvalidSettingsException("Invalid source type \"" + sourceType + "\"");
			}
		}
		return new DataTableSpec[] { createOutputSpec() };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// Save, load and validate all handle the same four models. A new setting must be added to
		// all three.
		settingIndexFile.saveSettingsTo(settings);
		settingSeparator.saveSettingsTo(settings);
		settingDirectorySource.saveSettingsTo(settings);
		settingSourceType.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		settingIndexFile.loadSettingsFrom(settings);
		settingSeparator.loadSettingsFrom(settings);
		settingDirectorySource.loadSettingsFrom(settings);
		settingSourceType.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		settingIndexFile.validateSettings(settings);
		settingSeparator.validateSettings(settings);
		settingDirectorySource.validateSettings(settings);
		settingSourceType.validateSettings(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {

	}

}
