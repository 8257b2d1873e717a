/*
 * Tests the second regex extraction node. It checks configure in table mode and in text-only mode,
 * the mapping of regex matches to rows, columns and values, the rule that the COLUMNS mapping
 * needs the match-index placeholder, and the node description listing preset templates. `node`
 * builds a model from shared default settings plus per-test overrides. `map` calls `mapRow`
 * directly on a single input row and prints each resulting row as "key: cells", with missing cells
 * shown as "?".
 */
package ws.alnodex.nodes.extraction.regex2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortObjectSpec;
import org.w3c.dom.Element;

import de.lanvitro.regextractor.RegExTractor;
import hostexample.Host;
import hostexample.Plugin;

class RegexExtractor2NodeTest {

    /**
     * Two named groups, with num optional: "ab1" gives word ab and num 1, while "c" gives word c
     * and no num.
     */
    private static final String PATTERN = "(?<word>[a-z]+)(?<num>\\d)?";

    /**
     * The pairs alternate key and value, so they must come in an even count.
     */
    private static RegexExtractor2NodeModel node(String mapping, String... pairs) throws Exception {
        // The immutable map is copied so that the overrides can replace its defaults. The prefix
        // "m " with its trailing space yields column names such as "m Full Match".
        Map<String, String> settings = new HashMap<>(Map.of("inputColumnName", "text", "pattern", PATTERN,
                "mapping", mapping, "outputColumnNameOrPrefix", "m "));
        for (int i = 0; i < pairs.length; i += 2) {
            settings.put(pairs[i], pairs[i + 1]);
        }
        return model("RegexExtractor2", settings);
    }

    /** The cells of the rows the mapping makes of one input row "id: text", as "key: cells". */
    private static List<String> map(RegexExtractor2NodeModel model, String text, int maxMatchCount) throws Exception {
        // The extractor is built from the same pattern as the node's settings, so its groups line
        // up with the node's output columns.
        RegExTractor extractor = new RegExTractor(PATTERN);
        DataRow row = new DefaultRow(new RowKey("Row1"), new StringCell("id"));
        // A null text is passed to `mapRow` as a null extraction result rather than being
        // extracted.
        return model.mapRow(row, extractor, text == null ? null : extractor.extract(text), maxMatchCount).stream()
                .map(r -> r.getKey() + ": " + StreamSupport.stream(r.spliterator(), false)
                        .map(c -> c.isMissing() ? "?" : c.toString()).collect(Collectors.joining(" ")))
                .collect(Collectors.toList());
    }

    @Test
    void configuresTableAndTextModeAndStopsAtTheLicence() throws Exception {
        RegexExtractor2NodeModel model = node("ROWS", "appendInputId", "true", "dropInputColumn", "true");
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {
                table("id,text", "a,x1").getDataTableSpec() })[0];
        // The text column is dropped and, after it, the full match and the two groups are followed
        // by the appended input row ID column.
        assertEquals(List.of("id", "m Full Match", "m word", "m num", "m RowID"), List.of(spec.getColumnNames()));
        // The test expects execute with a table input to fail with `InvalidSettingsException`.
        assertThrows(InvalidSettingsException.class, () -> model.hostExecute(
                new org.knime.core.node.port.PortObject[] { table("id,text", "a,x1") }, new org.knime.core.node.ExecutionContext()));

        // Without the optional input group, the text in the settings is the input.
        RegexExtractor2NodeFactory factory = (RegexExtractor2NodeFactory) (Object) Plugin.start().factory("RegexExtractor2");
        NodeCreationConfiguration config = factory.createNodeCreationConfig();
        // Turning off the optional "Input" port group leaves the node with no input ports.
        config.getPortConfig().get().setOptionalPortUsed("Input", false);
        RegexExtractor2NodeModel textModel = factory.hostCreateNodeModel(config);
        Host.loadSettings(textModel, Map.of("pattern", PATTERN, "mapping", "MATCH_COUNT", "outputColumnNameOrPrefix", "n"));
        assertEquals(0, textModel.getNrInPorts());
        // MATCH_COUNT yields a single column named by the prefix alone.
        assertEquals(List.of("n"), List.of(((DataTableSpec) textModel.hostConfigure(new PortObjectSpec[0])[0]).getColumnNames()));
    }

    @Test
    void mapsMatchesToRowsColumnsAndValues() throws Exception {
        // several rows of one input row: its key plus "#i"; one row keeps the key
        assertEquals(List.of("Row1#0: id ab1 ab 1", "Row1#1: id c c ?"), map(node("ROWS"), "ab1 c", 0));
        assertEquals(List.of("Row1: id ab ab ?"), map(node("ROWS"), "ab", 0));
        // "12" holds no lowercase letter, so nothing matches and ROWS yields no row at all.
        assertEquals(List.of(), map(node("ROWS"), "12", 0));
        // ROWS_OR_MISSING instead yields one row of missing cells, followed by the appended input
        // row ID.
        assertEquals(List.of("Row1: id ? ? ? Row1"), map(node("ROWS_OR_MISSING", "appendInputId", "true"), "12", 0));
        // SINGLE_ROW keeps only the first match, and with the full match dropped only ab and 1
        // remain.
        assertEquals(List.of("Row1: id ab 1"), map(node("SINGLE_ROW", "dropFullMatchColumn", "true"), "ab1 c", 0));
        // With a maximum of 3 matches, each match gets a word and a num column: ab 1, then c with
        // a missing num, then both missing for the absent third match.
        assertEquals(List.of("Row1: id ab 1 c ? ? ?"),
                map(node("COLUMNS", "dropFullMatchColumn", "true", "outputColumnNameOrPrefix", "$MATCHINDEX"), "ab1 c", 3));
        // The list holds each match's full match and groups in order; the second match's missing
        // num adds no entry.
        assertEquals(List.of("Row1: id [ab1, ab, 1, c, c]"), map(node("LIST"), "ab1 c", 0));
        assertEquals(List.of("Row1: id true"), map(node("IS_MATCH"), "ab1 c", 0));
        assertEquals(List.of("Row1: id false"), map(node("IS_MATCH"), "12", 0));
        // The two matches of "ab1 c" give a count of 2; below, a null text gives a missing count.
        assertEquals(List.of("Row1: id 2"), map(node("MATCH_COUNT"), "ab1 c", 0));
        assertEquals(List.of("Row1: id ?"), map(node("MATCH_COUNT"), null, 0));
        String json = map(node("JSON"), "ab1", 0).get(0);
        assertTrue(json.contains("\"groupName\":\"num\"") && json.contains("\"value\":\"1\""), json);
    }

    @Test
    void columnsMappingNeedsTheMatchIndexPlaceholder() throws Exception {
        // The prefix "m" lacks the match-index placeholder, which COLUMNS needs to tell the
        // columns of each match apart.
        RegexExtractor2NodeModel model = node("COLUMNS", "outputColumnNameOrPrefix", "m");
        assertThrows(InvalidSettingsException.class,
                () -> model.hostConfigure(new PortObjectSpec[] { table("text", "a").getDataTableSpec() }));
    }

    @Test
    void descriptionListsThePresetTemplates() throws Exception {
        RegexExtractor2NodeFactory factory = (RegexExtractor2NodeFactory) (Object) Plugin.start().factory("RegexExtractor2");
        Element description = factory.createNodeDescription().getXMLDescription();
        String text = description.getTextContent();
        // The preset template names "Email address" and "URL" appear in the description text.
        assertTrue(text.contains("Email address") && text.contains("URL"), text);
        // No placeholder text is left unreplaced in the description.
        assertTrue(!text.contains("PLACEHOLDER"));
    }
}
