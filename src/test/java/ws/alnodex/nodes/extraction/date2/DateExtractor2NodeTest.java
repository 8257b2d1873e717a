/*
 * Tests the second date extractor node: its configured output spec and the mapping strategies that
 * turn the dates found in one row into output rows. map builds a one-row table with columns id and
 * text and runs DateParser.findDates on the same text. It passes both to the strategy and renders
 * each output row as its key followed by its cells, with missing cells shown as "?".
 */
package ws.alnodex.nodes.extraction.date2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.time.localdatetime.LocalDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.helper.date.DateParser;

class DateExtractor2NodeTest {

    private static List<String> map(MappingStrategy strategy, DateExtractor2NodeSettings settings, String text) throws Exception {
        DataRow row = table("id,text", "a,\"" + text + "\"").iterator().next();
        return strategy.map(row, DateParser.findDates(text), settings, 1).stream()
                .map(r -> r.getKey() + ": " + StreamSupport.stream(r.spliterator(), false)
                        .map(c -> c.isMissing() ? "?" : c.toString()).collect(Collectors.joining(" | ")))
                .collect(Collectors.toList());
    }

    @Test
    void configuresTheOutputAndStopsAtTheLicence() throws Exception {
        DateExtractor2NodeModel model = model("DateExtractor2", Map.of("dropInputColumn", "true",
                "appendFormat", "true", "appendRowId", "true", "mapping", MappingStrategy.ALL_DATES.getLabel()));
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {
                table("id,text", "a,b").getDataTableSpec() })[0];
        // No text column is set, so configure guesses one and warns; here it picks id, the first
        // column.
        assertEquals("Guessing input column: id", model.getWarningMessage());
        // dropInputColumn removes only the guessed id column; text stays, followed by the date,
        // its format and the input RowID column.
        assertEquals(List.of("text", "Extracted date", "Extracted date: format", "Input RowID"), List.of(spec.getColumnNames()));
        // The extracted date has a local date-time type, so a date without a time still gets one
        // in its cell.
        assertEquals(LocalDateTimeCellFactory.TYPE, spec.getColumnSpec("Extracted date").getType());
        assertThrows(InvalidSettingsException.class, () -> model("DateExtractor2", Map.of("mapping", "none")));
    }

    @Test
    void mapsTheDatesOfARowByStrategy() throws Exception {
        // Default settings keep the input column and add no row id; only the format is turned on
        // at first.
        DateExtractor2NodeSettings settings = new DateExtractor2NodeSettings();
        settings.getSettingAppendFormat().setBooleanValue(true);
        String text = "From 2024-03-05 14:30 to May 2024";
        // FIRST keeps the input row key and only the first date; the row holds id, text, date and
        // format.
        assertEquals(List.of("Row0: a | " + text + " | 2024-03-05T14:30 | yyyy-MM-dd HH:mm"),
                map(MappingStrategy.FIRST, settings, text));
        settings.getSettingDropInputColumn().setBooleanValue(true);
        settings.getSettingAppendRowId().setBooleanValue(true);
        // ALL_DATES gives one row per date, with keys suffixed #0, #1 and so on. "May 2024" has no
        // day, so it becomes May 1 at midnight with format MMM yyyy.
        assertEquals(List.of("Row0#0: a | 2024-03-05T14:30 | yyyy-MM-dd HH:mm | Row0", "Row0#1: a | 2024-05-01T00:00 | MMM yyyy | Row0"),
                map(MappingStrategy.ALL_DATES, settings, text));
        // Without a date, ALL_DATES emits no rows, while ALL_DATES_OR_MISSING keeps one row whose
        // date and format are missing.
        assertEquals(List.of(), map(MappingStrategy.ALL_DATES, settings, "no date"));
        assertEquals(List.of("Row0: a | ? | ? | Row0"), map(MappingStrategy.ALL_DATES_OR_MISSING, settings, "no date"));
    }
}
