/*
 * Drives the corpus creator's nested CorpusData accumulator by reflection. It feeds it the cell of
 * one column for each row and collects the rows its write method passes to a consumer, so a corpus
 * is built without the node's execute. The test checks document counts per term and that configure
 * refuses a column that is not a list.
 */
package ws.alnodex.nodes.extraction.corpus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

public class CorpusCreatorNodeTest {

    /** @return The rows the corpus creator writes after its licence check for a column of term lists. */
    public static List<DataRow> corpus(BufferedDataTable table, String column) throws Exception {
        CorpusCreatorNodeModel model = model("CorpusCreator", Map.of("collectionColumn", column));
        // Configure checks the collection column setting against the table before the accumulator
        // is used.
        model.hostConfigure(new PortObjectSpec[] {table.getDataTableSpec()});
        Class<?> dataClass = Class.forName(CorpusCreatorNodeModel.class.getName() + "$CorpusData");
        Constructor<?> constructor = dataClass.getDeclaredConstructor();
        Method add = dataClass.getDeclaredMethod("add", DataCell.class);
        Method write = dataClass.getDeclaredMethod("write", Consumer.class);
        constructor.setAccessible(true);
        add.setAccessible(true);
        write.setAccessible(true);
        Object data = constructor.newInstance();
        int index = table.getSpec().findColumnIndex(column);
        for (DataRow row : table) {
            // Each cell is added as it is, so the empty list cell also reaches add.
            add.invoke(data, row.getCell(index));
        }
        List<DataRow> rows = new ArrayList<>();
        // write hands each output row to the consumer; in the test the first row is the "#DOCS"
        // total.
        write.invoke(data, (Consumer<DataRow>) rows::add);
        return rows;
    }

    @Test
    void countsTheDocumentsOfEachTerm() throws Exception {
        // Rows "a;b;a", empty and "b;c": a repeat inside a document counts once, so a is 1 and b
        // is 2, and the empty row adds no document, so #DOCS is 2.
        List<DataRow> rows = corpus(table("terms:List", "a;b;a", "", "b;c"), "terms");
        assertEquals("[#DOCS, 2, a, 1, b, 2, c, 1]",
                rows.stream().flatMap(r -> List.of(r.getCell(0), r.getCell(1)).stream()).toList().toString());
        CorpusCreatorNodeModel model = model("CorpusCreator", Map.of("collectionColumn", "text"));
        PortObjectSpec[] specs = {table("text").getDataTableSpec()};
        // A column without the List type is refused at configure.
        assertThrows(InvalidSettingsException.class, () -> model.hostConfigure(specs));
    }

}
