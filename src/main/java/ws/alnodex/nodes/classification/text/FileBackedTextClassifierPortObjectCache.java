package ws.alnodex.nodes.classification.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.knime.core.data.util.memory.MemoryAlert;
import org.knime.core.data.util.memory.MemoryAlertListener;
import org.knime.core.data.util.memory.MemoryAlertSystem;
import org.knime.core.node.KNIMEConstants;
import org.knime.core.node.NodeLogger;

import ws.alnodex.classification.text.DictionaryModel;

/**
 * Static cache for holding dictionary model instances, e.g. in the TextClassifier context. The cache is cleared
 * whenever KNIME raises a memory alert.
 *
 * If a model instance is not cached anymore, it will be read from the temporary model file. The temporary files are
 * deleted on JVM shutdown.
 *
 * This is used by the {@link FileBackedTextClassifierPortObject}s.
 *
 */
@Deprecated
class FileBackedTextClassifierPortObjectCache {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(FileBackedTextClassifierPortObjectCache.class);

    /** The singleton instance. */
    private static final FileBackedTextClassifierPortObjectCache INSTANCE = new FileBackedTextClassifierPortObjectCache();

    /** @return the singleton instance */
    public static FileBackedTextClassifierPortObjectCache getInstance() {
        return INSTANCE;
    }

    private final ConcurrentMap<String, DictionaryModel> modelCache;

    /** Temporary files to delete on shutdown. */
    private final ConcurrentMap<File, Object> cleanup;

    private FileBackedTextClassifierPortObjectCache() {
        this.modelCache = new ConcurrentHashMap<>();
        this.cleanup = new ConcurrentHashMap<>();
        MemoryAlertSystem.getInstance().addListener(new MemoryAlertListener() {
            @Override
            protected boolean memoryAlert(MemoryAlert alert) {
                LOGGER.info("Clearing FileBackedTextClassifierPortObjectCache with " + modelCache.size() + " entries.");
                modelCache.clear();
                // stay registered to react to further alerts
                return false;
            }
        });
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                for (File file : cleanup.keySet()) {
                    file.delete();
                }
            }
        });
    }

    public DictionaryModel get(String identifier) {
        // Load model from file if not present, use key for indicating serialized file.
        return modelCache.computeIfAbsent(identifier, key -> deserializeFromFile(getTempFile(identifier)));
    }

    public void put(String identifier, DictionaryModel model) {
        // first, store file on disk, if that was successful, put into cache
        File tempFile = getTempFile(identifier);
        serializeToFile(model, tempFile);
        modelCache.putIfAbsent(identifier, model);
    }

    public File getTempFile(String identifier) {
        File tempFile = new File(KNIMEConstants.getKNIMETempDir() + "/dictionaryModel_" + identifier + ".ser");
        File tempDir = new File(KNIMEConstants.getKNIMETempDir());
        try {
            File parent = tempFile.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(tempDir.getCanonicalFile())) {
                throw new IllegalArgumentException("Invalid identifier: " + identifier);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        cleanup.put(tempFile, tempFile);
        return tempFile;
    }

    private static void serializeToFile(final DictionaryModel model, File file) {
        try {
            LOGGER.info("Writing DictionaryModel to " + file);
            try (ObjectOutputStream stream = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
                stream.writeObject(model);
            }
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            file.delete();
            throw new IllegalStateException(e);
        }
    }

    private static DictionaryModel deserializeFromFile(File file) {
        try {
            LOGGER.info("Reading DictionaryModel from " + file);
            try (ObjectInput objectInput = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
                return (DictionaryModel) objectInput.readObject();
            }
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Could not deserialize the class, as it does not exist");
        }
    }

}
