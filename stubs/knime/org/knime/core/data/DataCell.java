/* Stand-in for KNIME's API (org.knime.core.data.DataCell): written from this project's callers. */
package org.knime.core.data;

import java.io.Serializable;

/** An immutable table cell. Two cells are equal when they are of the same class and {@link #equalsDataCell} agrees. */
public abstract class DataCell implements DataValue, Serializable {

    private static final long serialVersionUID = 1L;

    /** @return whether this cell is a missing value (only {@link MissingCell} is) */
    public boolean isMissing() {
        return false;
    }

    /** @return the type of this cell, derived from its class */
    public DataType getType() {
        return DataType.getType(getClass());
    }

    /**
     * Compares the content of this cell with another cell of the same class.
     *
     * @param dc a non-null cell of the same class
     * @return whether both cells hold the same value
     */
    protected abstract boolean equalsDataCell(DataCell dc);

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return equalsDataCell((DataCell)obj);
    }

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
