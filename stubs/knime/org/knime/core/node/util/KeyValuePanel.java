/* Stand-in for KNIME's API (org.knime.core.node.util.KeyValuePanel): written from this project's callers. */
package org.knime.core.node.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** An editable two-column table of key/value pairs with buttons to add and remove rows. */
public class KeyValuePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultTableModel tableModel = new DefaultTableModel(new Object[] {"Key", "Value"}, 0);

    private final JTable table = new JTable(tableModel);

    /** Creates an empty panel. */
    public KeyValuePanel() {
        super(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(400, 200));
        add(scrollPane, BorderLayout.CENTER);
        JButton addButton = new JButton("Add");
        addButton.addActionListener(e -> tableModel.addRow(new Object[] {"", ""}));
        JButton removeButton = new JButton("Remove");
        removeButton.addActionListener(e -> {
            stopEditing();
            int[] rows = table.getSelectedRows();
            for (int i = rows.length - 1; i >= 0; i--) {
                tableModel.removeRow(rows[i]);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(addButton);
        buttons.add(removeButton);
        add(buttons, BorderLayout.SOUTH);
    }

    private void stopEditing() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    private String[] column(final int column) {
        stopEditing();
        String[] values = new String[tableModel.getRowCount()];
        for (int row = 0; row < values.length; row++) {
            Object value = tableModel.getValueAt(row, column);
            values[row] = value == null ? "" : value.toString();
        }
        return values;
    }

    /** @return the keys, row by row */
    public String[] getKeys() {
        return column(0);
    }

    /** @return the values, row by row (index i belongs to key i) */
    public String[] getValues() {
        return column(1);
    }

    /**
     * Replaces the table's rows.
     *
     * @param keys the keys
     * @param values the values, same length as the keys
     */
    public void setTableData(final String[] keys, final String[] values) {
        if (keys.length != values.length) {
            throw new IllegalArgumentException("Keys and values differ in length.");
        }
        stopEditing();
        tableModel.setRowCount(0);
        for (int i = 0; i < keys.length; i++) {
            tableModel.addRow(new Object[] {keys[i], values[i]});
        }
    }
}
