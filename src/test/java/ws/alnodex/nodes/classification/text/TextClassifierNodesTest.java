/*
 * Trains a dictionary model from eight labelled sentences and drives the text classifier nodes
 * around their licence checks, reaching their inner state through Internals and reflection. train
 * repeats the learner's work from its configured settings, and predict puts a model into a
 * predictor and returns one output column for the UNSEEN texts. The write test sends the model
 * through the writer's progress stream under gzip and reads it back through the reader's class
 * filter. It then compares predictions from the original and the read model.
 */
package ws.alnodex.nodes.classification.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeProgressMonitor;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.classification.text.AlnodexTextClassifier;
import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.core.Instance;
import ws.alnodex.helper.collection.CollectionHelper;
import ws.alnodex.helper.functional.Predicates;
import ws.alnodex.nodes.testing.Internals;

/** The learner, predictor, writer and reader, from the learner's settings to predicted categories. */
public class TextClassifierNodesTest {

    /**
     * A header plus eight rows, four per category, so both categories have the same number of
     * training texts.
     */
    static final String[] TRAINING = {"text,category", "the cat chased the mouse,animals", "dogs bark at cats,animals",
        "a cat and a dog play,animals", "the mouse fears the cat,animals", "stocks fell as markets crashed,finance",
        "the bank raised interest rates,finance", "investors sold stocks and bonds,finance",
        "markets rallied after the bank report,finance"};

    /**
     * A header, then three texts: animal-like, empty and finance-like; the empty one is expected
     * to give a missing prediction.
     */
    static final String[] UNSEEN = {"text", "my dog chased a cat", "", "bond markets and interest rates"};

    /** Trains as the learner does after its licence check, with word unigrams, stopwords removed and stemmed. */
    public static DictionaryModel train() throws Exception {
        // Setting both n-gram bounds to 1 gives single words only; the keys are the stored setting
        // names, used as they stand.
        TextClassifierLearnerNodeModel learner = model("TextClassifierLearner", Map.of("settingNGramType", "Word",
                "settingMinNGramLength", "1", "settingMaxNGramLength", "1", "removeStopwords", "true", "steam", "true"));
        BufferedDataTable training = table(TRAINING);
        // Configure runs before the private settings field is read, and the column indices below
        // come from those settings.
        learner.hostConfigure(new PortObjectSpec[] {training.getDataTableSpec()});
        TextClassifierLearnerSettings settings = (TextClassifierLearnerSettings) Internals.get(learner, "settings");
        // Turns each training row into an Instance from the text and category column indices; rows
        // it returns as null are filtered out just below.
        RowTrainableConverter converter = new RowTrainableConverter(new ExecutionContext(),
                training.getSpec().findColumnIndex(settings.textColumn.getStringValue()),
                training.getSpec().findColumnIndex(settings.categoryColumn.getStringValue()), -1, training.size());
        Iterable<Instance> instances = CollectionHelper.filter(CollectionHelper.convert(training, converter), Predicates.NOT_NULL);
        // The classifier takes the learner's feature setting, so training uses the configured
        // n-grams.
        return new AlnodexTextClassifier(settings.featureSettings.getFeatureSetting()).train(instances);
    }

    /**
     * Merges the given settings with the fixed text column, builds a predictor, and installs the
     * dictionary. It then applies the predictor's rearranger to UNSEEN and returns the named
     * column, one cell per unseen text.
     */
    private static List<DataCell> predict(DictionaryModel dictionary, Map<String, String> pairs, String column) throws Exception {
        Map<String, String> settings = new HashMap<>(pairs);
        settings.put("settingTextColumn", "text");
        TextClassifierPredictorNodeModel predictor = model("TextClassifierPredictor", settings);
        // what execute sets after the licence check
        Internals.set(predictor, "dictionaryModel", dictionary);
        BufferedDataTable texts = table(UNSEEN);
        return column(rearrange(texts, predictor.createColumnRearranger(texts.getSpec())), column);
    }

    @Test
    void learnedModelPredictsUnseenTextsWithEachScorer() throws Exception {
        DictionaryModel dictionary = train();
        // Two categories, listed animals then finance.
        assertEquals(List.of("animals", "finance"), dictionary.getCategories());
        // Every scorer label must give the same three predictions; the label is the assertion
        // message, so a failure names the scorer.
        for (String scorer : TextClassifierPredictorNodeSettings.ScorerSetting.labels()) {
            List<DataCell> predicted = predict(dictionary, Map.of("settingScorer", scorer), "predictedCategory");
            // MissingCell is shown as "?", so the empty text's missing prediction compares equal
            // to "?".
            assertEquals("[animals, ?, finance]", predicted.toString().replace("MissingCell", "?"), scorer);
        }
        // With class distribution on, the predictor adds a column per category; the first text's
        // animals value must lie above 0.5 and at most 1.
        double animals = Double.parseDouble(predict(dictionary, Map.of("settingClassDistribution", "true"), "animals").get(0).toString());
        assertEquals(true, animals > 0.5 && animals <= 1);
    }

    /** The writer's own stream, as its execute wraps the file after the licence check. */
    @Test
    void modelWrittenThroughTheWritersStreamClassifiesTheSame() throws Exception {
        DictionaryModel dictionary = train();
        // The temp file takes the writer's own extension constant as its suffix and is deleted
        // when the JVM exits.
        File file = Files.createTempFile("model", TextClassifierModelWriterNodeModel.TEXT_CLASSIFIER_MODEL_FILE_EXTENSION).toFile();
        file.deleteOnExit();
        // The nested class is loaded by its binary name with "$", and its (OutputStream,
        // NodeProgressMonitor) constructor is opened with setAccessible.
        Constructor<?> stream = Class.forName(TextClassifierModelWriterNodeModel.class.getName() + "$ProgressOutputStream")
                .getDeclaredConstructor(OutputStream.class, NodeProgressMonitor.class);
        stream.setAccessible(true);
        NodeProgressMonitor monitor = new NodeProgressMonitor();
        // ObjectOutputStream over gzip over the progress stream over the file; closing the chain
        // in try-with-resources makes gzip write its trailer before the file is read back.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream((OutputStream) stream.newInstance(new FileOutputStream(file), monitor)))) {
            out.writeObject(dictionary);
        }
        // A second progress stream over a null sink shares the monitor: writing 1024 bytes sets
        // the message to "Wrote 1 kB".
        OutputStream more = (OutputStream) stream.newInstance(OutputStream.nullOutputStream(), monitor);
        more.write(new byte[1024]);
        assertEquals("Wrote 1 kB", monitor.getMessage());
        // After the monitor is cancelled, the next write throws IOException, so a cancelled write
        // stops inside the stream.
        monitor.setExecuteCanceled();
        assertThrows(IOException.class, () -> more.write(0));
        TextClassifierModelReaderNodeModel reader = model("TextClassifierModelReader", Map.of("inputFile", file.getPath()));
        // Configure, with no input ports, checks the input file; here it exists, and the ".gone"
        // path below fails the same check.
        reader.hostConfigure(new PortObjectSpec[0]);
        // the reader's class filter, as its execute reads after the licence check
        ObjectInputFilter modelClasses = (ObjectInputFilter) Internals.get(reader, "MODEL_CLASSES");
        DictionaryModel read;
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
            in.setObjectInputFilter(modelClasses);
            read = (DictionaryModel) in.readObject();
        }
        // A serialized Date is not a model; the filter rejects it, so readObject throws
        // InvalidClassException instead of returning it.
        ByteArrayOutputStream notAModel = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(notAModel)) {
            out.writeObject(new Date());
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(notAModel.toByteArray()))) {
            in.setObjectInputFilter(modelClasses);
            assertThrows(InvalidClassException.class, in::readObject);
        }
        // Both predictions use the default scorer from an empty settings map; equal columns show
        // the round trip kept the dictionary's behaviour.
        assertEquals(predict(dictionary, Map.of(), "predictedCategory"), predict(read, Map.of(), "predictedCategory"));
        // Wraps the read model in a file-store port object, whose summary gives the term, category
        // and entry counts of the read dictionary.
        FileStoreTextClassifierPortObject portObject = FileStoreTextClassifierPortObject.createPortObject(
                new TextClassifierPortObjectSpec("text"), read, new ExecutionContext().createFileStore(file.getName()));
        assertEquals("Dictionary: 21 terms, 2 categories, 21 entries", portObject.getSummary());

        // A path that does not exist fails as early as configure.
        TextClassifierModelReaderNodeModel missing = model("TextClassifierModelReader", Map.of("inputFile", file.getPath() + ".gone"));
        assertThrows(InvalidSettingsException.class, () -> missing.hostConfigure(new PortObjectSpec[0]));
    }

}
