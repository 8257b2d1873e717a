/*
 * Tests the text classifier model utilities on the model that TextClassifierNodesTest.train
 * builds. It covers pruning by term count and by information gain, the pruner node's settings and
 * configure, and the two tables the model-to-table node produces. pruned rebuilds a trie model
 * from a dictionary under a pruning predicate and lists the surviving terms. table calls the
 * node's table builders by reflection, so no licence-guarded execute is needed.
 */
package ws.alnodex.nodes.classification.text.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.classification.text.DictionaryTrieModel;
import ws.alnodex.classification.text.PruningStrategies;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.nodes.classification.text.FileStoreTextClassifierPortObject;
import ws.alnodex.nodes.classification.text.TextClassifierNodesTest;
import ws.alnodex.nodes.classification.text.TextClassifierPortObjectSpec;

class TextClassifierModelUtilsTest {

    /** @return The terms of the model rebuilt with the strategy, as the pruner rebuilds it. */
    private static List<String> pruned(DictionaryModel model, Predicate<CategoryEntries> strategy) {
        List<String> terms = new ArrayList<>();
        // Terms are collected in the trie's iteration order, which the expected lists show to be
        // alphabetical.
        new DictionaryTrieModel.Builder().addDictionary(model).setPruningStrategy(strategy).create()
                .forEach(entry -> terms.add(entry.getTerm()));
        return terms;
    }

    @Test
    void pruningStrategiesDropRareAndUninformativeTerms() throws Exception {
        DictionaryModel model = TextClassifierNodesTest.train();
        Predicate<CategoryEntries> frequent = PruningStrategies.termCount(2);
        // With a count threshold of 2, six terms remain, spelled as the model stores them, such as
        // "mous".
        assertEquals(List.of("bank", "cat", "dog", "market", "mous", "stock"), pruned(model, frequent));
        // "cat" occurs in every animal text (1 bit), "mous" in half of them (0.31 bits)
        assertEquals(List.of("cat"), pruned(model, frequent.and(new PruningStrategies.InformationGainPruningStrategy(model, 0.5))));
    }

    /** The pruner's bounded settings, its open output spec, and the licence check before pruning. */
    @Test
    void prunerTakesItsSettingsAndStopsAtTheLicenceCheck() throws Exception {
        // A minimum term count of 0 is out of range, so building the model from these settings
        // already throws.
        assertThrows(InvalidSettingsException.class, () -> model("TextClassifierModelPruner", Map.of("minimumTermCount", "0")));
        TextClassifierModelPrunerNodeModel pruner = model("TextClassifierModelPruner",
                Map.of("minimumTermCount", "2", "minimumInformationGain", "0.5"));
        TextClassifierPortObjectSpec spec = new TextClassifierPortObjectSpec("text");
        assertArrayEquals(new PortObjectSpec[1], pruner.hostConfigure(new PortObjectSpec[] {spec}));
        // The input port object wraps a freshly trained model in a file store named "model".
        PortObject in = FileStoreTextClassifierPortObject.createPortObject(spec, TextClassifierNodesTest.train(),
                new ExecutionContext().createFileStore("model"));
        assertThrows(InvalidSettingsException.class, () -> pruner.hostExecute(new PortObject[] {in}, new ExecutionContext()));
    }

    /**
     * Looks up a builder by name with (ExecutionContext, DictionaryModel) parameters, opens it
     * with setAccessible and invokes it on a newly trained model. Each call trains again, so the
     * tables do not share a model.
     */
    private static BufferedDataTable table(TextClassifierModelToTableNodeModel node, String method) throws Exception {
        Method create = node.getClass().getDeclaredMethod(method, ExecutionContext.class, DictionaryModel.class);
        create.setAccessible(true);
        return (BufferedDataTable) create.invoke(node, new ExecutionContext(), TextClassifierNodesTest.train());
    }

    @Test
    void modelToTableListsTermsCountsAndPriors() throws Exception {
        TextClassifierModelToTableNodeModel counts = model("TextClassifierModelToTable", Map.of());
        BufferedDataTable terms = table(counts, "createTermsTable");
        // Tokens are listed alphabetically, so row 4 is "cat".
        assertEquals("[after, bank, bark, bond, cat]", column(terms, "Token").subList(0, 5).toString());
        // The row for cat: 4 in animals, 0 in finance and 4 in all; cat occurs in each of the four
        // animal texts.
        assertEquals("[4, 0, 4]", List.of(column(terms, "animals").get(4), column(terms, "finance").get(4),
                column(terms, "count").get(4)).toString());
        assertEquals("[animals, finance]", column(table(counts, "createCategoryPriorsTable"), "Category").toString());
        // Each category has a prior count of 4, the number of its training texts.
        assertEquals("[4, 4]", column(table(counts, "createCategoryPriorsTable"), "count").toString());
        TextClassifierModelToTableNodeModel relative = model("TextClassifierModelToTable", Map.of("relativeCounts", "true"));
        // With relativeCounts on, cat's animals value becomes 1.0 and each prior becomes 4 of 8
        // texts, which is 0.5.
        assertEquals("1.0", column(table(relative, "createTermsTable"), "animals").get(4).toString());
        assertEquals("[0.5, 0.5]", column(table(relative, "createCategoryPriorsTable"), "probability").toString());
    }

}
