/*
 * Tests the MediaWiki dump reader node on a two-page bzip2 dump written to a temporary directory.
 * Without inputs, configure must give a 12-column spec. The full run is refused, so the test runs
 * the node's streamable operator directly into a buffered row output and checks both rows. It
 * covers the raw and stripped text of a content page and the flags and lists of a redirect page.
 */
package ws.alnodex.nodes.retrieval.wiki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.streamable.BufferedDataTableRowOutput;
import org.knime.core.node.streamable.PortOutput;

import ws.alnodex.retrieval.wiki.Dumps;

class MediaWikiReaderNodeTest {

    /**
     * One page mixing an infobox, bold text, plain and piped links, a ref, an entity, a comment, a
     * file link with a nested link, a heading, a list item, two coord templates and two
     * categories.
     */
    static final String BERLIN = "{{Infobox city|name=Berlin}}\n'''Berlin''' (also '''Berlin, [[Germany]]''') is the "
            + "capital of [[Germany|German]] lands<ref>Source</ref> on the [[Spree]].&nbsp;{{coord|1|2}}\n"
            + "[[File:Berlin.jpg|thumb|The [[Reichstag]]]]\n== History ==\n* Founded<!-- when? --> early.\n"
            + "{{coord|52|31|N|13|24|30|E|display=inline,title}}\n[[Category:Capitals]]\n[[Category:Cities|B]]";

    /** The dump read through the node's own streamable operator, as execute runs it after the check. */
    @Test
    void readsABzip2DumpIntoRowsBehindTheLicenceCheck(@TempDir Path dir) throws Exception {
        // Each array is one page, starting with id, namespace and title. The fourth entry is null
        // for the first page and "Berlin" for the second, whose text redirects to the first.
        File dump = Dumps.write(dir.resolve("test.xml.bz2").toFile(), new String[] {"10", "0", "Berlin", null, BERLIN},
                new String[] {"11", "0", "Berlin, Germany", "Berlin", "#REDIRECT [[Berlin]]"});
        MediaWikiReaderNodeModel model = model("MediaWikiReader", Map.of("dumpFile", dump.getPath()));
        // The reader has no input port, so configure gets an empty spec array.
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[0])[0];
        assertEquals(12, spec.getNumColumns());
        assertThrows(InvalidSettingsException.class, () -> run(model));

        ExecutionContext exec = new ExecutionContext();
        BufferedDataTableRowOutput output = new BufferedDataTableRowOutput(exec.createDataContainer(spec));
        // Partition info and inputs are null because nothing is read from ports; runFinal writes
        // each page as a row into output.
        model.createStreamableOperator(null, null).runFinal(null, new PortOutput[] {output}, exec);
        List<DataRow> rows = new ArrayList<>();
        output.getDataTable().forEach(rows::add);
        assertEquals(2, rows.size());
        List<String> berlin = new ArrayList<>();
        // Missing cells become "?" so every position stays filled in the list.
        rows.get(0).forEach(cell -> berlin.add(cell.isMissing() ? "?" : cell.toString()));
        assertEquals(List.of("10", "0", "Berlin", BERLIN), berlin.subList(0, 4));
        // Links keep only their label, and the ref, comment, templates, file line and categories
        // are gone. The heading and list item stay as text without their markup.
        assertEquals("Berlin (also Berlin, Germany) is the capital of German lands on the Spree.\n\n"
                + "History\nFounded early.", berlin.get(4));
        // Germany appears twice, once per link to it, and the link nested in the file caption
        // counts too.
        assertEquals(List.of("false", "?", "[Berlin, Germany]", "[Capitals, Cities]", "false",
                "[Germany, Germany, Spree, Reichstag]"), berlin.subList(5, 11));
        // Only the latitude is checked: 52°31′N is 52 + 31/60 ≈ 52.5167, taken from the coord
        // template with display=inline,title rather than {{coord|1|2}}.
        assertEquals(52.5167, Double.parseDouble(berlin.get(11).split("[;,\\s]+")[0]), 1e-4);
        // The redirect page: id 11, cell 5 true, cell 6 the target Berlin.
        assertEquals("11 true Berlin", rows.get(1).getCell(0) + " " + rows.get(1).getCell(5) + " " + rows.get(1).getCell(6));
    }
}
