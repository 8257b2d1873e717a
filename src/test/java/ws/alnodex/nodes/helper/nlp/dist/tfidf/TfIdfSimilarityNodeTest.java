/*
 * Checks TF-IDF similarity against a term corpus built the way the real workflow builds one. The
 * n-gram extractor splits four documents into words. The corpus creator counts those words, and
 * the test reads the counts into a Bag and a document total the way execute would. A MapTermCorpus
 * built from them is put into the similarity model's private field, and pairs of strings are then
 * compared through the model's column rearranger.
 */
package ws.alnodex.nodes.helper.nlp.dist.tfidf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.IntValue;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeModel;

import ws.alnodex.extraction.feature.MapTermCorpus;
import ws.alnodex.helper.collection.Bag;
import ws.alnodex.nodes.extraction.corpus.CorpusCreatorNodeModel;
import ws.alnodex.nodes.extraction.corpus.CorpusCreatorNodeTest;

class TfIdfSimilarityNodeTest {

    /**
     * Single words only, with a minimum term length of 1, so short words such as "a" and "on" also
     * become terms. Both nodes share these settings, so the corpus terms match the terms being
     * compared.
     */
    private static final Map<String, String> WORDS = Map.of("settingNGramType", "Word", "settingMinNGramLength", "1",
            "settingMaxNGramLength", "1", "settingMinTermLength", "1");

    /**
     * Finds createColumnRearranger declared on the model's own class through reflection, because
     * the test cannot call it directly on a plain NodeModel.
     */
    private static ColumnRearranger rearranger(NodeModel model, DataTableSpec spec) throws Exception {
        Method create = model.getClass().getDeclaredMethod("createColumnRearranger", DataTableSpec.class);
        create.setAccessible(true);
        return (ColumnRearranger) create.invoke(model, spec);
    }

    @Test
    void nGramsCorpusAndTfIdfGiveRelatedTextsTheHigherSimilarity() throws Exception {
        // n-grams of a few documents, their corpus, and the frequency table read as execute reads it
        Map<String, String> ngramSettings = new HashMap<>(WORDS);
        ngramSettings.putAll(Map.of("settingTextColumn", "text", "settingOutputColumn", "terms"));
        NodeModel ngrams = model("NGramExtractor", ngramSettings);
        BufferedDataTable documents = table("text", "the cat sat on the mat", "the dog sat on the rug",
                "stock markets fell", "the bank sold stock");
        // Each corpus row holds a term and its count, with one extra row under NUM_DOCS_ENTRY for
        // the document total.
        List<DataRow> corpus = CorpusCreatorNodeTest.corpus(rearrange(documents, rearranger(ngrams, documents.getSpec())), "terms");
        Bag<String> counts = new Bag<>();
        int numDocuments = 0;
        for (DataRow row : corpus) {
            String term = ((StringValue) row.getCell(0)).getStringValue();
            int count = ((IntValue) row.getCell(1)).getIntValue();
            // The document-total row is kept out of the term counts so that it is not treated as a
            // word.
            if (term.equals(CorpusCreatorNodeModel.NUM_DOCS_ENTRY)) {
                numDocuments = count;
            } else {
                counts.add(term, count);
            }
        }
        // All four input documents are counted.
        assertEquals(4, numDocuments);

        Map<String, String> settings = new HashMap<>(WORDS);
        settings.putAll(Map.of("string1Column", "a", "string2Column", "b"));
        TfIdfSimilarityNodeModel model = model("TfIdfSimilarity", settings);
        Field termCorpus = TfIdfSimilarityNodeModel.class.getDeclaredField("termCorpus");
        termCorpus.setAccessible(true);
        // This sets the corpus that execute would otherwise load, so the rearranger can run
        // without execute.
        termCorpus.set(model, new MapTermCorpus(counts, numDocuments));
        // Against "the cat sat on a mat", the first pair shares most words, the second shares only
        // "the" and "sat", and the third shares none. The fourth pair has a missing second string.
        BufferedDataTable pairs = table("a,b", "the cat sat on a mat,a cat on the mat", "the cat sat on a mat,the dog sat",
                "the cat sat on a mat,stock markets fell", "the cat,");
        List<DataCell> similarities = column(rearrange(pairs, model.createColumnRearranger(pairs.getSpec())), "tfIdfSim(a,b)");
        double related = Double.parseDouble(similarities.get(0).toString());
        double loosely = Double.parseDouble(similarities.get(1).toString());
        // The close paraphrase must score above the partial overlap, and the partial overlap must
        // score above zero.
        assertTrue(related > loosely && loosely > 0, similarities.toString());
        // With no common term the similarity is exactly 0.0 rather than missing.
        assertEquals("0.0", similarities.get(2).toString());
        assertTrue(similarities.get(3).isMissing());
    }

}
