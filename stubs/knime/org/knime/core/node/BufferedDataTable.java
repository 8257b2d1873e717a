/* Stand-in for KNIME's API (org.knime.core.node.BufferedDataTable): written from this project's callers. */
package org.knime.core.node;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowIterator;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

/** A node's data table: a spec and rows held in memory. It is also the port object of data ports. */
public final class BufferedDataTable implements DataTable, PortObject {

    /** The port type of data tables. */
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(BufferedDataTable.class);

    /** The port type of optional data table inputs. */
    public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(BufferedDataTable.class, true);

    private final DataTableSpec spec;

    private final List<DataRow> rows;

    /**
     * @param spec the table spec
     * @param rows the rows, each with one cell per column
     */
    public BufferedDataTable(final DataTableSpec spec, final List<? extends DataRow> rows) {
        for (DataRow row : rows) {
            if (row.getNumCells() != spec.getNumColumns()) {
                throw new IllegalArgumentException("Row \"" + row.getKey() + "\" has " + row.getNumCells()
                    + " cells, the spec " + spec.getNumColumns() + " columns.");
            }
        }
        this.spec = spec;
        this.rows = List.copyOf(rows);
    }

    @Override
    public DataTableSpec getDataTableSpec() {
        return spec;
    }

    @Override
    public DataTableSpec getSpec() {
        return spec;
    }

    /** @return the number of rows */
    public long size() {
        return rows.size();
    }

    /** @return the number of rows as int */
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public RowIterator iterator() {
        return RowIterator.of(rows.iterator());
    }

    @Override
    public String getSummary() {
        return "Rows: " + rows.size() + ", Cols: " + spec.getNumColumns();
    }

    @Override
    public JComponent[] getViews() {
        Object[][] data = new Object[rows.size()][];
        for (int r = 0; r < data.length; r++) {
            DataRow row = rows.get(r);
            data[r] = new Object[row.getNumCells() + 1];
            data[r][0] = row.getKey();
            for (int c = 0; c < row.getNumCells(); c++) {
                data[r][c + 1] = row.getCell(c);
            }
        }
        String[] header = new String[spec.getNumColumns() + 1];
        header[0] = "Row ID";
        System.arraycopy(spec.getColumnNames(), 0, header, 1, spec.getNumColumns());
        JScrollPane view = new JScrollPane(new JTable(data, header));
        view.setName("Table");
        return new JComponent[]{view};
    }

    @Override
    public String toString() {
        return getSummary();
    }
}
