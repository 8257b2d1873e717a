/* Stand-in for KNIME's API (org.knime.core.node.util.ColumnSelectionPanel): written from this project's callers. */
package org.knime.core.node.util;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.NotConfigurableException;

/** A panel holding a column selection box (see {@link ColumnSelectionComboxBox}). */
public class ColumnSelectionPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ColumnSelectionComboxBox box;

    /**
     * @param border a border for the panel, may be null
     * @param filter decides which columns are offered
     * @param addNoneCol whether a "none" entry heads the list
     */
    public ColumnSelectionPanel(final Border border, final ColumnFilter filter, final boolean addNoneCol) {
        super(new BorderLayout());
        if (border != null) {
            setBorder(border);
        }
        box = new ColumnSelectionComboxBox(null, filter, addNoneCol);
        add(box, BorderLayout.CENTER);
    }

    /**
     * @param spec the spec, null counts as a spec without columns
     * @param selected the column to select, may be null
     * @throws NotConfigurableException if no column passes the filter and there is no "none" entry
     * @see ColumnSelectionComboxBox#update(DataTableSpec, String)
     */
    public void update(final DataTableSpec spec, final String selected) throws NotConfigurableException {
        box.update(spec, selected);
    }

    /** @return the selected column name, null if "none" or nothing is selected */
    public String getSelectedColumn() {
        return box.getSelectedColumn();
    }

    /** @param listener notified when the selection changes */
    public void addItemListener(final ItemListener listener) {
        box.addItemListener(listener);
    }
}
