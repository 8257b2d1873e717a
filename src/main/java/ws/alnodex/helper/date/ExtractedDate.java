package ws.alnodex.helper.date;

import java.util.Arrays;

/**
 * A date (and time) found in a text by {@link DateParser}: its fields and the pattern it was
 * written in.
 */
public final class ExtractedDate {

    private final int[] fields;

    private final String format;

    private final String text;

    /**
     * @param fields Year, month, day, hour, minute, second; negative when absent.
     * @param format The pattern the date is written in, e.g. "MMMM d, yyyy HH:mm".
     * @param text The date as written.
     */
    ExtractedDate(int[] fields, String format, String text) {
        this.fields = fields.clone();
        this.format = format;
        this.text = text;
    }

    /**
     * @param field 1 (year), 2 (month), 3 (day), 4 (hour), 5 (minute) or 6 (second).
     * @return The field's value, or a negative number when the date does not give it.
     */
    public int get(int field) {
        return fields[field - 1];
    }

    /**
     * @return The pattern the date is written in, in the letters of
     *         {@link java.time.format.DateTimeFormatter}, e.g. "dd.MM.yyyy" or "EEEE, MMMM d, yyyy h:mm a".
     */
    public String getFormat() {
        return format;
    }

    @Override
    public String toString() {
        return text + " " + Arrays.toString(fields) + " (" + format + ")";
    }

}
