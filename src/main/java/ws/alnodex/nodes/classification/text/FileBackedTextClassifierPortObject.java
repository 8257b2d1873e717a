package ws.alnodex.nodes.classification.text;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;

import org.knime.core.data.util.NonClosableInputStream;
import org.knime.core.data.util.NonClosableOutputStream;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortObjectZipInputStream;
import org.knime.core.node.port.PortObjectZipOutputStream;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

import ws.alnodex.classification.text.DictionaryModel;

/**
 * <p>
 * A classifier model port object, whose dictionary is kept in a temporary file in the KNIME temp directory and held in
 * the {@link FileBackedTextClassifierPortObjectCache}. The port object itself only carries an identifier and some
 * summary information.
 * </p>
 *
 * <ul>
 * <li>When the model is first created, it is serialized to a temporary file and put into the cache.</li>
 * <li>When the port object is saved, the temporary file is copied into the port object's ZIP stream.</li>
 * <li>When the port object is loaded, the serialized model is copied back to the temporary file, unless that file
 * already exists. {@link #getModel()} lazily reads the model from the file if it is not cached.</li>
 * </ul>
 */
@Deprecated
public class FileBackedTextClassifierPortObject extends AbstractTextClassifierPortObject {

    /**
     * We need a serializer for our port object.
     */
    public static class Serializer extends PortObject.PortObjectSerializer<FileBackedTextClassifierPortObject> {

        private static final Object WRITE_LOCK = new Object();

        private static final String META_DATA = "metaData.xml";

        private static final String IDENTIFIER = "identifier";

        private static final String NUM_UNIQ_TERMS = "numUniqTerms";

        private static final String NUM_CATEGORIES = "numCategories";

        private static final String NUM_ENTRIES = "numEntries";

        private static final String FILE_NAME = "textClassifier.ser";

        @Override
        public void savePortObject(final FileBackedTextClassifierPortObject portObject, final PortObjectZipOutputStream out,
                                   final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
            out.putNextEntry(new ZipEntry(META_DATA));
            ModelContent metaContent = new ModelContent(META_DATA);
            metaContent.addString(IDENTIFIER, portObject.identifier);
            metaContent.addInt(NUM_UNIQ_TERMS, portObject.numUniqTerms);
            metaContent.addInt(NUM_CATEGORIES, portObject.numCategories);
            metaContent.addInt(NUM_ENTRIES, portObject.numEntries);
            metaContent.saveToXML(new NonClosableOutputStream.Zip(out));

            out.putNextEntry(new ZipEntry(FILE_NAME));
            File source = portObject.getSerializedDictionaryFile();
            LOGGER.info("Saving " + source + " in PortObject");
            exec.setMessage("Saving " + source + " in PortObject");
            Files.copy(source.toPath(), out);
        }

        @Override
        public FileBackedTextClassifierPortObject loadPortObject(final PortObjectZipInputStream in, final PortObjectSpec spec,
                                                                 final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
            String entryName = in.getNextEntry().getName();
            if (!META_DATA.equals(entryName)) {
                throw new IOException("ZIP entry has unexpected name: " + entryName + ", expected " + META_DATA);
            }
            ModelContentRO metaContent = ModelContent.loadFromXML(new NonClosableInputStream.Zip(in));
            String identifier;
            int numUniqTerms, numCategories, numEntries;
            try {
                identifier = metaContent.getString(IDENTIFIER);
                numUniqTerms = metaContent.getInt(NUM_UNIQ_TERMS);
                numCategories = metaContent.getInt(NUM_CATEGORIES);
                numEntries = metaContent.getInt(NUM_ENTRIES);
            } catch (InvalidSettingsException e) {
                throw new IOException("One of the required settings keys was missing.");
            }
            entryName = in.getNextEntry().getName();
            if (!FILE_NAME.equals(entryName)) {
                throw new IOException("ZIP entry has unexpected name: " + entryName + ", expected " + FILE_NAME);
            }
            File target = FileBackedTextClassifierPortObjectCache.getInstance().getTempFile(identifier);
            synchronized (WRITE_LOCK) {
                if (target.isFile()) {
                    LOGGER.info("File " + target + " for PortObject already exists.");
                } else {
                    LOGGER.info("Copy PortObject to " + target);
                    exec.setMessage("Copy PortObject to " + target);
                    try {
                        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException e) {
                        Files.deleteIfExists(target.toPath());
                        throw e;
                    }
                }
            }
            return new FileBackedTextClassifierPortObject((TextClassifierPortObjectSpec) spec, identifier, numUniqTerms, numCategories, numEntries);
        }

    }

    private static final NodeLogger LOGGER = NodeLogger.getLogger(FileBackedTextClassifierPortObject.class);

    /** This is the public port type of this port object. */
    @SuppressWarnings("hiding")
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(FileBackedTextClassifierPortObject.class);

    /** A unique id for this port object. */
    private final String identifier;

    /** Summary information. */
    private final int numUniqTerms, numCategories, numEntries;

    /** Constructor for this port object. */
    public FileBackedTextClassifierPortObject(TextClassifierPortObjectSpec spec, DictionaryModel model) {
        super(spec);
        this.identifier = UUID.randomUUID().toString();
        this.numUniqTerms = model.getNumUniqTerms();
        this.numCategories = model.getNumCategories();
        this.numEntries = model.getNumEntries();
        FileBackedTextClassifierPortObjectCache.getInstance().put(identifier, model);
    }

    /** Constructor for the deserialization of this port object. */
    private FileBackedTextClassifierPortObject(TextClassifierPortObjectSpec spec, String identifier, int numUniqTerms, int numCategories,
                                               int numEntries) {
        super(spec);
        this.identifier = identifier;
        this.numUniqTerms = numUniqTerms;
        this.numCategories = numCategories;
        this.numEntries = numEntries;
    }

    public String getSummary() {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        return String.format("Dictionary %s: %s terms, %s categories, %s entries", identifier, format.format(numUniqTerms),
                format.format(numCategories), format.format(numEntries));
    }

    @Override
    public DictionaryModel getModel() {
        return FileBackedTextClassifierPortObjectCache.getInstance().get(identifier);
    }

    private File getSerializedDictionaryFile() {
        return FileBackedTextClassifierPortObjectCache.getInstance().getTempFile(identifier);
    }

}
