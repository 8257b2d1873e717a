/* Stand-in for KNIME's API (org.knime.core.data.DataColumnDomain): written from this project's callers. */
package org.knime.core.data;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/** The domain of a column: its possible values, when known (tables compute them for nominal columns). */
public final class DataColumnDomain {

    private final Set<DataCell> values;

    /** @param values the possible values, or null when unknown */
    public DataColumnDomain(final Set<? extends DataCell> values) {
        this.values = values == null ? null : Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    /** @return the possible values, or null when unknown */
    public Set<DataCell> getValues() {
        return values;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DataColumnDomain other && Objects.equals(other.values, values);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(values);
    }

    @Override
    public String toString() {
        return values == null ? "no values" : values.toString();
    }
}
