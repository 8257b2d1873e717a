package ws.alnodex.nodes.extraction.date2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdatetime.LocalDateTimeCellFactory;

import ws.alnodex.helper.date.ExtractedDate;

/**
 * How the dates found in an input row become output rows: the input's columns (without the input
 * column when it is dropped), the date column, and optionally the date's format and the input
 * row's ID. A row that gives several output rows gives them the keys "key#0", "key#1", ...;
 * otherwise the output row keeps the input row's key.
 */
enum MappingStrategy {

    /** One output row per input row, with the first date (or a missing cell). */
    FIRST("First date"),
    /** One output row per date; input rows without dates give none. */
    ALL_DATES("All dates (one row each)"),
    /** One output row per date; input rows without dates give one with missing cells. */
    ALL_DATES_OR_MISSING("All dates (one row each), or missing");

    private final String label;

    MappingStrategy(String label) {
        this.label = label;
    }

    /**
     * @return The label shown in the dialog and stored in the settings.
     */
    String getLabel() {
        return label;
    }

    /**
     * @return The labels of all strategies.
     */
    static String[] getLabels() {
        return Arrays.stream(values()).map(MappingStrategy::getLabel).toArray(String[]::new);
    }

    /**
     * @param label A strategy's label.
     * @return The strategy.
     * @throws IllegalStateException When no strategy has the label.
     */
    static MappingStrategy fromLabel(String label) {
        return Arrays.stream(values()).filter(s -> s.label.equals(label)).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unknown mapping \"" + label + "\""));
    }

    /**
     * @param inSpec The input spec.
     * @param settings The node's settings.
     * @return The output spec.
     */
    DataTableSpec createSpec(DataTableSpec inSpec, DateExtractor2NodeSettings settings) {
        int inputColumnIndex = inSpec.findColumnIndex(settings.getInputColumnName());
        List<DataColumnSpec> columns = new ArrayList<>();
        IntStream.range(0, inSpec.getNumColumns()).filter(i -> !settings.isDropInputColumn() || i != inputColumnIndex)
                .forEach(i -> columns.add(inSpec.getColumnSpec(i)));
        DataTableSpec kept = new DataTableSpec(columns.toArray(new DataColumnSpec[0]));
        columns.add(new DataColumnSpecCreator(DataTableSpec.getUniqueColumnName(kept, settings.getOutputColumnName()),
                LocalDateTimeCellFactory.TYPE).createSpec());
        if (settings.isAppendFormat()) {
            columns.add(new DataColumnSpecCreator(unique(columns, settings.getOutputColumnName() + ": format"),
                    StringCell.TYPE).createSpec());
        }
        if (settings.isAppendRowId()) {
            columns.add(new DataColumnSpecCreator(unique(columns, "Input RowID"), StringCell.TYPE).createSpec());
        }
        return new DataTableSpec(columns.toArray(new DataColumnSpec[0]));
    }

    private static String unique(List<DataColumnSpec> columns, String name) {
        return DataTableSpec.getUniqueColumnName(new DataTableSpec(columns.toArray(new DataColumnSpec[0])), name);
    }

    /**
     * @param inRow An input row.
     * @param dates The dates found in its input cell.
     * @param settings The node's settings.
     * @param inputColumnIndex The index of the input column.
     * @return The output rows for the input row.
     */
    List<DataRow> map(DataRow inRow, List<ExtractedDate> dates, DateExtractor2NodeSettings settings,
            int inputColumnIndex) {
        List<ExtractedDate> mapped = new ArrayList<>(this == FIRST ? dates.subList(0, Math.min(1, dates.size())) : dates);
        if (mapped.isEmpty() && this != ALL_DATES) {
            mapped.add(null);
        }
        List<DataRow> rows = new ArrayList<>();
        for (int i = 0; i < mapped.size(); i++) {
            ExtractedDate date = mapped.get(i);
            List<DataCell> cells = new ArrayList<>();
            for (int c = 0; c < inRow.getNumCells(); c++) {
                if (!settings.isDropInputColumn() || c != inputColumnIndex) {
                    cells.add(inRow.getCell(c));
                }
            }
            cells.add(DateExtractor2NodeModel.createDateAndTimeCell(date));
            if (settings.isAppendFormat()) {
                cells.add(date != null ? new StringCell(date.getFormat()) : DataType.getMissingCell());
            }
            if (settings.isAppendRowId()) {
                cells.add(new StringCell(inRow.getKey().getString()));
            }
            RowKey key = mapped.size() == 1 ? inRow.getKey() : new RowKey(inRow.getKey().getString() + "#" + i);
            rows.add(new DefaultRow(key, cells));
        }
        return rows;
    }

}
