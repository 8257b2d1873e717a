/* Stand-in for KNIME's API (org.knime.core.data.DataColumnSpec): written from this project's callers. */
package org.knime.core.data;

import java.util.Objects;

/** The name, type and domain of a table column; created by {@link DataColumnSpecCreator}. */
public final class DataColumnSpec {

    private final String name;

    private final DataType type;

    private final DataColumnDomain domain;

    DataColumnSpec(final String name, final DataType type, final DataColumnDomain domain) {
        this.name = Objects.requireNonNull(name, "Column name must not be null.");
        this.type = Objects.requireNonNull(type, "Column type must not be null.");
        this.domain = domain == null ? new DataColumnDomain(null) : domain;
    }

    /** @return the column name */
    public String getName() {
        return name;
    }

    /** @return the column type */
    public DataType getType() {
        return type;
    }

    /** @return the column domain (never null; its values may be unknown) */
    public DataColumnDomain getDomain() {
        return domain;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DataColumnSpec other && other.name.equals(name) && other.type.equals(type)
            && other.domain.equals(domain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        return "\"" + name + "\" (" + type + ")";
    }
}
