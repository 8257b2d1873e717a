/* Stand-in for KNIME's API (org.knime.core.data.date.DateAndTimeValue): written from this project's callers. */
package org.knime.core.data.date;

import org.knime.core.data.DataValue;

/** A point in time (UTC) with flags telling which of date, time and milliseconds are set. */
public interface DateAndTimeValue extends DataValue {

    /** @return milliseconds since the epoch, UTC */
    long getUTCTimeInMillis();

    /** @return whether the date part is set */
    boolean hasDate();

    /** @return whether the time part is set */
    boolean hasTime();

    /** @return whether milliseconds are set */
    boolean hasMillis();
}
