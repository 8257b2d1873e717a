/*
 * Tests the first regex extraction node's configure step and the storage of regex templates. With
 * a table spec, configure appends the output column after the input columns. With a null spec,
 * only the output column is left. The templates test saves the user's own templates, loads them
 * back together with the preset ones, and checks that a saved template named like a preset does
 * not replace that preset.
 */
package ws.alnodex.nodes.extraction.regex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.port.PortObjectSpec;

import de.lanvitro.regextractor.RegexTemplate;
import hostexample.Plugin;

class RegexExtractorNodeTest {

    @Test
    void configuresTableInputAndTextInput() throws Exception {
        // The LIST mapping makes the output a list column of strings, as the type check below
        // shows.
        RegexExtractorNodeModel model = model("RegexExtractor", Map.of("inputColumnName", "text",
                "pattern", "(?<key>\\w+)=(\\d+)", "mapping", "LIST", "outputColumnNameOrPrefix", "pairs"));
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {
                table("id,text", "a,x=1").getDataTableSpec() })[0];
        assertEquals(List.of("id", "text", "pairs"), List.of(spec.getColumnNames()));
        assertEquals(ListCell.getCollectionType(StringCell.TYPE), spec.getColumnSpec("pairs").getType());
        // no table: the dummy text column is dropped
        DataTableSpec textSpec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] { null })[0];
        assertEquals(List.of("pairs"), List.of(textSpec.getColumnNames()));
    }

    @Test
    void savesOwnTemplatesAndLoadsThemWithThePresets() throws Exception {
        // The test host's plugin is started before template settings are written or read.
        Plugin.start();
        try {
            // The second template reuses the preset name "URL", is marked read-only and has its
            // own regex, to see whether it would overwrite the preset.
            RegexExtractorTemplateSettings.save(List.of(new RegexTemplate("Aaa mine", "a+", 0),
                    new RegexTemplate("URL", "changed", 0, true)));
            List<? extends RegexTemplate> loaded = RegexExtractorTemplateSettings.load();
            // In this data the user's own template comes first in the loaded list, and it stays
            // editable.
            assertEquals("Aaa mine", loaded.get(0).getName());
            assertFalse(loaded.get(0).isReadonly());
            List<? extends RegexTemplate> urls = loaded.stream().filter(t -> t.getName().equals("URL")).collect(Collectors.toList());
            assertEquals(1, urls.size());
            // Exactly one "URL" survives: the read-only preset with its own regex, not the saved
            // "changed".
            assertTrue(urls.get(0).isReadonly() && !urls.get(0).getRegex().equals("changed"));
            // The presets are loaded as well, so the list holds more than the entries saved here.
            assertTrue(loaded.size() > 3);
        } finally {
            // Saving an empty list afterwards leaves no own templates behind for other tests.
            RegexExtractorTemplateSettings.save(List.of());
        }
    }
}
