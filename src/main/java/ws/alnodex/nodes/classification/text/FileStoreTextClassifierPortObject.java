/*
 * Holds a text classifier dictionary model as a KNIME file store port object. createPortObject
 * writes the model into the file store with gzip-compressed Java serialization, and the object
 * itself keeps only a weak reference to the model plus three summary counts. Saving writes just
 * those counts as XML into the port ZIP stream; the serialized model stays in the file store and
 * is not touched by save. Loading goes through the no-argument constructor and then load, which
 * restores the spec and counts and leaves the weak reference empty. The first getModel call after
 * that reads the model back from file store 0.
 */
package ws.alnodex.nodes.classification.text;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComponent;

import org.knime.core.data.filestore.FileStore;
import org.knime.core.data.filestore.FileStorePortObject;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortObjectZipInputStream;
import org.knime.core.node.port.PortObjectZipOutputStream;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

import ws.alnodex.classification.text.DictionaryModel;

/**
 * A file store port object for holding the text classifier model.
 *
 */
public class FileStoreTextClassifierPortObject extends FileStorePortObject implements ITextClassifierPortObject {

    /** We need a serializer for our port object. */
    public static final class Serializer extends PortObject.PortObjectSerializer<FileStoreTextClassifierPortObject> {

        @Override
        public void savePortObject(final FileStoreTextClassifierPortObject portObject, final PortObjectZipOutputStream out,
                                   final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
            // Delegates to the private save, which writes only the metadata counts and never the
            // model bytes.
            portObject.save(out, exec);
        }

        @Override
        public FileStoreTextClassifierPortObject loadPortObject(final PortObjectZipInputStream in, final PortObjectSpec spec,
                                                                final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
            // The order matters because load sets spec and modelReference. Without it
            // modelReference stays null, and getModel would fail on modelReference.get().
            FileStoreTextClassifierPortObject portObject = new FileStoreTextClassifierPortObject();
            portObject.load(in, spec, exec);
            return portObject;
        }

    }

    /** This is the public port type of this port object. */
    @SuppressWarnings({"hiding", "squid:ClassVariableVisibilityCheck"})
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(FileStoreTextClassifierPortObject.class);

    /**
     * Root key of the ModelContent that holds the three counts; save and load must use the same
     * key names.
     */
    private static final String CFG_META_DATA = "modelContent";

    private static final String NUM_UNIQ_TERMS = "numUniqTerms";

    private static final String NUM_CATEGORIES = "numCategories";

    private static final String NUM_ENTRIES = "numEntries";

    /** Weak reference to the in-memory model; once it is cleared, the model is read again from the file store. */
    private WeakReference<DictionaryModel> modelReference;

    /**
     * Not final because the serialization path assigns it in load, after the no-argument
     * constructor has run.
     */
    private TextClassifierPortObjectSpec spec;

    /** Summary information. */
    private int numUniqTerms, numCategories, numEntries;

    /** Creates the port object and serializes the model into the given file store. */
    public static FileStoreTextClassifierPortObject createPortObject(TextClassifierPortObjectSpec spec, DictionaryModel dictionaryModel, FileStore fileStore) {
        // The object is built before the model is written. If serialization fails, the IOException
        // is rethrown as IllegalStateException and the object is never returned.
        FileStoreTextClassifierPortObject po = new FileStoreTextClassifierPortObject(spec, dictionaryModel, fileStore);
        try {
            serialize(dictionaryModel, fileStore);
        } catch (IOException e) {
            throw new IllegalStateException("Something went wrong during serialization.", e);
        }
        return po;
    }

    /** Constructor for this port object. */
    private FileStoreTextClassifierPortObject(TextClassifierPortObjectSpec spec, DictionaryModel model, FileStore fileStore) {
        // The single file store passed here is the one deserialize later fetches as index 0.
        super(Lists.newArrayList(fileStore));
        this.spec = spec;
        // The reference keeps the model only while some caller still holds it strongly; once it is
        // garbage collected, getModel reads it again from the file.
        this.modelReference = new WeakReference<>(model);
        this.numUniqTerms = model.getNumUniqTerms();
        this.numCategories = model.getNumCategories();
        this.numEntries = model.getNumEntries();
    }

    /** Serialization constructor. */
    public FileStoreTextClassifierPortObject() {
    }

    @Override
    // sync. we use it only as one model (in Java). during lazy init obtain a lock,
    // do file read while lock is held, prevents multiple reads
    public synchronized DictionaryModel getModel() {
        // This is null after load, which stores an empty reference, or after the collector has
        // cleared the model.
        DictionaryModel dictionaryModel = modelReference.get();
        if (dictionaryModel == null) {
            try {
                dictionaryModel = deserialize();
            } catch (IOException | ClassNotFoundException e) {
                throw new IllegalStateException("Something went wrong during deserialization.", e);
            }
            // Replaces the cleared reference; the strong local returned below keeps the fresh
            // model alive for this caller.
            this.modelReference = new WeakReference<>(dictionaryModel);
        }
        return dictionaryModel;
    }

    /**
     * Reads the exact format serialize writes, an ObjectInputStream over gzip over the file;
     * changing one side requires changing the other.
     */
    private DictionaryModel deserialize() throws IOException, ClassNotFoundException {
        FileStore fileStore = getFileStore(0);
        File file = fileStore.getFile();

        try (ObjectInputStream input = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
            return (DictionaryModel) input.readObject();
        }
    }

    /**
     * Groups digits with US separators, so for example 12345 terms are shown as "12,345 terms".
     */
    public String getSummary() {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        return String.format("Dictionary: %s terms, %s categories, %s entries", format.format(numUniqTerms), format.format(numCategories),
                format.format(numEntries));
    }

    @Override
    public TextClassifierPortObjectSpec getSpec() {
        return spec;
    }

    /**
     * The spec is not written here; on load it arrives as the spec argument instead.
     */
    private void save(PortObjectZipOutputStream out, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        ModelContent metaContent = new ModelContent(CFG_META_DATA);
        metaContent.addInt(NUM_UNIQ_TERMS, numUniqTerms);
        metaContent.addInt(NUM_CATEGORIES, numCategories);
        metaContent.addInt(NUM_ENTRIES, numEntries);
        metaContent.saveToXML(out);
    }

    private void load(PortObjectZipInputStream in, PortObjectSpec spec, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // The cast throws ClassCastException if the framework supplies a spec of another type.
        this.spec = (TextClassifierPortObjectSpec) spec;
        // An empty reference rather than null, so getModel sees a null model and lazily
        // deserializes instead of failing.
        this.modelReference = new WeakReference<>(null);
        ModelContentRO modelContent = ModelContent.loadFromXML(in);
        try {
            this.numUniqTerms = modelContent.getInt(NUM_UNIQ_TERMS);
            this.numCategories = modelContent.getInt(NUM_CATEGORIES);
            this.numEntries = modelContent.getInt(NUM_ENTRIES);
        } catch (InvalidSettingsException e) {
            // A missing count key is reported as an IOException that keeps the original message
            // and cause.
            throw new IOException("Unable to restore meta information: " + e.getMessage(), e);
        }
    }

    /**
     * FileOutputStream replaces any existing content of the file store's file.
     */
    private static void serialize(DictionaryModel dictionaryModel, FileStore fileStore) throws IOException {
        File file = fileStore.getFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            out.writeObject(dictionaryModel);
        }
    }

    @Override
    public JComponent[] getViews() {
        // This port object offers no views, so an empty array is returned.
        return new JComponent[0];
    }

}
