/* Stand-in for KNIME's API (org.knime.core.data.DataTableSpec): written from this project's callers. */
package org.knime.core.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.knime.core.node.port.PortObjectSpec;

/** The ordered column specs of a table; column names are unique. */
public final class DataTableSpec implements PortObjectSpec, Iterable<DataColumnSpec> {

    private final String name;

    private final List<DataColumnSpec> columns;

    private final Map<String, Integer> indexByName = new HashMap<>();

    /** @param columns the column specs */
    public DataTableSpec(final DataColumnSpec... columns) {
        this("default", columns);
    }

    /**
     * @param name the table name
     * @param columns the column specs
     */
    public DataTableSpec(final String name, final DataColumnSpec... columns) {
        this.name = name;
        this.columns = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(columns)));
        for (int i = 0; i < columns.length; i++) {
            if (indexByName.put(columns[i].getName(), i) != null) {
                throw new IllegalArgumentException("Duplicate column name \"" + columns[i].getName() + "\".");
            }
        }
    }

    /**
     * @param first the leading columns
     * @param second the columns appended after them
     */
    public DataTableSpec(final DataTableSpec first, final DataTableSpec second) {
        this(first.name, Stream.concat(first.columns.stream(), second.columns.stream()).toArray(DataColumnSpec[]::new));
    }

    /**
     * @param spec a spec
     * @param name a wanted column name
     * @return the name, or, if the spec already has it, the name with the first free suffix " (#i)"
     */
    public static String getUniqueColumnName(final DataTableSpec spec, final String name) {
        if (spec == null || !spec.containsName(name)) {
            return name;
        }
        int i = 1;
        while (spec.containsName(name + " (#" + i + ")")) {
            i++;
        }
        return name + " (#" + i + ")";
    }

    /** @return the table name */
    public String getName() {
        return name;
    }

    /** @return the number of columns */
    public int getNumColumns() {
        return columns.size();
    }

    /**
     * @param index a column index
     * @return the column spec at the index
     */
    public DataColumnSpec getColumnSpec(final int index) {
        return columns.get(index);
    }

    /**
     * @param columnName a column name
     * @return the spec of that column, or null if there is none
     */
    public DataColumnSpec getColumnSpec(final String columnName) {
        int index = findColumnIndex(columnName);
        return index < 0 ? null : columns.get(index);
    }

    /**
     * @param columnName a column name
     * @return the index of the column, -1 if absent
     */
    public int findColumnIndex(final String columnName) {
        Integer index = columnName == null ? null : indexByName.get(columnName);
        return index == null ? -1 : index;
    }

    /**
     * @param columnName a column name
     * @return whether the spec has a column of that name
     */
    public boolean containsName(final String columnName) {
        return findColumnIndex(columnName) >= 0;
    }

    /** @return the column names in order */
    public String[] getColumnNames() {
        return columns.stream().map(DataColumnSpec::getName).toArray(String[]::new);
    }

    /** @return the column specs as a stream */
    public Stream<DataColumnSpec> stream() {
        return columns.stream();
    }

    @Override
    public Iterator<DataColumnSpec> iterator() {
        return columns.iterator();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DataTableSpec other && other.columns.equals(columns);
    }

    @Override
    public int hashCode() {
        return columns.hashCode();
    }

    @Override
    public String toString() {
        return "name=" + name + ",columns=" + columns;
    }

    /**
     * @param row a row of a table with this spec
     * @return its colour; these specs carry no colour model, so every row has the default colour
     */
    public org.knime.core.data.property.ColorAttr getRowColor(final DataRow row) {
        return org.knime.core.data.property.ColorAttr.DEFAULT;
    }

    /**
     * @param row a row of a table with this spec
     * @return its size factor; these specs carry no size model, so every row has factor 1
     */
    public double getRowSizeFactor(final DataRow row) {
        return 1;
    }
}
