/* Stand-in for KNIME's API (org.knime.core.data.container.DataContainer): written from this project's callers. */
package org.knime.core.data.container;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnDomain;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.NominalValue;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;

/**
 * Collects rows into a table. Rows are checked against the spec (cell count, cell types, unique keys); on
 * {@link #close()} the possible values of nominal columns (up to 60 per column) are
 * stored in the column domains of the table's spec.
 */
public class DataContainer {

    private static final int MAX_POSSIBLE_VALUES = 60;

    private static final String ZIP_ENTRY = "table.bin";

    private final DataTableSpec spec;

    private final List<DataRow> rows = new ArrayList<>();

    private final Set<RowKey> keys = new HashSet<>();

    private DataTable table;

    /** @param spec the spec of the rows to be added */
    public DataContainer(final DataTableSpec spec) {
        this.spec = spec;
    }

    /**
     * @param row a row matching the spec, with a key not used before
     */
    public void addRowToTable(final DataRow row) {
        if (table != null) {
            throw new IllegalStateException("Container is closed.");
        }
        if (row.getNumCells() != spec.getNumColumns()) {
            throw new IllegalArgumentException("Row \"" + row.getKey() + "\" has " + row.getNumCells()
                + " cells, the spec " + spec.getNumColumns() + " columns.");
        }
        for (int i = 0; i < row.getNumCells(); i++) {
            DataCell cell = row.getCell(i);
            DataType columnType = spec.getColumnSpec(i).getType();
            if (cell == null) {
                throw new NullPointerException("Cell " + i + " of row \"" + row.getKey() + "\" is null.");
            }
            if (!columnType.isASuperTypeOf(cell.getType())) {
                throw new IllegalArgumentException("Runtime type of cell " + i + " of row \"" + row.getKey()
                    + "\" (" + cell.getType() + ") does not fit the column type (" + columnType + ").");
            }
        }
        if (!keys.add(row.getKey())) {
            throw new IllegalArgumentException("Duplicate row key \"" + row.getKey() + "\".");
        }
        rows.add(row);
    }

    /** @return the number of rows added so far */
    public long size() {
        return rows.size();
    }

    /** Closes the container and creates its table; further rows are rejected. */
    public void close() {
        if (table != null) {
            return;
        }
        DataColumnSpec[] columns = new DataColumnSpec[spec.getNumColumns()];
        for (int i = 0; i < columns.length; i++) {
            DataColumnSpec column = spec.getColumnSpec(i);
            columns[i] = column.getType().isCompatible(NominalValue.class) ? withPossibleValues(column, i) : column;
        }
        table = createTable(new DataTableSpec(spec.getName(), columns), rows);
    }

    private DataColumnSpec withPossibleValues(final DataColumnSpec column, final int index) {
        Set<DataCell> values = column.getDomain().getValues() == null ? new LinkedHashSet<>()
            : new LinkedHashSet<>(column.getDomain().getValues());
        for (DataRow row : rows) {
            DataCell cell = row.getCell(index);
            if (!cell.isMissing() && values.add(cell) && values.size() > MAX_POSSIBLE_VALUES) {
                return column;
            }
        }
        DataColumnSpecCreator creator = new DataColumnSpecCreator(column);
        creator.setDomain(new DataColumnDomain(values));
        return creator.createSpec();
    }

    /**
     * Creates the table of a closed container.
     *
     * @param tableSpec the spec with computed domains
     * @param tableRows the rows added
     * @return the table
     */
    protected DataTable createTable(final DataTableSpec tableSpec, final List<DataRow> tableRows) {
        return new ContainerTable(tableSpec, tableRows);
    }

    /** @return the table of the closed container */
    public DataTable getTable() {
        if (table == null) {
            throw new IllegalStateException("Container is not closed.");
        }
        return table;
    }

    /**
     * Writes a table (spec and rows) to a zip file; cells are written with the serializer their class
     * declares, or with Java serialization if it declares none.
     *
     * @param table the table
     * @param file the target file
     * @param exec the monitor for cancellation
     * @throws IOException if writing fails (e.g. a cell cannot be serialized)
     * @throws CanceledExecutionException if canceled
     */
    public static void writeToZip(final DataTable table, final File file, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            zip.putNextEntry(new ZipEntry(ZIP_ENTRY));
            CellOutput out = new CellOutput(zip);
            DataTableSpec tableSpec = table.getDataTableSpec();
            out.writeUTF(tableSpec.getName());
            out.writeInt(tableSpec.getNumColumns());
            for (DataColumnSpec column : tableSpec) {
                out.writeUTF(column.getName());
                out.writeObject(column.getType());
            }
            for (DataRow row : table) {
                exec.checkCanceled();
                out.writeBoolean(true);
                out.writeUTF(row.getKey().getString());
                for (DataCell cell : row) {
                    out.writeDataCell(cell);
                }
            }
            out.writeBoolean(false);
            out.flush();
            zip.closeEntry();
        }
    }

    /**
     * @param file a file written by {@link #writeToZip}
     * @return the table read from it (with domains computed again)
     * @throws IOException if reading fails
     */
    public static ContainerTable readFromZip(final File file) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            ZipEntry entry = zip.getNextEntry();
            if (entry == null || !ZIP_ENTRY.equals(entry.getName())) {
                throw new IOException("Not a table file: " + file);
            }
            CellInput in = new CellInput(zip);
            String name = in.readUTF();
            DataColumnSpec[] columns = new DataColumnSpec[in.readInt()];
            for (int i = 0; i < columns.length; i++) {
                String columnName = in.readUTF();
                columns[i] = new DataColumnSpecCreator(columnName, (DataType)in.readObjectChecked()).createSpec();
            }
            DataContainer container = new DataContainer(new DataTableSpec(name, columns));
            while (in.readBoolean()) {
                RowKey key = new RowKey(in.readUTF());
                DataCell[] cells = new DataCell[columns.length];
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = in.readDataCell();
                }
                container.addRowToTable(new DefaultRow(key, cells));
            }
            container.close();
            return (ContainerTable)container.getTable();
        }
    }
}
