/* Stand-in for KNIME's API (org.knime.core.data.time.localdatetime.LocalDateTimeCellFactory): written from this project's callers. */
package org.knime.core.data.time.localdatetime;

import java.time.LocalDateTime;
import java.util.Objects;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/** Creates local date-time cells. */
public final class LocalDateTimeCellFactory {

    /** The type of local date-time cells. */
    public static final DataType TYPE = DataType.getType(LocalDateTimeCell.class);

    private LocalDateTimeCellFactory() {
    }

    /**
     * @param localDateTime the date and time, not null
     * @return a cell holding it
     */
    public static DataCell create(final LocalDateTime localDateTime) {
        return new LocalDateTimeCell(Objects.requireNonNull(localDateTime, "localDateTime"));
    }
}
