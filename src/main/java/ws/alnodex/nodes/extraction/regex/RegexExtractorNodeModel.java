/*
 * Applies a regular-expression extractor to a string column, or to one configured text when no
 * input table is connected, and appends the captured groups to each row in one of six layouts
 * chosen by the mapping setting. configure and execute both build the output spec through
 * createSpec, which reads the same shared settings object, so the two agree on column names and
 * order. execute walks the input table and a column-filtered pass-through copy in lockstep: the
 * original supplies the text, and the copy supplies the cells kept in the output. For the COLUMNS
 * layout execute first scans every row to find the largest match count, because the column count
 * depends on it. Text is matched through a wrapper that polls for cancellation while the regex
 * engine reads characters.
 */
package ws.alnodex.nodes.extraction.regex;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortType;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * <p>
 * This is the model implementation of RegexExtractor. It extracts data from tables using RegExtractor. This node model
 * does not implement any temporary storage of data values during execution that are required to restore views after
 * the workflow or the node has been closed and reopened.
 * </p>
 *
 */
@Deprecated
class RegexExtractorNodeModel extends NodeModel {

    /** Placeholder for the match index, used when {@link RegexExtractorNodeSettings.Mapping#COLUMNS} is selected. */
    static final String MATCHINDEX_PLACEHOLDER = "$MATCHINDEX";
    
    /**
     * Holds the current configuration; loadValidatedSettingsFrom fills it, and configure, execute
     * and createSpec all read it, so the settings loaded last define both the spec and the result.
     */
    private final RegexExtractorNodeSettings nodeSettings = new RegexExtractorNodeSettings();

    /**
     * Constructor for the node model.
     */
    RegexExtractorNodeModel() {
        // The single input port is optional, so inData[0] and inSpecs[0] are null when nothing is
        // connected; there is always exactly one output table.
        super(new PortType[]{BufferedDataTable.TYPE_OPTIONAL}, new PortType[]{BufferedDataTable.TYPE});
    }


    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        // Prepare input table.
        // Depending on whether we have a table connected or not, we may need to create a dummy table.
        final boolean tableConnected = inData[0] != null;
        // Without a connection the input is a one-row table built from the configured text, so the
        // rest of execute can treat both cases as a table.
        final DataTable inTable = tableConnected ? inData[0] : nodeSettings.createDummyInTable();

        // Initialize things.
        final RegExTractor extractor = nodeSettings.createExtractor();
        // The dummy table always has exactly one row, so 1 is the row count used for progress when
        // nothing is connected.
        final long inRowCount = tableConnected ? ((BufferedDataTable)inTable).size() : 1;
        long outRowIndex = 0;
        // With no table connected the column to read is the dummy table's fixed column, not the
        // configured input column name.
        final String inColName = tableConnected ? nodeSettings.getInputColumnName() : RegexExtractorNodeSettings.DUMMY_INPUT_COLUMN_NAME;
        final int inCellIndex = inTable.getDataTableSpec().findColumnIndex(inColName);

        // Prepare pass-through table.
        // This drops the input column if requested to do so, and always drops the dummy column if no table is
        // connected.
        DataTable passthroughTable = inTable;
        // The filtered view only supplies the pass-through cells; the unfiltered inTable is still
        // iterated separately, so the input text stays readable even after its column is removed
        // from the output.
        if(!tableConnected || nodeSettings.isDropInputColumn()) {
            passthroughTable = new FilterColumnTable(passthroughTable, false, new int[]{inCellIndex});
        }

        // Compute the maximum number of matches that will be in any one row;
        // only applicable for COLUMNS.
        int maxMatchCount = 0;
        // Only COLUMNS needs this extra full pass, since its column count equals the highest
        // per-row match count; this pass gets half of the progress range and the extraction pass
        // the other half.
        if(nodeSettings.getMapping() == RegexExtractorNodeSettings.Mapping.COLUMNS) {
            final ExecutionMonitor progress = exec.createSubProgress(.5d);
            long inRowIndex = 0;
            for(final DataRow row : inTable) {
                // inRowIndex is post-incremented, so the fraction uses the zero-based index while
                // the message shows the one-based row number.
                progress.setProgress(inRowIndex++ / (double)inRowCount,
                        "Determine result table structure … row " + inRowIndex + " / " + inRowCount);
                progress.checkCanceled();

                final DataCell cell = row.getCell(inCellIndex);
                // A missing cell has no text to match and cannot raise the maximum.
                if(cell.isMissing()) {
                    continue;
                }

                // The cast relies on configure having rejected input columns not compatible with
                // StringValue; the dummy column is always a StringCell column.
                final String text = ((StringValue)cell).getStringValue();

                // This scan matches the plain string without the cancellation wrapper, so only the
                // checkCanceled between rows can interrupt it.
                final RegExTractor.Result result = extractor.extract(text);
                maxMatchCount = Math.max(maxMatchCount, result.getMatches().size());
            }
        }
        
        // Prepare output container.
        final DataTableSpec outSpec = createSpec(inTable.getDataTableSpec(), tableConnected, maxMatchCount);
        // outSpec already reflects maxMatchCount, so for COLUMNS the container has one block of
        // group columns per match up to the maximum found.
        final BufferedDataContainer container = exec.createDataContainer(outSpec);

        // Process rows as defined in the spec.
        long inRowIndex = 0;
        // In COLUMNS mode the scan above used the first half of the progress, so this pass gets
        // the remaining half; in every other mode it gets the full range.
        final ExecutionMonitor progress = exec.createSubProgress(
                nodeSettings.getMapping() == RegexExtractorNodeSettings.Mapping.COLUMNS ? .5 : 1);
        final RowIterator rowIterator = passthroughTable.iterator();
        for(final DataRow originalRow : inTable) {
            // The filter drops columns only, so both tables have the same rows in the same order
            // and next() stays aligned with originalRow without a hasNext check.
            final DataRow row = rowIterator.next();
            final DataCell cell = originalRow.getCell(inCellIndex);

            // Process input value.
            RegExTractor.Result result = null;
            // result stays null for a missing cell; each mapping below turns null into its own
            // empty output: no row, a row of missing cells, a missing JSON cell or an empty list.
            if(!cell.isMissing()) {
                final String text = ((StringValue)cell).getStringValue();
                // The wrapper lets a cancel request stop a long-running match from inside the
                // regex engine, not only between rows.
                final CharSequence interruptibleCharSequence = new ExecutionContextCharSequence(text, exec);
                result = extractor.extract(interruptibleCharSequence);
            }

            // Append to output.
            switch(nodeSettings.getMapping()) {
                // ROWS and ROWS_OR_MISSING share this code; they differ only in whether an input
                // row without any match still yields one all-missing row.
                case ROWS:
                case ROWS_OR_MISSING:

                    // Append each match as a separate row
                    final int startIdx = nodeSettings.isDropFullMatchColumn() ? 1 : 0;
                    // One cell per group from startIdx on, plus one for the row ID when enabled.
                    // For example 3 groups (full match plus two captures), full match dropped and
                    // input ID appended give 3 + 1 - 1 = 3 cells: the two captures, then the row
                    // ID.
                    final int numCells = extractor.getGroupCount() + (nodeSettings.isAppendInputId() ? 1 : 0) - startIdx;

                    boolean didMatch = false;
                    if(result != null) {
                        for(final RegExTractor.Match match : result) {
                            final DataCell[] cells = new DataCell[numCells];
                            for(int groupIdx = startIdx; groupIdx < extractor.getGroupCount(); groupIdx++) {
                                // A group that took no part in the match yields a null value,
                                // which is written as a missing cell.
                                final String value = match.group(groupIdx).getValue();
                                cells[groupIdx - startIdx] = value != null ? new StringCell(value) : DataType.getMissingCell();
                            }
                            if(nodeSettings.isAppendInputId()) {
                                // The input row's key goes into the last cell, matching the RowID
                                // column that createSpec appends after the group columns.
                                cells[numCells - 1] = new StringCell(row.getKey().getString());
                            }
                            // Output keys come from a running counter instead of the input keys,
                            // since one input row can yield several output rows and keys must stay
                            // unique.
                            container.addRowToTable(
                                    new AppendedColumnRow(RowKey.createRowKey(outRowIndex++), row, cells));
                            didMatch = true;
                        }
                    }

                    // Potentially add a missing row.
                    if(!didMatch && nodeSettings.getMapping() == RegexExtractorNodeSettings.Mapping.ROWS_OR_MISSING) {
                        // Reached for a missing input cell or a text with no match; the row still
                        // carries the pass-through cells, so the input row is kept in the output.
                        final DataCell[] cells = new DataCell[numCells];
                        Arrays.fill(cells, DataType.getMissingCell());
                        if(nodeSettings.isAppendInputId()) {
                            cells[numCells - 1] = new StringCell(row.getKey().getString());
                        }
                        container.addRowToTable(new AppendedColumnRow(RowKey.createRowKey(outRowIndex++), row, cells));
                    }

                    break;

                case SINGLE_ROW:

                    // Always append a single row, no matter the number of matches.
                    // For multiple matches, the first match will be used.
                    final int startIdx2 = nodeSettings.isDropFullMatchColumn() ? 1 : 0;
                    // Unlike ROWS, no row ID cell is added, because this mapping keeps the input
                    // row's key.
                    final int numCells2 = extractor.getGroupCount() - startIdx2;
                    final DataCell[] cells = new DataCell[numCells2];
                    for(int groupIdx = startIdx2; groupIdx < extractor.getGroupCount(); groupIdx++) {
                        // Only the first match is read; with no result or no match every group
                        // cell becomes missing.
                        final String value = result != null && result.matchCount() > 0 ? result.match(0).group(groupIdx).getValue() : null;
                        cells[groupIdx - startIdx2] = value != null ? new StringCell(value) : DataType.getMissingCell();
                    }
                    // The two-argument AppendedColumnRow keeps the input key, which stays unique
                    // because this mapping emits exactly one row per input row.
                    container.addRowToTable(new AppendedColumnRow(row, cells));

                    break;

                case COLUMNS:

                    // Append matches as columns, in the order they appear.
                    final int startIdx3 = nodeSettings.isDropFullMatchColumn() ? 1 : 0;
                    // The width is fixed by the widest row from the first pass; for example
                    // maxMatchCount 2 with a full match plus one capture and the full match
                    // dropped gives 2 * (2 - 1) = 2 cells.
                    final DataCell[] columnCells = new DataCell[maxMatchCount * (extractor.getGroupCount() - startIdx3)];
                    // Pre-filling with missing cells pads rows that have fewer matches than the
                    // maximum.
                    Arrays.fill(columnCells, DataType.getMissingCell());
                    // arrayIdx runs across all matches, so match 0's groups fill the first block,
                    // then match 1's, in the same order as the column blocks createSpec adds.
                    int arrayIdx = 0;
                    if(result != null) {
                        for(final RegExTractor.Match match : result) {
                            for(int groupIdx = startIdx3; groupIdx < match.groupCount(); groupIdx++) {
                                final String value = match.group(groupIdx).getValue();
                                columnCells[arrayIdx++] = value != null ? new StringCell(value) : DataType.getMissingCell();
                            }
                        }
                    }
                    container.addRowToTable(new AppendedColumnRow(row, columnCells));

                    break;

                case JSON:

                    // Serialize everything to a single JSON cell.
                    final ObjectMapper objectMapper = new ObjectMapper();
                    final String json = objectMapper.writeValueAsString(result);
                    // A missing input cell yields a missing JSON cell; otherwise the serialized
                    // result becomes the cell.
                    final DataCell resultCell = result != null
                            ? JSONCellFactory.create(json, false)
                            : DataType.getMissingCell();
                    container.addRowToTable(new AppendedColumnRow(row, resultCell));

                    break;

                case LIST:

                    // Create a list cell with only string cells inside.
                    List<DataCell> listCells = new ArrayList<>();
                    if(result != null) {
                        // Flattens the groups of all matches into one list, skipping each match's
                        // first group when the full match is dropped and leaving out null values,
                        // so list positions need not line up with group indexes.
                        listCells = result.getMatches().stream()
                            .flatMap(m -> m.getGroups().stream().skip(nodeSettings.isDropFullMatchColumn() ? 1 : 0))
                            .filter(g -> g.getValue() != null)
                            .map(g -> (DataCell) new StringCell(g.getValue()))
                            .collect(Collectors.toList());
                    }
                    // A missing input cell yields an empty list cell, not a missing cell.
                    final DataCell listCell = CollectionCellFactory.createListCell(listCells);
                    container.addRowToTable(new AppendedColumnRow(row, listCell));

                    break;

                default:
                    // Only reached if a Mapping constant exists without a branch here.
                    throw new IllegalStateException("Unimplemented: " + nodeSettings.getMapping());
            }

            // Checked once per row, in addition to the checks the character wrapper makes during
            // matching.
            progress.checkCanceled();
            progress.setProgress(++inRowIndex / (double)inRowCount,
                    "Extracting … row " + inRowIndex + " / " + inRowCount);
        }
        // The container must be closed before getTable can return the finished table.
        container.close();
        final BufferedDataTable outTable = container.getTable();
        return new BufferedDataTable[] { outTable };
    }


    /**
     * Validates the input column and computes the output spec ahead of execution; for COLUMNS the
     * spec is left unknown because its width depends on the data.
     */
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // Prepare table spec.
        // Depending on whether we have a table connected or not, we may need to create a dummy table.
        final boolean tableConnected = inSpecs[0] != null;
        // With no connection the spec is taken from the dummy table, so its single text column
        // serves as the input.
        final DataTableSpec inSpec = tableConnected ? inSpecs[0] : nodeSettings.createDummyInTable().getDataTableSpec();

        // Check input column (only if one table connected).
        if(tableConnected) {
            // Only a connected table is checked, since the dummy column always exists and holds
            // strings; a configured name absent from the input gives null here and stops
            // configuration.
            final DataColumnSpec inColSpec = inSpec.getColumnSpec(nodeSettings.getInputColumnName());
            if(inColSpec == null) {
                throw new InvalidSettingsException("Please configure an input column.");
            }
            if(!(inColSpec.getType().isCompatible(StringValue.class))) {
                throw new InvalidSettingsException(String.format("Column %s is not a StringValue; please reconfigure the node.",
                        nodeSettings.getInputColumnName()));
            }
        }

        // Everything ok; compute output spec.
        final DataTableSpec outSpec = createSpec(inSpec, tableConnected, /*maxMatchCount=*/-1);
        // For COLUMNS createSpec returns null when given -1, so this array holds a null spec,
        // which leaves the output structure undetermined until execution.
        return new DataTableSpec[] { outSpec };
    }

    /**
     * Builds the output spec as the input columns plus the mapping's result columns, then removes
     * the input column when it is dropped or is the dummy column; maxMatchCount of -1 means
     * unknown and makes COLUMNS return null.
     */
    private DataTableSpec createSpec(final DataTableSpec inSpec, final boolean tableConnected, final int maxMatchCount) throws InvalidSettingsException {
        final DataTableSpecCreator specCreator = new DataTableSpecCreator(inSpec);

        // Compute result spec.
        final String nameOrPrefix = Optional.ofNullable(nodeSettings.getOutputColumnNameOrPrefix()).orElse("");
        // A fresh extractor is built from the current pattern only to read its group names.
        final RegExTractor extractor = nodeSettings.createExtractor();
        final List<String> groupNames = new ArrayList<>(extractor.getGroupNames());
        if(nodeSettings.isDropFullMatchColumn()) {
            // Removes the full-match entry by name; the list is left unchanged if it has no such
            // entry.
            groupNames.remove(RegExTractor.FULL_MATCH);
        }

        // Add warning if we’re now going to emit all empty columns.
        if(groupNames.isEmpty()) {
            // Configuration still continues; the group-per-column mappings then add no result
            // columns, while JSON and LIST still add their single column.
            setWarningMessage("No result columns will be appended. Either define at least one capturing group, or disable the “No Full Match” option.");
        }

        switch(nodeSettings.getMapping()) {
            case ROWS:
            case ROWS_OR_MISSING:

                // Append each group as a separate column.
                groupNames.forEach(name -> specCreator
                        .addColumns(new DataColumnSpecCreator(nameOrPrefix + name, StringCell.TYPE).createSpec()));
                if(nodeSettings.isAppendInputId()) {
                    specCreator
                    .addColumns(new DataColumnSpecCreator(nameOrPrefix + "RowID", StringCell.TYPE).createSpec());
                }

                break;

            case SINGLE_ROW:

                // Like rows, append each group as a separate column.
                groupNames.forEach(name -> specCreator
                        .addColumns(new DataColumnSpecCreator(nameOrPrefix + name, StringCell.TYPE).createSpec()));

                break;

            case COLUMNS:

                // Check if we include a match index.
                if(!nameOrPrefix.contains(RegexExtractorNodeModel.MATCHINDEX_PLACEHOLDER)) {
                    throw new InvalidSettingsException("The “Prefix” must contain a placeholder "
                            + RegexExtractorNodeModel.MATCHINDEX_PLACEHOLDER + " for the match index");
                }

                // Check max match count.
                if(maxMatchCount == -1) {
                    // We not (yet) know the structure of the columns; no problem, no columns then (this situation will
                    // never occur at runtime, where this number is always >= 0).
                    return null;
                }

                // For each match, add one column per group.
                for(int i = 0; i < maxMatchCount; i++) {
                    // For example prefix "m$MATCHINDEX_" with groups a and b and maxMatchCount 2
                    // yields m0_a, m0_b, m1_a, m1_b.
                    final String currentPrefix = nameOrPrefix.replace(RegexExtractorNodeModel.MATCHINDEX_PLACEHOLDER, String.valueOf(i));
                    groupNames.forEach(name -> specCreator.addColumns(
                            new DataColumnSpecCreator(currentPrefix + name, StringCell.TYPE).createSpec()));
                }

                break;

            // Here nameOrPrefix is the whole column name, not a prefix.
            case JSON:

                // Just append a single JSON column.
                specCreator
                    .addColumns(new DataColumnSpecCreator(nameOrPrefix, JSONCell.TYPE).createSpec());

                break;

            case LIST:

                // Like JSON, we just append a List column.
                specCreator
                    .addColumns(new DataColumnSpecCreator(nameOrPrefix, ListCell.getCollectionType(StringCell.TYPE)).createSpec());

                break;

            default:
                throw new InvalidSettingsException("Unimplemented: " + nodeSettings.getMapping());
        }

        // Drop input column if requested.
        DataTableSpec spec = specCreator.createSpec();
        // The dummy column is always removed, since it holds only the configured text and no input
        // data.
        if(!tableConnected || nodeSettings.isDropInputColumn()) {
            final String inColName = tableConnected ? nodeSettings.getInputColumnName() : RegexExtractorNodeSettings.DUMMY_INPUT_COLUMN_NAME;
            final int inCellIndex = inSpec.findColumnIndex(inColName);
            // inCellIndex comes from inSpec but is applied to the extended spec; this works
            // because result columns are appended after the input columns, leaving input indexes
            // unchanged.
            spec = FilterColumnTable.createFilterTableSpec(spec, false, new int[]{inCellIndex});
        }
        
        return spec;
    }


	/**
	 * The node keeps no state between executions, so there is nothing to load, save or reset.
	 */
	@Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }


    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }


    @Override
    protected void reset() {
    }


    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }


    /**
     * Loading into a throwaway instance checks that the settings can be read without altering the
     * active configuration; an unknown mapping name, for example, makes Mapping.valueOf throw
     * here.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Load settings into a throwaway instance to validate them.
        new RegexExtractorNodeSettings().loadSettings(settings);
    }


    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }

    
    /**
     * Wrapper for a {@link CharSequence} regularly checking the {@link ExecutionContext} if execution is still running.
     */
    private static final class ExecutionContextCharSequence implements CharSequence {
        
        /**
         * Cancellation is polled on calls 0, 100, 200 and so on, which limits the per-character
         * overhead of the check.
         */
        private static final int CHECK_EVERY_NTH_CALL = 100;

        private final CharSequence inner;
        private final ExecutionMonitor exec;
        /**
         * Counts charAt calls on this instance only; each wrapper made by subSequence starts its
         * own count at zero.
         */
        private long callCount;

        private ExecutionContextCharSequence(final CharSequence inner, final ExecutionMonitor exec) {
           super();
           this.inner = inner;
           this.exec = exec;
           callCount = 0;
        }

        @Override
        public CharSequence subSequence(final int start, final int end) {
            // Wrapping the slice keeps cancellation checks active when matching code reads through
            // subsequences.
            return new ExecutionContextCharSequence(inner.subSequence(start, end), exec);
        }

        @Override
        public int length() {
            // Only charAt advances the call counter; length does not.
            return inner.length();
        }

        @Override
        public char charAt(final int index) {
            checkTimeout();
            return inner.charAt(index);
        }

        private void checkTimeout() {
            // Since callCount++ % 100 is 0 on the first call, cancellation is checked immediately
            // and then on every hundredth call.
            if(callCount++ % CHECK_EVERY_NTH_CALL != 0) {
                return;
            }
            try {
                exec.checkCanceled();
            } catch(final CanceledExecutionException e) {
                // charAt cannot throw a checked exception, so the cancellation is wrapped in an
                // unchecked one; it propagates out of extract and out of execute still wrapped.
                throw new RuntimeException(e);
            }
        }
        
        @Override
        public String toString() {
            // Returns the inner text directly, with no cancellation check.
            return inner.toString();
        }

    }

}
