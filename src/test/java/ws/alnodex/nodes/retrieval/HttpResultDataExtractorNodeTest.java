/*
 * Tests the node that splits an HTTP result column into a string value, status, headers and
 * locations, and its deprecated alias that outputs the raw content. The input table holds one
 * result and one missing cell. Configure succeeds, and execute is refused without a licence. The
 * private three-argument createColumnRearranger is then called through reflection to produce the
 * output.
 */
package ws.alnodex.nodes.retrieval;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.run;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.blob.BinaryObjectDataValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.retrieval.HttpResult;

class HttpResultDataExtractorNodeTest {

    /**
     * "héllo" is encoded in ISO-8859-1, so é takes one byte and the content is 5 bytes. The
     * Content-Type header declares the same charset, and X-Two has two values.
     */
    private static final HttpResult RESULT = new HttpResult("http://example.com/a", "h\u00e9llo".getBytes(StandardCharsets.ISO_8859_1),
            Map.of("Content-Type", List.of("text/plain; charset=ISO-8859-1"), "X-Two", List.of("1", "2")), 404, 5,
            List.of("http://example.com/b"));

    /**
     * Row0 holds the result cell and Row1 a missing cell, both in a column of HttpResultCell2's
     * type.
     */
    static BufferedDataTable resultTable() {
        BufferedDataContainer container = new ExecutionContext().createDataContainer(
                new DataTableSpec(new DataColumnSpecCreator("result", HttpResultCell2.TYPE).createSpec()));
        container.addRowToTable(new DefaultRow(new RowKey("Row0"), HttpResultCellFactory.createCell(RESULT)));
        container.addRowToTable(new DefaultRow(new RowKey("Row1"), DataType.getMissingCell()));
        container.close();
        return container.getTable();
    }

    private static BufferedDataTable extract(String node, Map<String, String> settings) throws Exception {
        BufferedDataTable in = resultTable();
        HttpResultDataExtractorNodeModel model = model(node, settings);
        model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()});
        // Execute is refused first, so the output below comes only from the rearranger.
        assertThrows(InvalidSettingsException.class, () -> run(model, in));
        Method create = HttpResultDataExtractorNodeModel.class.getDeclaredMethod("createColumnRearranger",
                DataTableSpec.class, BufferedDataTable.class, ExecutionContext.class);
        create.setAccessible(true);
        // A fresh ExecutionContext stands in for the one execute would pass.
        return rearrange(in, (ColumnRearranger) create.invoke(model, in.getDataTableSpec(), in, new ExecutionContext()));
    }

    @Test
    void extractsStringStatusHeadersAndLocationsBehindTheLicenceCheck() throws Exception {
        BufferedDataTable out = extract("HttpResultDataExtractor", Map.of("inputColumn", "result", "appendStatusInformation", "true",
                "appendHeaderInformation", "true", "locations", "true"));
        // One column is appended per header name, after the string value and the status code, and
        // the locations come last.
        assertEquals(List.of("result", "String value", "Status code", "Content-Type", "X-Two", "Locations"),
                List.of(out.getDataTableSpec().getColumnNames()));
        List<DataRow> rows = new ArrayList<>();
        out.forEach(rows::add);
        DataRow row = rows.get(0);
        // The bytes are decoded with the charset from Content-Type, which gives "héllo" back.
        assertEquals("h\u00e9llo", row.getCell(1).toString());
        assertEquals("404", row.getCell(2).toString());
        // A header with several values is joined with ", ".
        assertEquals("1, 2", row.getCell(4).toString());
        assertEquals("[http://example.com/b]", row.getCell(5).toString());
        // A missing result gives missing cells in every appended column.
        for (int i = 1; i < 6; i++) {
            assertTrue(rows.get(1).getCell(i).isMissing());
        }
    }

    @Test
    void extractsBinaryContentThroughTheDeprecatedAlias() throws Exception {
        // The old factory name still resolves to the same model. With binaryOutput set, the
        // appended cell is binary.
        BufferedDataTable out = extract("HttpResultToStringNodeFactory", Map.of("binaryOutput", "true"));
        BinaryObjectDataValue binary = (BinaryObjectDataValue) out.iterator().next().getCell(1);
        // The binary cell holds exactly the stored content bytes.
        assertArrayEquals(RESULT.getContent(), binary.openInputStream().readAllBytes());
    }

}
