package ws.alnodex.nodes.extraction.regex2;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.lanvitro.regextractor.RegExTractor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.knime.base.data.filter.column.FilterColumnTable;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.RowIterator;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.append.AppendedColumnRow;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortType;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * The model of the Regex Extractor 2 node: extracts the matches of a regular expression from a
 * string column of the input table, or, when the node has no input port, from the text in its
 * settings. Unlike the first version, rows of an input row that gives several output rows are
 * keyed with the input row's key and a running index ("Row1#0", "Row1#1"), and the matches can be
 * mapped to a boolean (is match) or an integer (match count) column.
 */
class RegexExtractor2NodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RegexExtractor2NodeModel.class);

    /** Placeholder for the match index in the prefix of {@link RegexExtractor2NodeSettings.Mapping#COLUMNS}. */
    static final String MATCHINDEX_PLACEHOLDER = "$MATCHINDEX";

    private final RegexExtractor2NodeSettings nodeSettings = new RegexExtractor2NodeSettings();

    /**
     * @param inputPorts The input ports: one table, or none (text mode).
     */
    RegexExtractor2NodeModel(PortType[] inputPorts) {
        super(inputPorts, new PortType[] { BufferedDataTable.TYPE });
    }

    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        // Without an input table, the text of the settings is the one row of a dummy table.
        final boolean tableConnected = inData.length > 0 && inData[0] != null;
        final DataTable inTable = tableConnected ? inData[0] : nodeSettings.createDummyInTable();
        final RegExTractor extractor = nodeSettings.createExtractor();
        final long inRowCount = tableConnected ? inData[0].size() : 1;
        final String inColName = tableConnected ? nodeSettings.getInputColumnName() : RegexExtractor2NodeSettings.DUMMY_INPUT_COLUMN_NAME;
        final int inCellIndex = inTable.getDataTableSpec().findColumnIndex(inColName);

        // The pass-through table lacks the input column when it is dropped, and always the dummy column.
        DataTable passthroughTable = inTable;
        if (!tableConnected || nodeSettings.isDropInputColumn()) {
            passthroughTable = new FilterColumnTable(passthroughTable, false, new int[] { inCellIndex });
        }

        // COLUMNS needs the largest number of matches in a row before the output spec exists.
        int maxMatchCount = 0;
        final RegexExtractor2NodeSettings.Mapping mapping = nodeSettings.getMapping();
        if (mapping == RegexExtractor2NodeSettings.Mapping.COLUMNS) {
            final ExecutionMonitor progress = exec.createSubProgress(.5d);
            long inRowIndex = 0;
            for (final DataRow row : inTable) {
                progress.setProgress(inRowIndex++ / (double)inRowCount,
                        "Determine result table structure … row " + inRowIndex + " / " + inRowCount);
                progress.checkCanceled();
                final DataCell cell = row.getCell(inCellIndex);
                if (!cell.isMissing()) {
                    maxMatchCount = Math.max(maxMatchCount, extractor.extract(((StringValue)cell).getStringValue()).matchCount());
                }
            }
        }

        final DataTableSpec outSpec = createSpec(inTable.getDataTableSpec(), tableConnected, maxMatchCount);
        final BufferedDataContainer container = exec.createDataContainer(outSpec);
        final ExecutionMonitor progress = exec.createSubProgress(mapping == RegexExtractor2NodeSettings.Mapping.COLUMNS ? .5 : 1);
        final RowIterator rowIterator = passthroughTable.iterator();
        long inRowIndex = 0;
        for (final DataRow originalRow : inTable) {
            // The filtered table gives the same rows in the same order.
            final DataRow row = rowIterator.next();
            final DataCell cell = originalRow.getCell(inCellIndex);
            RegExTractor.Result result = null;
            if (!cell.isMissing()) {
                final String text = ((StringValue)cell).getStringValue();
                result = extractor.extract(new ExecutionContextCharSequence(text, exec));
            }

            mapRow(row, extractor, result, maxMatchCount).forEach(container::addRowToTable);

            progress.checkCanceled();
            progress.setProgress(++inRowIndex / (double)inRowCount, "Extracting … row " + inRowIndex + " / " + inRowCount);
        }
        container.close();
        LOGGER.debug("Extracted " + container.getTable().size() + " rows from " + inRowCount);
        return new BufferedDataTable[] { container.getTable() };
    }

    /**
     * The output rows of one input row for the mapping.
     *
     * @param row The input row (without the input column when it is dropped or is the dummy).
     * @param extractor The extractor.
     * @param result The matches in the row's text, or null when its cell is missing.
     * @param maxMatchCount The largest number of matches in a row (for COLUMNS).
     * @return The output rows.
     * @throws IOException When the matches cannot be written as JSON.
     */
    List<DataRow> mapRow(final DataRow row, final RegExTractor extractor, final RegExTractor.Result result,
            final int maxMatchCount) throws IOException {
        final int startIdx = nodeSettings.isDropFullMatchColumn() ? 1 : 0;
        final RegexExtractor2NodeSettings.Mapping mapping = nodeSettings.getMapping();
        final List<DataRow> out = new ArrayList<>();
        switch (mapping) {
            case ROWS:
            case ROWS_OR_MISSING:
                // One row per match, keyed with the input key, plus "#i" when there are several.
                final int numCells = extractor.getGroupCount() + (nodeSettings.isAppendInputId() ? 1 : 0) - startIdx;
                final List<DataCell[]> rows = new ArrayList<>();
                if (result != null) {
                    for (final RegExTractor.Match match : result) {
                        final DataCell[] cells = new DataCell[numCells];
                        for (int groupIdx = startIdx; groupIdx < extractor.getGroupCount(); groupIdx++) {
                            cells[groupIdx - startIdx] = stringCell(match.group(groupIdx).getValue());
                        }
                        rows.add(cells);
                    }
                }
                if (rows.isEmpty() && mapping == RegexExtractor2NodeSettings.Mapping.ROWS_OR_MISSING) {
                    final DataCell[] cells = new DataCell[numCells];
                    Arrays.fill(cells, DataType.getMissingCell());
                    rows.add(cells);
                }
                for (int i = 0; i < rows.size(); i++) {
                    final DataCell[] cells = rows.get(i);
                    if (nodeSettings.isAppendInputId()) {
                        cells[numCells - 1] = new StringCell(row.getKey().getString());
                    }
                    final RowKey key = rows.size() == 1 ? row.getKey() : new RowKey(row.getKey().getString() + "#" + i);
                    out.add(new AppendedColumnRow(key, row, cells));
                }
                return out;

            case SINGLE_ROW:
                // The first match's groups, or missing cells.
                final DataCell[] cells = new DataCell[extractor.getGroupCount() - startIdx];
                for (int groupIdx = startIdx; groupIdx < extractor.getGroupCount(); groupIdx++) {
                    cells[groupIdx - startIdx] = stringCell(result != null && result.matchCount() > 0
                            ? result.match(0).group(groupIdx).getValue() : null);
                }
                out.add(new AppendedColumnRow(row, cells));
                return out;

            case COLUMNS:
                // All groups of match 0, then of match 1, ...; missing cells fill up.
                final DataCell[] columnCells = new DataCell[maxMatchCount * (extractor.getGroupCount() - startIdx)];
                Arrays.fill(columnCells, DataType.getMissingCell());
                int arrayIdx = 0;
                if (result != null) {
                    for (final RegExTractor.Match match : result) {
                        for (int groupIdx = startIdx; groupIdx < match.groupCount(); groupIdx++) {
                            columnCells[arrayIdx++] = stringCell(match.group(groupIdx).getValue());
                        }
                    }
                }
                out.add(new AppendedColumnRow(row, columnCells));
                return out;

            case JSON:
                final String json = new ObjectMapper().writeValueAsString(result);
                out.add(new AppendedColumnRow(row,
                        result != null ? JSONCellFactory.create(json, false) : DataType.getMissingCell()));
                return out;

            case LIST:
                // The non-null values of all groups of all matches; an empty list for a missing cell.
                List<DataCell> listCells = new ArrayList<>();
                if (result != null) {
                    listCells = result.getMatches().stream()
                            .flatMap(m -> m.getGroups().stream().skip(startIdx))
                            .filter(g -> g.getValue() != null)
                            .map(g -> (DataCell)new StringCell(g.getValue()))
                            .collect(Collectors.toList());
                }
                out.add(new AppendedColumnRow(row, CollectionCellFactory.createListCell(listCells)));
                return out;

            case IS_MATCH:
                out.add(new AppendedColumnRow(row, result != null
                        ? BooleanCell.BooleanCellFactory.create(result.matchCount() > 0) : DataType.getMissingCell()));
                return out;

            case MATCH_COUNT:
                out.add(new AppendedColumnRow(row,
                        result != null ? new IntCell(result.matchCount()) : DataType.getMissingCell()));
                return out;

            default:
                throw new IllegalStateException("Unimplemented: " + mapping);
        }
    }

    private static DataCell stringCell(final String value) {
        return value != null ? new StringCell(value) : DataType.getMissingCell();
    }

    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
        final boolean tableConnected = inSpecs.length > 0 && inSpecs[0] != null;
        final DataTableSpec inSpec = tableConnected ? inSpecs[0] : nodeSettings.createDummyInTable().getDataTableSpec();
        if (tableConnected) {
            final DataColumnSpec inColSpec = inSpec.getColumnSpec(nodeSettings.getInputColumnName());
            if (inColSpec == null) {
                throw new InvalidSettingsException("Please configure an input column.");
            }
            if (!inColSpec.getType().isCompatible(StringValue.class)) {
                throw new InvalidSettingsException(String.format("Column %s is not a StringValue; please reconfigure the node.",
                        nodeSettings.getInputColumnName()));
            }
        }
        return new DataTableSpec[] { createSpec(inSpec, tableConnected, -1) };
    }

    /**
     * The input columns (without the input column when it is dropped or is the dummy) and the
     * result columns of the mapping; for COLUMNS, a maxMatchCount of -1 gives null.
     */
    private DataTableSpec createSpec(final DataTableSpec inSpec, final boolean tableConnected, final int maxMatchCount) throws InvalidSettingsException {
        final DataTableSpecCreator specCreator = new DataTableSpecCreator(inSpec);
        final String nameOrPrefix = Optional.ofNullable(nodeSettings.getOutputColumnNameOrPrefix()).orElse("");
        final List<String> groupNames = new ArrayList<>(nodeSettings.createExtractor().getGroupNames());
        if (nodeSettings.isDropFullMatchColumn()) {
            groupNames.remove(RegExTractor.FULL_MATCH);
        }
        if (groupNames.isEmpty()) {
            setWarningMessage("No result columns will be appended. Either define at least one capturing group, or disable the “No Full Match” option.");
        }

        switch (nodeSettings.getMapping()) {
            case ROWS:
            case ROWS_OR_MISSING:
                groupNames.forEach(name -> specCreator.addColumns(new DataColumnSpecCreator(nameOrPrefix + name, StringCell.TYPE).createSpec()));
                if (nodeSettings.isAppendInputId()) {
                    specCreator.addColumns(new DataColumnSpecCreator(nameOrPrefix + "RowID", StringCell.TYPE).createSpec());
                }
                break;
            case SINGLE_ROW:
                groupNames.forEach(name -> specCreator.addColumns(new DataColumnSpecCreator(nameOrPrefix + name, StringCell.TYPE).createSpec()));
                break;
            case COLUMNS:
                if (!nameOrPrefix.contains(MATCHINDEX_PLACEHOLDER)) {
                    throw new InvalidSettingsException("The “Prefix” must contain a placeholder " + MATCHINDEX_PLACEHOLDER + " for the match index");
                }
                if (maxMatchCount == -1) {
                    return null;
                }
                for (int i = 0; i < maxMatchCount; i++) {
                    final String currentPrefix = nameOrPrefix.replace(MATCHINDEX_PLACEHOLDER, String.valueOf(i));
                    groupNames.forEach(name -> specCreator.addColumns(new DataColumnSpecCreator(currentPrefix + name, StringCell.TYPE).createSpec()));
                }
                break;
            case JSON:
                specCreator.addColumns(new DataColumnSpecCreator(nameOrPrefix, JSONCell.TYPE).createSpec());
                break;
            case LIST:
                specCreator.addColumns(new DataColumnSpecCreator(nameOrPrefix, ListCell.getCollectionType(StringCell.TYPE)).createSpec());
                break;
            case IS_MATCH:
                specCreator.addColumns(new DataColumnSpecCreator(nameOrPrefix, BooleanCell.TYPE).createSpec());
                break;
            case MATCH_COUNT:
                specCreator.addColumns(new DataColumnSpecCreator(nameOrPrefix, IntCell.TYPE).createSpec());
                break;
            default:
                throw new InvalidSettingsException("Unimplemented: " + nodeSettings.getMapping());
        }

        DataTableSpec spec = specCreator.createSpec();
        if (!tableConnected || nodeSettings.isDropInputColumn()) {
            final String inColName = tableConnected ? nodeSettings.getInputColumnName() : RegexExtractor2NodeSettings.DUMMY_INPUT_COLUMN_NAME;
            spec = FilterColumnTable.createFilterTableSpec(spec, false, new int[] { inSpec.findColumnIndex(inColName) });
        }
        return spec;
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) {
        // no internals
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        new RegexExtractor2NodeSettings().loadSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }

    /**
     * A text that checks, every 100th character read, whether the execution was canceled, so a
     * slow pattern can be stopped.
     */
    private static final class ExecutionContextCharSequence implements CharSequence {

        private static final int CHECK_EVERY_NTH_CALL = 100;

        private final CharSequence inner;

        private final ExecutionMonitor exec;

        private long callCount;

        private ExecutionContextCharSequence(final CharSequence inner, final ExecutionMonitor exec) {
            this.inner = inner;
            this.exec = exec;
        }

        @Override
        public CharSequence subSequence(final int start, final int end) {
            return new ExecutionContextCharSequence(inner.subSequence(start, end), exec);
        }

        @Override
        public int length() {
            return inner.length();
        }

        @Override
        public char charAt(final int index) {
            if (callCount++ % CHECK_EVERY_NTH_CALL == 0) {
                try {
                    exec.checkCanceled();
                } catch (final CanceledExecutionException e) {
                    throw new IllegalStateException(e);
                }
            }
            return inner.charAt(index);
        }

        @Override
        public String toString() {
            return inner.toString();
        }
    }
}
