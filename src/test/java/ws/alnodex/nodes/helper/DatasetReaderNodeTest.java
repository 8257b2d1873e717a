/*
 * Tests the dataset reader node's configure step for both source types. An existing index file
 * gives "content" and "categories" columns, and a missing index file is refused with a "does not
 * exist" message. A directory source gives two columns, and a directory setting that points at a
 * file is refused.
 */
package ws.alnodex.nodes.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

class DatasetReaderNodeTest {

    @Test
    void configuresIndexFileAndDirectorySources(@TempDir Path dir) throws Exception {
        // The index names "a.txt", which is never created; configure succeeds without it.
        Path index = Files.writeString(dir.resolve("index.txt"), "a.txt C\n");
        DatasetReaderNodeModel model = model("DatasetReader", Map.of("datasetIndexFile", index.toString()));
        // The node has no input ports, so configure gets an empty spec array.
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[0])[0];
        assertEquals(List.of("content", "categories"), List.of(spec.getColumnNames()));

        InvalidSettingsException missing = assertThrows(InvalidSettingsException.class, () -> model("DatasetReader",
                Map.of("datasetIndexFile", dir.resolve("none.txt").toString())).hostConfigure(new PortObjectSpec[0]));
        assertTrue(missing.getMessage().contains("does not exist"));
        DatasetReaderNodeModel byDirectory = model("DatasetReader",
                Map.of("sourceType", "Directory structure", "datasetDirectory", dir.toString()));
        // The directory holds only the index file, yet configure still gives two columns.
        assertEquals(2, ((DataTableSpec) byDirectory.hostConfigure(new PortObjectSpec[0])[0]).getNumColumns());
        // The index file's path is given as the directory and is refused.
        assertThrows(InvalidSettingsException.class, () -> model("DatasetReader",
                Map.of("sourceType", "Directory structure", "datasetDirectory", index.toString())).hostConfigure(new PortObjectSpec[0]));
    }
}
