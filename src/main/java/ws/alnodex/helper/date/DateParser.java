package ws.alnodex.helper.date;

import java.time.DateTimeException;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds dates (with an optional time) in a text: the common numeric forms (ISO "2024-03-05", US
 * "03/05/2024", European "05.03.2024" and "13/05/2024") and the written English forms ("March 5,
 * 2024", "Tuesday, 5th of March 2024", "Mar 2024"), each optionally followed by a time such as
 * "14:30", "14:30:15" or "at 2:30 pm".
 */
public final class DateParser {

    private static final String MONTH_NAME = "(?<mn>jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|june?"
            + "|july?|aug(?:ust)?|sep(?:t(?:ember)?)?|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?)\\.?";

    private static final String WEEKDAY = "(?:(?<wd>mon(?:day)?|tue(?:s(?:day)?)?|wed(?:nesday)?|thu(?:r(?:s(?:day)?)?)?"
            + "|fri(?:day)?|sat(?:urday)?|sun(?:day)?)\\.?,?\\s+)?";

    private static final String ORDINAL = "(?:st|nd|rd|th)?";

    private static final String TIME = "(?:(?<sep>T|,?\\s+(?:at\\s+)?)(?<h>\\d{1,2}):(?<min>\\d{2})(?::(?<s>\\d{2}))?"
            + "(?:\\s*(?<ap>[ap])\\.?m\\b\\.?)?)?";

    private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

    /** A form of dates: its pattern and the format of its date part. */
    private record Form(Pattern pattern, String format) {
        Form(String regex, String format) {
            this(Pattern.compile("(?<![\\w.])" + regex + TIME + "(?!\\d)", Pattern.CASE_INSENSITIVE), format);
        }
    }

    /** The forms, the preferred first (a US date is taken before a European one). */
    private static final List<Form> FORMS = List.of(
            new Form("(?<y>\\d{4})-(?<m>\\d{1,2})-(?<d>\\d{1,2})", "yyyy-MM-dd"),
            new Form("(?<y>\\d{4})/(?<m>\\d{1,2})/(?<d>\\d{1,2})", "yyyy/MM/dd"),
            new Form("(?<m>\\d{1,2})/(?<d>\\d{1,2})/(?<y>\\d{4})", "MM/dd/yyyy"),
            new Form("(?<d>\\d{1,2})/(?<m>\\d{1,2})/(?<y>\\d{4})", "dd/MM/yyyy"),
            new Form("(?<d>\\d{1,2})\\.(?<m>\\d{1,2})\\.(?<y>\\d{4})", "dd.MM.yyyy"),
            new Form("(?<d>\\d{1,2})-(?<m>\\d{1,2})-(?<y>\\d{4})", "dd-MM-yyyy"),
            new Form(WEEKDAY + MONTH_NAME + "\\s+(?<d>\\d{1,2})" + ORDINAL + ",?\\s+(?<y>\\d{4})", "MMMM d, yyyy"),
            new Form(WEEKDAY + "(?:the\\s+)?(?<d>\\d{1,2})" + ORDINAL + "\\.?\\s+(?:of\\s+)?" + MONTH_NAME
                    + ",?\\s+(?<y>\\d{4})", "d MMMM yyyy"),
            new Form(MONTH_NAME + ",?\\s+(?<y>\\d{4})", "MMMM yyyy"));

    /** A date found at a place in the text. */
    private record Found(int start, int end, int form, ExtractedDate date) {
    }

    private DateParser() {
        // no instances
    }

    /**
     * @param text A text.
     * @return The dates in the text, in order; where forms overlap, the longest (then the
     *         preferred) one is taken. Impossible dates (e.g. "02/30/2024") are not dates.
     */
    public static List<ExtractedDate> findDates(String text) {
        List<Found> found = new ArrayList<>();
        for (int form = 0; form < FORMS.size(); form++) {
            Matcher matcher = FORMS.get(form).pattern().matcher(text);
            for (int from = 0; from < text.length() && matcher.find(from); from = matcher.start() + 1) {
                ExtractedDate date = toDate(matcher, FORMS.get(form).format());
                if (date != null) {
                    found.add(new Found(matcher.start(), matcher.end(), form, date));
                }
            }
        }
        found.sort(Comparator.comparingInt(Found::start).thenComparingInt(f -> f.start() - f.end())
                .thenComparingInt(Found::form));
        List<ExtractedDate> dates = new ArrayList<>();
        int end = 0;
        for (Found f : found) {
            if (f.start() >= end) {
                dates.add(f.date());
                end = f.end();
            }
        }
        return dates;
    }

    /** The date the matcher found, or null when it is impossible. */
    private static ExtractedDate toDate(Matcher matcher, String dateFormat) {
        String format = dateFormat;
        int year = Integer.parseInt(matcher.group("y"));
        int month;
        if (format.contains("MMMM")) {
            String name = matcher.group("mn").toLowerCase(Locale.ROOT);
            month = MONTHS.indexOf(name.substring(0, 3)) / 3 + 1;
            if (name.length() <= 4 && !name.equals("june") && !name.equals("july")) {
                format = format.replace("MMMM", "MMM");
            }
        } else {
            month = Integer.parseInt(matcher.group("m"));
        }
        int day = format.contains("d") ? Integer.parseInt(matcher.group("d")) : -1;
        try {
            if (day > YearMonth.of(year, month).lengthOfMonth() || day == 0) {
                return null;
            }
        } catch (DateTimeException e) {
            return null;
        }
        if (format.contains("d") && format.contains("MMM") && matcher.group("wd") != null) {
            format = (matcher.group("wd").length() > 4 ? "EEEE, " : "EEE, ") + format;
        }
        int hour = -1;
        int minute = -1;
        int second = -1;
        if (matcher.group("h") != null) {
            hour = Integer.parseInt(matcher.group("h"));
            minute = Integer.parseInt(matcher.group("min"));
            second = matcher.group("s") != null ? Integer.parseInt(matcher.group("s")) : -1;
            String ampm = matcher.group("ap");
            if (ampm != null && (hour < 1 || hour > 12)) {
                return null;
            }
            if (ampm != null) {
                hour = hour % 12 + (ampm.equalsIgnoreCase("p") ? 12 : 0);
            }
            if (hour > 23 || minute > 59 || second > 59) {
                return null;
            }
            format += (matcher.group("sep").equals("T") ? "'T'" : " ") + (ampm != null ? "h:mm" : "HH:mm")
                    + (second >= 0 ? ":ss" : "") + (ampm != null ? " a" : "");
        }
        return new ExtractedDate(new int[] { year, month, day, hour, minute, second }, format, matcher.group());
    }

}
