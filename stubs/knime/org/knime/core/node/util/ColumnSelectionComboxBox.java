/* Stand-in for KNIME's API (org.knime.core.node.util.ColumnSelectionComboxBox): written from this project's callers. */
package org.knime.core.node.util;

import javax.swing.JComboBox;
import javax.swing.border.Border;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataValue;
import org.knime.core.node.NotConfigurableException;

/**
 * A combo box of the column names of a table spec that pass a column filter, optionally headed by
 * a "none" entry (selected, it makes {@link #getSelectedColumn()} return null).
 */
public class ColumnSelectionComboxBox extends JComboBox<String> {

    private static final long serialVersionUID = 1L;

    private static final String NONE = "<none>";

    private final boolean addNoneCol;

    private ColumnFilter filter;

    /**
     * @param border a border, may be null
     * @param filterClasses the value classes a column must be compatible with (one suffices)
     */
    @SafeVarargs
    public ColumnSelectionComboxBox(final Border border, final Class<? extends DataValue>... filterClasses) {
        this(border, new DataValueColumnFilter(filterClasses), false);
    }

    /**
     * @param border a border, may be null
     * @param filter decides which columns are offered
     * @param addNoneCol whether a "none" entry heads the list
     */
    public ColumnSelectionComboxBox(final Border border, final ColumnFilter filter, final boolean addNoneCol) {
        this.filter = filter;
        this.addNoneCol = addNoneCol;
        if (border != null) {
            setBorder(border);
        }
    }

    /** @param filter the new filter; takes effect with the next {@link #update(DataTableSpec, String)} */
    public void setColumnFilter(final ColumnFilter filter) {
        this.filter = filter;
    }

    /**
     * Refills the list from the spec and selects the given column if offered, else the first
     * entry ("none" if there is one).
     *
     * @param spec the spec, null counts as a spec without columns
     * @param selected the column to select, may be null
     * @throws NotConfigurableException if no column passes the filter and there is no "none" entry
     */
    public void update(final DataTableSpec spec, final String selected) throws NotConfigurableException {
        removeAllItems();
        if (addNoneCol) {
            addItem(NONE);
        }
        if (spec != null) {
            for (DataColumnSpec colSpec : spec) {
                if (filter.includeColumn(colSpec)) {
                    addItem(colSpec.getName());
                }
            }
        }
        if (!addNoneCol && getItemCount() == 0) {
            throw new NotConfigurableException(filter.allFilteredMsg());
        }
        int first = addNoneCol ? 1 : 0;
        int index = -1;
        for (int i = first; i < getItemCount() && selected != null; i++) {
            if (getItemAt(i).equals(selected)) {
                index = i;
            }
        }
        setSelectedIndex(Math.max(index, 0));
    }

    /** @return the selected column name, null if "none" or nothing is selected */
    public String getSelectedColumn() {
        int index = getSelectedIndex();
        return index < 0 || (addNoneCol && index == 0) ? null : getItemAt(index);
    }
}
