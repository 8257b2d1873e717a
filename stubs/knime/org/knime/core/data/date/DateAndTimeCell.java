/* Stand-in for KNIME's API (org.knime.core.data.date.DateAndTimeCell): written from this project's callers. */
package org.knime.core.data.date;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/** A UTC date and/or time cell. Months are zero-based in the constructors, as in {@link java.util.Calendar}. */
public final class DateAndTimeCell extends DataCell implements DateAndTimeValue {

    private static final long serialVersionUID = 1L;

    /** The type of date-and-time cells. */
    public static final DataType TYPE = DataType.getType(DateAndTimeCell.class);

    private final long utcMillis;

    private final boolean hasDate;

    private final boolean hasTime;

    private final boolean hasMillis;

    /**
     * @param utcMillis milliseconds since the epoch, UTC
     * @param hasDate whether the date part is set
     * @param hasTime whether the time part is set
     * @param hasMillis whether milliseconds are set (requires the time part)
     */
    public DateAndTimeCell(final long utcMillis, final boolean hasDate, final boolean hasTime, final boolean hasMillis) {
        if (!hasDate && !hasTime) {
            throw new IllegalArgumentException("Date and time cell must have a date or a time.");
        }
        if (hasMillis && !hasTime) {
            throw new IllegalArgumentException("Milliseconds require a time.");
        }
        this.utcMillis = utcMillis;
        this.hasDate = hasDate;
        this.hasTime = hasTime;
        this.hasMillis = hasMillis;
    }

    /**
     * A date without time.
     *
     * @param year the year
     * @param month the zero-based month
     * @param dayOfMonth the day of the month
     */
    public DateAndTimeCell(final int year, final int month, final int dayOfMonth) {
        this(millis(year, month, dayOfMonth, 0, 0, 0, 0), true, false, false);
    }

    /**
     * A date with time, without milliseconds.
     *
     * @param year the year
     * @param month the zero-based month
     * @param dayOfMonth the day of the month
     * @param hourOfDay the hour
     * @param minute the minute
     * @param second the second
     */
    public DateAndTimeCell(final int year, final int month, final int dayOfMonth, final int hourOfDay,
        final int minute, final int second) {
        this(millis(year, month, dayOfMonth, hourOfDay, minute, second, 0), true, true, false);
    }

    /**
     * A date with time and milliseconds.
     *
     * @param year the year
     * @param month the zero-based month
     * @param dayOfMonth the day of the month
     * @param hourOfDay the hour
     * @param minute the minute
     * @param second the second
     * @param millis the milliseconds
     */
    public DateAndTimeCell(final int year, final int month, final int dayOfMonth, final int hourOfDay,
        final int minute, final int second, final int millis) {
        this(millis(year, month, dayOfMonth, hourOfDay, minute, second, millis), true, true, true);
    }

    private static long millis(final int year, final int month, final int day, final int hour, final int minute,
        final int second, final int millis) {
        return LocalDateTime.of(year, month + 1, day, hour, minute, second, millis * 1_000_000)
            .toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    @Override
    public long getUTCTimeInMillis() {
        return utcMillis;
    }

    @Override
    public boolean hasDate() {
        return hasDate;
    }

    @Override
    public boolean hasTime() {
        return hasTime;
    }

    @Override
    public boolean hasMillis() {
        return hasMillis;
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        DateAndTimeCell other = (DateAndTimeCell)dc;
        return other.utcMillis == utcMillis && other.hasDate == hasDate && other.hasTime == hasTime
            && other.hasMillis == hasMillis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(utcMillis) * 8 + (hasDate ? 4 : 0) + (hasTime ? 2 : 0) + (hasMillis ? 1 : 0);
    }

    @Override
    public String toString() {
        String pattern = (hasDate ? "yyyy-MM-dd" : "") + (hasDate && hasTime ? "'T'" : "")
            + (hasTime ? "HH:mm:ss" : "") + (hasMillis ? ".SSS" : "");
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(utcMillis));
    }
}
