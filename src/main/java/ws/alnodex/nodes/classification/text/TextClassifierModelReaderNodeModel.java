/*
 * Loads a classifier model stored as a gzip-compressed Java object stream and outputs it as a port
 * object backed by a file store. configure turns the configured path into a URL and, for file URLs
 * only, checks that it names an existing regular file. execute opens the URL, reports read
 * progress, limits deserialization to the listed model classes and rejects any result that is not
 * a DictionaryModel. getURLFromSettings accepts either a URL string or a readable file path.
 */
package ws.alnodex.nodes.classification.text;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.knime.core.data.filestore.FileStore;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeCreationContext;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.helper.ProgressReporter;
import ws.alnodex.helper.io.ProgressReporterInputStream;
import ws.alnodex.nodes.KnimeProgressAdapter;
import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * Reads a text classifier from a file store.
 * 
 */
public class TextClassifierModelReaderNodeModel extends NodeModel {
	private static final NodeLogger logger = NodeLogger.getLogger(TextClassifierModelReaderNodeModel.class);
	/**
	 * Key of the path setting; the reader dialog builds its settings model with it too.
	 */
	static final String CFGKEY_INPUT_FILE = "inputFile";

	/** The classes a written model consists of; reading any other class is refused. */
	private static final ObjectInputFilter MODEL_CLASSES = ObjectInputFilter.Config.createFilter(
			"ws.alnodex.classification.text.*;ws.alnodex.helper.constants.Language;"
					+ "java.lang.Enum;java.lang.Object;java.util.ArrayList;java.util.Collections$Unmodifiable*;!*");

	private final SettingsModelString settingInputFile = TextClassifierModelReaderNodeDialog.createSettingsFilePath();

	protected TextClassifierModelReaderNodeModel() {
		super(new PortType[] {}, new PortType[] { FileStoreTextClassifierPortObject.TYPE });
	}

	/**
	 * Stores the context URL as a string, which getURLFromSettings later parses back into a URL.
	 */
	protected TextClassifierModelReaderNodeModel(NodeCreationContext context) {
		this();
		this.settingInputFile.setStringValue(context.getUrl().toString());
	}

	@Override
	protected PortObject[] execute(PortObject[] inData, ExecutionContext exec) throws Exception {
		AlnodexPluginActivator.checkLicense();
		String filePath = this.settingInputFile.getStringValue();
		URL url = getURLFromSettings(filePath);

		ProgressReporter reporter = new KnimeProgressAdapter(exec);
		Object deserializedObject;
		// Progress is measured on the raw stream beneath the gzip layer, so it counts compressed
		// bytes read.
		try (ObjectInputStream objectInputStream = new ObjectInputStream(new GZIPInputStream(
				new ProgressReporterInputStream(url.openStream(), reporter)))) {
			// The filter must be set before readObject; the stream refuses a filter once reading
			// has begun.
			objectInputStream.setObjectInputFilter(MODEL_CLASSES);
			deserializedObject = objectInputStream.readObject();
		}
		// A stream holding another permitted class still fails here.
		if (!(deserializedObject instanceof DictionaryModel)) {
			throw new IllegalStateException(
					"The deserialized object is not of type DictionaryModel (actual: "
							+ deserializedObject.getClass().getCanonicalName() + ")");
		}
		final DictionaryModel dictionaryModel = (DictionaryModel) deserializedObject;

		TextClassifierPortObjectSpec spec = new TextClassifierPortObjectSpec();
		final FileStore fileStore = exec.createFileStore(UUID.randomUUID().toString());
		return new PortObject[] { FileStoreTextClassifierPortObject.createPortObject(spec, dictionaryModel,
				fileStore) };
	}

	@Override
	protected void reset() {
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		String inputFile = this.settingInputFile.getStringValue();
		// A never-set path gets this clearer message; an empty string goes on to
		// getURLFromSettings, which rejects it.
		if (inputFile == null) {
			throw new InvalidSettingsException("Specify an input file to read.");
		}
		URL url = getURLFromSettings(inputFile);
		// Only file URLs can be checked here; other protocols are first touched when execute opens
		// them.
		if ("file".equals(url.getProtocol())) { // local file
			final File file;
			try {
				// toURI fails for file URLs with unescaped characters, e.g. a space in
				// "file:/tmp/my model", which the URL constructor accepts.
				file = new File(url.toURI()).getAbsoluteFile();
			} catch (URISyntaxException e) {
				throw new InvalidSettingsException("Invalid URL: \"" + inputFile + "\".");
			}
			if (!file.exists()) {
				throw new InvalidSettingsException("The specified file \"" + inputFile + "\" does not exist.");
			}
			if (!file.isFile()) {
				throw new InvalidSettingsException("The specified input \"" + inputFile + "\" is not a file.");
			}
			logger.debug(file + " exists.");
		}
		return new PortObjectSpec[] { new TextClassifierPortObjectSpec() };
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		this.settingInputFile.saveSettingsTo(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		this.settingInputFile.loadSettingsFrom(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		this.settingInputFile.validateSettings(settings);
	}

	@Override
	protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	/**
	 * @param fileS The file/url presented by a String.
	 * @return The URL representing the string.
	 * @throws org.knime.core.node.InvalidSettingsException If the string is not correct.
	 */
	static URL getURLFromSettings(final String fileS) throws InvalidSettingsException {
		// check if it is a URL first. Simply attempt to create one. The
		// constructor
		// throws a MalformedURLException otherwise.
		if (fileS == null || fileS.length() == 0) {
			throw new InvalidSettingsException("No file/url specified");
		}
		// A string with a protocol, e.g. file:/tmp/model, parses here; a bare path such as
		// /tmp/model has none, throws and falls through to the file check.
		try {
			return new URL(fileS);
		} catch (MalformedURLException e) {
			// continue url handling
		}
		File file = new File(fileS);
		if (!(file.isFile() && file.canRead())) {
			throw new InvalidSettingsException("File/URL \"" + fileS + "\" cannot be parsed as a URL or "
					+ "represents a non exising file location");
		}

		try {
			// Made absolute first so a relative path resolves against the working directory.
			return file.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new InvalidSettingsException(e);
		}

	}
}
