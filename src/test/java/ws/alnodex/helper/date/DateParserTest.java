/*
 * Checks DateParser.findDates by turning each match into its six numeric fields and its format
 * pattern, then comparing the whole list in text order. Fields that the text does not give read as
 * -1.
 */
package ws.alnodex.helper.date;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class DateParserTest {

    /**
     * Joins d.get(1) through d.get(6), which the expected strings show to be year, month, day,
     * hour, minute and second, then adds the format after a bar. For example, 24.12.2023 18:00
     * becomes "2023 12 24 18 0 -1 | dd.MM.yyyy HH:mm".
     */
    private static List<String> find(String text) {
        return DateParser.findDates(text).stream()
                .map(d -> IntStream.rangeClosed(1, 6).mapToObj(i -> String.valueOf(d.get(i))).collect(Collectors.joining(" "))
                        + " | " + d.getFormat())
                .collect(Collectors.toList());
    }

    @Test
    void findsNumericAndWrittenDatesInASentence() {
        assertEquals(List.of(
                "2024 3 5 14 30 -1 | EEEE, MMMM d, yyyy h:mm a",
                "2024 4 1 9 15 0 | yyyy-MM-dd'T'HH:mm:ss",
                "2024 3 7 -1 -1 -1 | MM/dd/yyyy",
                "2024 5 13 -1 -1 -1 | dd/MM/yyyy",
                "2023 12 24 18 0 -1 | dd.MM.yyyy HH:mm",
                "2022 6 1 -1 -1 -1 | d MMM yyyy",
                "2021 9 -1 -1 -1 -1 | MMMM yyyy"),
                find("Tuesday, March 5, 2024 at 2:30 pm; then 2024-04-01T09:15:00, 03/07/2024, 13/05/2024, "
                        + "24.12.2023 18:00, the 1st of Jun 2022 and September 2021."));
    }

    @Test
    void skipsImpossibleDatesAndPlainNumbers() {
        // Feb 30, hour 25, month 13, a five-digit year inside a version and a bare eight-digit
        // number each give no match.
        assertEquals(List.of(), find("On 02/30/2024 at 25:00, 2024-13-01, version 1.2.20245 and 12345678."));
        assertEquals(List.of("2024 2 29 -1 -1 -1 | yyyy-MM-dd"), find("leap day 2024-02-29"));
    }
}
