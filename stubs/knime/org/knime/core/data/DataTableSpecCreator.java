/* Stand-in for KNIME's API (org.knime.core.data.DataTableSpecCreator): written from this project's callers. */
package org.knime.core.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Builds a {@link DataTableSpec} column by column. */
public final class DataTableSpecCreator {

    private final List<DataColumnSpec> columns = new ArrayList<>();

    private final String name;

    /** Starts with no columns. */
    public DataTableSpecCreator() {
        name = "default";
    }

    /** @param spec a spec whose name and columns are copied */
    public DataTableSpecCreator(final DataTableSpec spec) {
        name = spec.getName();
        spec.forEach(columns::add);
    }

    /**
     * @param specs columns to append
     * @return this creator
     */
    public DataTableSpecCreator addColumns(final DataColumnSpec... specs) {
        columns.addAll(Arrays.asList(specs));
        return this;
    }

    /** @return a new spec; duplicate column names are rejected */
    public DataTableSpec createSpec() {
        return new DataTableSpec(name, columns.toArray(new DataColumnSpec[0]));
    }
}
