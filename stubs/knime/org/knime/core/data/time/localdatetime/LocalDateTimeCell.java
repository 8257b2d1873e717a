/* Stand-in for KNIME's API (org.knime.core.data.time.localdatetime.LocalDateTimeCell): written from this project's callers. */
package org.knime.core.data.time.localdatetime;

import java.time.LocalDateTime;

import org.knime.core.data.DataCell;

/** A cell holding a date and time without a time zone; created by {@link LocalDateTimeCellFactory}. */
public final class LocalDateTimeCell extends DataCell {

    private static final long serialVersionUID = 1L;

    private final LocalDateTime localDateTime;

    LocalDateTimeCell(final LocalDateTime localDateTime) {
        this.localDateTime = localDateTime;
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return localDateTime.equals(((LocalDateTimeCell)dc).localDateTime);
    }

    @Override
    public int hashCode() {
        return localDateTime.hashCode();
    }

    @Override
    public String toString() {
        return localDateTime.toString();
    }
}
