package ws.alnodex.nodes.classification.text.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.classification.text.DictionaryTrieModel;
import ws.alnodex.classification.text.PruningStrategies;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.helper.functional.Predicates;
import ws.alnodex.nodes.classification.text.TextClassifierNodesTest;

class TextClassifierModelUtilsTest {

    /** Rebuilds the model as the pruner does after its licence check. */
    private static List<String> prunedTerms(Set<Predicate<CategoryEntries>> filters) throws Exception {
        DictionaryModel model = TextClassifierNodesTest.train();
        DictionaryTrieModel.Builder builder = new DictionaryTrieModel.Builder();
        builder.setName(model.getName());
        builder.setFeatureSetting(model.getFeatureSetting());
        builder.addDictionary(model);
        builder.setPruningStrategy(Predicates.and(filters));
        List<String> terms = new ArrayList<>();
        builder.create().forEach(entry -> terms.add(entry.getTerm()));
        return terms;
    }

    @Test
    void pruningDropsRareAndUninformativeTerms() throws Exception {
        assertEquals(21, prunedTerms(Set.of()).size());
        assertEquals(List.of("bank", "cat", "dog", "market", "mous", "stock"), prunedTerms(Set.of(PruningStrategies.termCount(2))));
        // "cat" occurs in every animal text (1 bit), "mous" in half of them (0.31 bits)
        DictionaryModel model = TextClassifierNodesTest.train();
        assertEquals(List.of("cat"), prunedTerms(Set.of(PruningStrategies.termCount(2),
                new PruningStrategies.InformationGainPruningStrategy(model, 0.5))));
    }

    private static BufferedDataTable table(TextClassifierModelToTableNodeModel node, String method) throws Exception {
        Method create = node.getClass().getDeclaredMethod(method, ExecutionContext.class, DictionaryModel.class);
        create.setAccessible(true);
        return (BufferedDataTable) create.invoke(node, new ExecutionContext(), TextClassifierNodesTest.train());
    }

    @Test
    void modelToTableListsTermsCountsAndPriors() throws Exception {
        TextClassifierModelToTableNodeModel counts = model("TextClassifierModelToTable", Map.of());
        BufferedDataTable terms = table(counts, "createTermsTable");
        assertEquals("[after, bank, bark, bond, cat]", column(terms, "Token").subList(0, 5).toString());
        assertEquals("[4, 0, 4]", List.of(column(terms, "animals").get(4), column(terms, "finance").get(4),
                column(terms, "count").get(4)).toString());
        assertEquals("[animals, finance]", column(table(counts, "createCategoryPriorsTable"), "Category").toString());
        assertEquals("[4, 4]", column(table(counts, "createCategoryPriorsTable"), "count").toString());
        TextClassifierModelToTableNodeModel relative = model("TextClassifierModelToTable", Map.of("relativeCounts", "true"));
        assertEquals("1.0", column(table(relative, "createTermsTable"), "animals").get(4).toString());
        assertEquals("[0.5, 0.5]", column(table(relative, "createCategoryPriorsTable"), "probability").toString());
    }

}
