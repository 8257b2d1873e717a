/*
 * Trains a text classifier from a table with a text column, a category column and an optional
 * weight column, and outputs it as a port object stored in a file store. Both the batch execute
 * path and the streaming operator end in runTraining, which maps rows to instances through a
 * converter, drops null results and passes the rest to the classifier's train method. configure
 * checks the configured columns and, when they cannot be found, guesses them and writes the
 * guesses back into the shared settings, so runTraining later resolves the same names.
 */
package ws.alnodex.nodes.classification.text;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.data.filestore.FileStore;
import org.knime.core.data.util.memory.MemoryAlertSystem;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.InputPortRole;
import org.knime.core.node.streamable.PartitionInfo;
import org.knime.core.node.streamable.PortInput;
import org.knime.core.node.streamable.PortObjectOutput;
import org.knime.core.node.streamable.PortOutput;
import org.knime.core.node.streamable.RowInput;
import org.knime.core.node.streamable.StreamableOperator;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.classification.text.FeatureSetting;
import ws.alnodex.classification.text.AlnodexTextClassifier;
import ws.alnodex.core.Instance;
import ws.alnodex.helper.collection.AbstractIterator2;
import ws.alnodex.helper.collection.CollectionHelper;
import ws.alnodex.helper.functional.Predicates;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

public class TextClassifierLearnerNodeModel extends NodeModel {
	private static final NodeLogger logger = NodeLogger.getLogger(TextClassifierLearnerNodeModel.class);
	/**
	 * Above this count a trained model still gets returned, only with a warning: 26 categories
	 * warn, 25 do not.
	 */
	private static final int NUM_CATEGORIES_WARNING = 25;
	private final TextClassifierLearnerSettings settings = new TextClassifierLearnerSettings();

	protected TextClassifierLearnerNodeModel() {
		// One table input and one classifier port output.
		super(new PortType[] { BufferedDataTable.TYPE }, new PortType[] { ITextClassifierPortObject.TYPE });
	}

	@Override
	protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec) throws Exception {
		AlnodexPluginActivator.checkLicense();
		BufferedDataTable trainTable = (BufferedDataTable) inData[0];
		// The real row count goes to the converter here; the streaming path passes -1 because a
		// row stream has no size in advance.
		long rowCount = trainTable.size();
		FileStoreTextClassifierPortObject portObject = runTraining(trainTable.getSpec(), rowCount, trainTable, exec);
		return new PortObject[] { portObject };
	}

	private FileStoreTextClassifierPortObject runTraining(final DataTableSpec inTableSpec, long rowCount,
			Iterable<DataRow> rows, final ExecutionContext exec) throws CanceledExecutionException, Exception {
		int textIndex = inTableSpec.findColumnIndex(this.settings.textColumn.getStringValue());
		int categoryIndex = inTableSpec.findColumnIndex(this.settings.categoryColumn.getStringValue());
		int weightIndex = inTableSpec.findColumnIndex(this.settings.weightColumn.getStringValue());

		RowTrainableConverter converter = new RowTrainableConverter(exec, textIndex, categoryIndex, weightIndex, rowCount);
		Iterable<Instance> trainables = CollectionHelper.convert(rows, converter);
		// Rows the converter maps to null are removed before training sees them.
		trainables = CollectionHelper.filter(trainables, Predicates.NOT_NULL);
		// The converter listens to the global memory alert system only while training runs; the
		// finally block removes it under the same condition, so the singleton holds no reference
		// after this call, even on failure.
		if (!this.settings.disableMemoryWarnings.getBooleanValue()) {
			MemoryAlertSystem.getInstance().addListener(converter);
		}

		exec.setProgress("Training the model");
		FeatureSetting featureSetting = this.settings.featureSettings.getFeatureSetting();
		logger.info("Feature setting: " + featureSetting);
		AlnodexTextClassifier classifier = new AlnodexTextClassifier(featureSetting);

		final DictionaryModel dictionaryModel;
		try {
			dictionaryModel = classifier.train(trainables);
		} catch (Exception e) {
			// Cancellation can arrive wrapped as the cause of another exception; rethrowing the
			// cause lets the framework treat the run as canceled rather than failed.
			if (e.getCause() instanceof CanceledExecutionException) {
				throw (CanceledExecutionException) e.getCause();
			} else {
				throw e;
			}
		} finally {
			if (!this.settings.disableMemoryWarnings.getBooleanValue()) {
				MemoryAlertSystem.getInstance().removeListener(converter);
			}
		}
		// Read only after training, when the converter has processed the rows.
		if (converter.getNumCategories() > NUM_CATEGORIES_WARNING) {
			this.setWarningMessage("Trained lots of categories ("
					+ converter.getNumCategories()
					+ "), make sure the correct category input has been selected and keep in mind, that classification performance degrades, when a great number of categories need to be predicted.");
		}
		TextClassifierPortObjectSpec portObjectSpec = new TextClassifierPortObjectSpec(
				this.settings.textColumn.getStringValue());
		// A random UUID names the file store, so each run creates a distinct one.
		final FileStore fileStore = exec.createFileStore(UUID.randomUUID().toString());
		return FileStoreTextClassifierPortObject.createPortObject(portObjectSpec, dictionaryModel, fileStore);
	}

	@Override
	public StreamableOperator createStreamableOperator(PartitionInfo partitionInfo, PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {
		final DataTableSpec inSpec = (DataTableSpec) inSpecs[0];
		return new StreamableOperator() {
			@Override
			public void runFinal(final PortInput[] inputs, final PortOutput[] outputs, final ExecutionContext exec)
					throws Exception {
				@SuppressWarnings("resource")
				RowInput trainTable = (RowInput) inputs[0];
				// Wraps the row stream as an Iterable that may be iterated once: polled rows
				// cannot be replayed, so a second iterator() call throws instead of returning an
				// empty or partial sequence.
				Iterable<DataRow> iterableRows = new Iterable<DataRow>() {
					boolean consumed = false;

					@Override
					public Iterator<DataRow> iterator() {
						if (consumed) {
							throw new IllegalStateException(
									"iterator was already used; this should not happen");
						}
						consumed = true;
						return new AbstractIterator2<DataRow>() {
							@Override
							protected DataRow getNext() {
								DataRow ret;
								try {
									// poll returns null at the end of the input; the input is
									// closed both there and on interruption before the iterator
									// stops or fails.
									ret = trainTable.poll();
								} catch (InterruptedException e) {
									trainTable.close();
									throw new IllegalStateException(e);
								}
								if (ret == null) {
									trainTable.close();
									return finished();
								}
								return ret;
							}
						};
					}
				};
				// -1 stands for an unknown row count, as noted in execute.
				FileStoreTextClassifierPortObject portObject = runTraining(inSpec, -1, iterableRows, exec);
				logger.debug("created dictionary: " + portObject.getSummary());
				PortObjectOutput resultObject = (PortObjectOutput) outputs[0];
				resultObject.setPortObject(portObject);
			}
		};
	}

	@Override
	public InputPortRole[] getInputPortRoles() {
		// The single input is streamable but not distributed, so every row reaches this one
		// operator and feeds one model.
		return new InputPortRole[] { InputPortRole.NONDISTRIBUTED_STREAMABLE };
	}

	@Override
	protected void reset() {
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		DataTableSpec inSpec = (DataTableSpec) inSpecs[0];
		// find configured columns or try to guess them
		DataColumnSpec textColSpec = AlnodexKnimeHelper.getColumn(inSpec,
				this.settings.textColumn.getStringValue(), StringValue.class);
		DataColumnSpec categoryColSpec = AlnodexKnimeHelper.getColumn(inSpec,
				this.settings.categoryColumn.getStringValue(), StringValue.class);
		List<String> guessedColumns = new ArrayList<>();
		// Holds the position just after a guessed text column, e.g. text guessed at index 2 gives
		// 3, so the category guess starts there; it stays 0 when the text column was configured.
		int startIndex = 0;
		if (textColSpec == null) {
			textColSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
			String columnName = textColSpec.getName();
			guessedColumns.add("text input: " + columnName);
			// Storing the guess in the settings makes runTraining look up this same column.
			this.settings.textColumn.setStringValue(columnName);
			startIndex = inSpec.findColumnIndex(columnName) + 1;
		}
		if (categoryColSpec == null) {
			categoryColSpec = AlnodexKnimeHelper.guessColumn(inSpec, startIndex, StringValue.class);
			String columnName = categoryColSpec.getName();
			guessedColumns.add("category input: " + columnName);
			this.settings.categoryColumn.setStringValue(columnName);
		}
		// The warning lists each guessed column, e.g. "Guessed column name(s): text input: a,
		// category input: b".
		if (guessedColumns.size() > 0) {
			String warningMessage = String.format("Guessed column name(s): %s",
					StringUtils.join(guessedColumns, ", "));
			this.setWarningMessage(warningMessage);
		}
		// The output spec carries the text column name, guessed or configured.
		return new PortObjectSpec[] { new TextClassifierPortObjectSpec(this.settings.textColumn.getStringValue()) };
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.settings.saveSettingsTo(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.settings.loadValidatedSettingsFrom(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

		this.settings.validateSettings(settings);
	}

	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
		// Nothing to do :-)
	}

	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
		// Nothing to do :-)
	}
}
