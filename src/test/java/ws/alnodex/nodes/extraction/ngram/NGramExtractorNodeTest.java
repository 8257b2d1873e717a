/*
 * Tests the n-gram extraction node through its column rearranger. The first test checks the list
 * of word n-grams it appends to each text. The second test checks that validating a changed copy
 * of the settings leaves the settings the model runs with as they were. Settings go in by key
 * through the shared `model` helper, and results are read back by column name.
 */
package ws.alnodex.nodes.extraction.ngram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.NodeSettings;

class NGramExtractorNodeTest {

    @Test
    void appendsTheTextsNGrams() throws Exception {
        // A minimum length of 1 and a maximum of 2 ask for single words and pairs of adjacent
        // words.
        NGramExtractorNodeModel model = model("NGramExtractor", Map.of("settingTextColumn", "text",
                "settingNGramType", "Word", "settingMinNGramLength", "1", "settingMaxNGramLength", "2"));
        BufferedDataTable in = table("text", "Red foxes run", "", "big fox");
        BufferedDataTable out = rearrange(in, model.createColumnRearranger(in.getSpec()));
        // The output column name spells out every effective setting of the extractor, the defaults
        // included, so the test must name it in full to find the column.
        String name = "text (textFeatureType=WORD_NGRAMS, nGramLength=1-2, maxTerms=800, caseSensitive=false, "
                + "language=ENGLISH, removeStopwords=false, stem=false, createSkipGrams=false, termLength=3-20)";
        // "Red foxes run" gives red, red foxes, foxes, foxes run, run in reading order,
        // lower-cased because caseSensitive is false; the empty text gives a missing cell, printed
        // as "?" after the replace.
        assertEquals("[[red, red foxes, foxes, foxes run, run], ?, [big, big fox, fox]]",
                column(out, name).toString().replace("MissingCell", "?"));
    }

    @Test
    void validatingSettingsKeepsTheLiveValues() throws Exception {
        NGramExtractorNodeModel model = model("NGramExtractor", Map.of("settingTextColumn", "text",
                "settingOutputColumn", "grams", "settingsDropTextColumn", "true"));
        // The copy starts from the model's own saved settings so that only the two changed keys
        // differ.
        NodeSettings other = new NodeSettings("model");
        model.hostSaveSettings(other);
        other.addString("settingOutputColumn", "other");
        other.addBoolean("settingsDropTextColumn", false);
        model.validateSettings(other);
        BufferedDataTable in = table("text", "abc");
        // Only "grams" remains: the live drop flag removes the text column and the live output
        // name is kept, so `validateSettings` loaded neither "other" nor false.
        assertEquals("[grams]", java.util.List.of(model.createColumnRearranger(in.getSpec()).createSpec().getColumnNames()).toString());
    }

}
