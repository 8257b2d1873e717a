/* Stand-in for KNIME's API (org.knime.core.data.MissingCell): written from this project's callers. */
package org.knime.core.data;

/** A missing value, optionally carrying the reason why it is missing. All missing cells are equal. */
public final class MissingCell extends DataCell {

    private static final long serialVersionUID = 1L;

    private final String error;

    /** @param error the reason the value is missing, may be null */
    public MissingCell(final String error) {
        this.error = error;
    }

    @Override
    public boolean isMissing() {
        return true;
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return true;
    }

    @Override
    public int hashCode() {
        return MissingCell.class.hashCode();
    }

    @Override
    public String toString() {
        return "?";
    }
}
