/* Stand-in for KNIME's API (org.knime.core.data.time.localdatetime.LocalDateTimeCell): written from this project's callers. */
package org.knime.core.data.time.localdatetime;

import java.time.LocalDateTime;
import java.util.Objects;

import org.knime.core.data.DataCell;

/** A cell holding a date and time without zone; created by {@link LocalDateTimeCellFactory}. */
public final class LocalDateTimeCell extends DataCell {

    private static final long serialVersionUID = 1L;

    private final LocalDateTime dateTime;

    LocalDateTimeCell(final LocalDateTime dateTime) {
        this.dateTime = Objects.requireNonNull(dateTime, "dateTime");
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return dateTime.equals(((LocalDateTimeCell)dc).dateTime);
    }

    @Override
    public int hashCode() {
        return dateTime.hashCode();
    }

    /** @return ISO form, e.g. 2024-03-05T14:30 */
    @Override
    public String toString() {
        return dateTime.toString();
    }
}
