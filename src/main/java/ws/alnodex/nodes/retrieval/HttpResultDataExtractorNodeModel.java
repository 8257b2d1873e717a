/*
 * Appends columns extracted from a column of HTTP results: the body as a string or binary cell,
 * then optionally the status code, one string column per header name and a list of redirect
 * locations. execute builds a ColumnRearranger around an inner cell factory that computes these
 * cells row by row. The column specs come from createAppendedColumnSpec, which must list columns
 * in the same order in which getCells fills them. When the header option is on, header names are
 * gathered by a full pass over the input first, so configure cannot predict the output spec.
 */
package ws.alnodex.nodes.retrieval;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.blob.BinaryObjectCellFactory;
import org.knime.core.data.blob.BinaryObjectDataCell;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.HttpResult;

public class HttpResultDataExtractorNodeModel extends NodeModel {

    /**
     * Keys the settings models are saved under. The dialog's factories read them from here, so the
     * dialog and the model use identical keys.
     */
    static final String CFGKEY_INPUT_COLUMN_NAME = "inputColumn";
    static final String CFGKEY_APPEND_STATUS = "appendStatusInformation";
    static final String CFGKEY_APPEND_HEADERS = "appendHeaderInformation";
    static final String CFGKEY_BINARY_OUTPUT = "binaryOutput";
    static final String CFGKEY_LOCATIONS = "locations";

    /**
     * The cell factory appended by the rearranger. For each row it yields the body cell, the
     * optional status cell, one cell per entry of headerNames in iteration order and the optional
     * locations list, which matches the column order of createAppendedColumnSpec.
     */
    private static final class HttpResultToStringNodeFactory extends AbstractCellFactory {

        private final int inputIdx;
        private final boolean status;
        private final Set<String> headerNames;
        private final BinaryObjectCellFactory binaryCellFactory;
        private final boolean locations;

        private HttpResultToStringNodeFactory(DataColumnSpec[] colSpec, int inputIdx, boolean status, boolean binaryOutput, Set<String> availableHeaders,
                boolean locations, ExecutionContext exec) {
            super(colSpec);
            this.inputIdx = inputIdx;
            this.status = status;
            this.headerNames = availableHeaders;
            // The binary factory exists only when binary output is requested, and getCells uses
            // its null value as the switch between string and binary output.
            this.binaryCellFactory = binaryOutput ? new BinaryObjectCellFactory(exec) : null;
            this.locations = locations;
        }

        @Override
        public DataCell[] getCells(DataRow row) {
            DataCell cell = row.getCell(inputIdx);
            // A missing input gives a row of missing cells of full width, so every output row has
            // as many cells as the spec has columns.
            if (cell.isMissing()) {
                return createMissingCellRow();
            }

            // A non-missing cell of any other type aborts execution instead of producing missing
            // cells.
            if (!(cell instanceof HttpResultValue)) {
                throw new IllegalStateException(
                        "Invalid type, expected " + HttpResultValue.class.getName() + ", but got " + cell.getClass().getName());
            }

            List<DataCell> cells = new ArrayList<>();

            HttpResultValue httpResultValue = (HttpResultValue) cell;
            HttpResult httpResult = httpResultValue.getHttpResult();
            if (binaryCellFactory != null) {
                try {
                    // An IOException from writing the binary cell is wrapped so that it can leave
                    // getCells, which declares no checked exceptions.
                    cells.add(binaryCellFactory.create(httpResult.getContent()));
                } catch (IOException e) {
                    throw new IllegalStateException("Exception while trying to create binary cell", e);
                }
            } else {
                cells.add(new StringCell(httpResult.getStringContent()));
            }

            if (status) {
                cells.add(new IntCell(httpResult.getStatusCode()));
            }

            // Walks the sorted set from extractHeaderNames, so the values line up with the header
            // columns. A header absent from this result yields a missing cell. With the option off
            // the set is empty and nothing is added.
            for (String headerName : headerNames) {
                String headerValue = httpResult.getHeaderString(headerName);
                cells.add(headerValue != null ? new StringCell(headerValue) : DataType.getMissingCell());
            }

            if (locations) {
                // Each redirect location becomes a StringCell inside one list cell, so a result
                // without locations gives an empty list rather than a missing cell.
                List<DataCell> coll = httpResult.getLocations().stream().map(s -> new StringCell(s))
                        .collect(Collectors.toList());
                cells.add(CollectionCellFactory.createListCell(coll));
            }

            return cells.toArray(new DataCell[cells.size()]);
        }

        private DataCell[] createMissingCellRow() {
            // Example: with status on, three header names and locations on, count is 1 + 1 + 3 + 1
            // = 6 missing cells.
            int count = 1 + (status ? 1 : 0) + headerNames.size() + (locations ? 1 : 0);
            return Collections.nCopies(count, DataType.getMissingCell()).toArray(new DataCell[count]);
        }
    }

    /**
     * Each model comes from the dialog's factory, so its key and default match the dialog's.
     */
    private final SettingsModelString settingInputColumn = HttpResultDataExtractorNodeDialog.createSettingsInputColumn();

    private final SettingsModelBoolean settingStatusColumn = HttpResultDataExtractorNodeDialog.createSettingsStatusColumn();

    private final SettingsModelBoolean settingHeadersColumn = HttpResultDataExtractorNodeDialog.createSettingsHeadersColumns();

    private final SettingsModelBoolean settingBinaryResult = HttpResultDataExtractorNodeDialog.createSettingsModelBinary();

    private final SettingsModelBoolean settingLocations = HttpResultDataExtractorNodeDialog.createSettingsModelLocations();

    protected HttpResultDataExtractorNodeModel() {
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        // The license check runs before the table is read or any output is built.
        AlnodexPluginActivator.checkLicense();
        BufferedDataTable inTable = inData[0];
        DataTableSpec inSpec = inTable.getSpec();
        ColumnRearranger rearranger = createColumnRearranger(inSpec, inTable, exec);
        // The rearranger keeps all input columns and appends the factory's cells, and progress and
        // cancellation go through exec.
        BufferedDataTable out = exec.createColumnRearrangeTable(inTable, rearranger, exec);
        return new BufferedDataTable[]{out};
    }

    private ColumnRearranger createColumnRearranger(DataTableSpec spec, BufferedDataTable table, ExecutionContext exec) {
        String columnName = settingInputColumn.getStringValue();
        // The configured name must exist in this table. findColumnIndex gives -1 otherwise, and
        // that stops execution.
        int inputIdx = spec.findColumnIndex(columnName);
        if (inputIdx < 0) {
            throw new IllegalStateException("Invalid input index: " + inputIdx);
        }

        // An empty set means no header columns. With the option on, the table is scanned once
        // before any cells are computed, so the header columns are the union of the header names
        // over all rows.
        Set<String> headerNames = Collections.emptySet();
        if (settingHeadersColumn.getBooleanValue()) {
            headerNames = extractHeaderNames(table, inputIdx);
        }

        DataColumnSpec[] outSpec = createAppendedColumnSpec(headerNames);
        CellFactory factory = new HttpResultToStringNodeFactory(outSpec, inputIdx, settingStatusColumn.getBooleanValue(), settingBinaryResult.getBooleanValue(),
                headerNames, settingLocations.getBooleanValue(), exec);

        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(factory);
        return rearranger;
    }

    private Set<String> extractHeaderNames(BufferedDataTable table, int inputIdx) {
        // The TreeSet sorts the names and drops duplicates, which fixes the column order. Example:
        // rows with headers {Server, Date} and {Date, Via} yield the columns Date, Server, Via.
        Set<String> headerNames = new TreeSet<>();
        for (DataRow row : table) {
            DataCell cell = row.getCell(inputIdx);
            if (cell.isMissing()) {
                continue;
            }

            // The cast relies on the selected column holding HttpResultValue cells.
            HttpResultValue value = (HttpResultValue) cell;
            Set<String> names = value.getHttpResult().getHeaders().keySet();
            headerNames.addAll(names);
        }
        return headerNames;
    }

    /**
     * Builds the appended specs in the order getCells uses: body, status, headers, locations. A
     * null set adds no header columns, which is how configure calls it when headers are off.
     */
    private DataColumnSpec[] createAppendedColumnSpec(Set<String> headerNames) {
        List<DataColumnSpec> spec = new ArrayList<>();
        if (settingBinaryResult.getBooleanValue()) {
            spec.add(new DataColumnSpecCreator("Binary value", BinaryObjectDataCell.TYPE).createSpec());
        } else {
            spec.add(new DataColumnSpecCreator("String value", StringCell.TYPE).createSpec());
        }
        if (settingStatusColumn.getBooleanValue()) {
            spec.add(new DataColumnSpecCreator("Status code", IntCell.TYPE).createSpec());
        }
        if (headerNames != null) {
            for (String headerName : headerNames) {
                spec.add(new DataColumnSpecCreator(headerName, StringCell.TYPE).createSpec());
            }
        }
        if (settingLocations.getBooleanValue()) {
            spec.add(new DataColumnSpecCreator("Locations", ListCell.getCollectionType(StringCell.TYPE)).createSpec());
        }

        return spec.toArray(new DataColumnSpec[spec.size()]);
    }

    @Override
    protected void reset() {
        // Nothing to do.
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // A null result leaves the output spec unknown to the framework at configure time.
        if (settingHeadersColumn.getBooleanValue()) {
            // We can compute the spec only after processing all input data.
            return null;
        }
        DataTableSpec inSpec = inSpecs[0];
        // If the helper finds no matching column under the configured name, a guessed column is
        // used, stored in the settings and reported as a warning.
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingInputColumn.getStringValue(), HttpResultValue.class);
        if (columnSpec == null) {
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, HttpResultValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingInputColumn.setStringValue(columnName);
        }

        DataTableSpec appendedSpec = new DataTableSpec(createAppendedColumnSpec(null));
        DataTableSpec outSpec = new DataTableSpec(inSpec, appendedSpec);
        return new DataTableSpec[]{outSpec};
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Saves all five models, each under its CFGKEY constant.
        settingInputColumn.saveSettingsTo(settings);
        settingStatusColumn.saveSettingsTo(settings);
        settingHeadersColumn.saveSettingsTo(settings);
        settingBinaryResult.saveSettingsTo(settings);
        settingLocations.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // The input column is loaded with the settings model's own loader. The boolean options go
        // through AlnodexKnimeHelper's try variants.
        settingInputColumn.loadSettingsFrom(settings);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, settingStatusColumn);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, settingHeadersColumn);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, settingBinaryResult);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, settingLocations);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.validateSettings(settings);
        AlnodexKnimeHelper.tryValidateSettings(settings, settingStatusColumn);
        AlnodexKnimeHelper.tryValidateSettings(settings, settingHeadersColumn);
        AlnodexKnimeHelper.tryValidateSettings(settings, settingBinaryResult);
        AlnodexKnimeHelper.tryValidateSettings(settings, settingLocations);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing we need to do.
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing we need to do.
    }

}
