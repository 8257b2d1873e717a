/*
 * For each input row, runs a location extractor over the text in the configured string column and
 * emits one output row per extracted location annotation. Each output row is the whole input row
 * followed by five cells: name, type, coordinate, population and trust. A row with missing text or
 * no annotations produces nothing, while a row with three annotations produces three. configure
 * resolves or guesses the text column and returns the same spec that execute fills. The extractor
 * is built anew on every execution, so the model keeps no state besides the column setting.
 */
package ws.alnodex.nodes.extraction.location;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.append.AppendedColumnRow;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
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
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationAnnotation;
import ws.alnodex.extraction.location.LocationExtractor;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.AlnodexLocationExtractor;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.source.LocationSourceRegistry;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * Extracts locations from text; each extracted location becomes an output row with name, type, coordinate,
 * population and trust appended to the input row.
 */
@Deprecated
public class LocationExtractorNodeModel extends NodeModel {

    /**
     * Used for per-row and per-annotation debug output.
     */
    private static final NodeLogger logger = NodeLogger.getLogger(LocationExtractorNodeModel.class);

    static final String CFGKEY_INPUT_COLUMN_NAME = "settingInputColumn";

    private final SettingsModelString settingInputColumn = LocationExtractorNodeDialog.createSettingsInputColumn();

    protected LocationExtractorNodeModel() {
        // One input port and one output port.
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {

        AlnodexPluginActivator.checkLicense();

        BufferedDataTable inputTable = inData[0];
        DataTableSpec inputSpec = inputTable.getDataTableSpec();
        // Built by the same method configure uses, so the spec announced downstream matches the
        // rows written here.
        DataTableSpec outputSpec = createOutputTableSpec(inputSpec);

        // A new extractor is created per execution over the combined location source from the
        // registry.
        LocationExtractor locationExtractor = createLocationExtractor();
        BufferedDataContainer container = exec.createDataContainer(outputSpec);

        // outRowIndex counts output rows across the whole table, because one input row may yield
        // several. inRowIndex counts input rows, including skipped ones, for progress.
        long outRowIndex = 0;
        long inRowIndex = 0;
        long inRowCount = inputTable.size();
        // Resolves the name that configure accepted or guessed; -1 means it is no longer in the
        // input spec.
        int textColumnIndex = inputSpec.findColumnIndex(settingInputColumn.getStringValue());
        if (textColumnIndex < 0) {
            throw new IllegalArgumentException("Invalid settings for input column (" + textColumnIndex
                    + "). Please (re)configure the node correctly.");
        }

        for (DataRow row : inputTable) {

            // Incremented before any skip, so rows with missing text still count toward progress.
            inRowIndex++;

            logger.debug("Processing row " + row.getKey());

            // A missing text has no annotations, so its row produces no output row.
            if (row.getCell(textColumnIndex).isMissing()) {
                continue;
            }
            // The cast relies on configure having selected a StringValue column.
            String text = ((StringValue)row.getCell(textColumnIndex)).getStringValue();
            List<LocationAnnotation> annotations = locationExtractor.getAnnotations(text);

            for (LocationAnnotation annotation : annotations) {

                logger.debug("Extracted " + annotation);

                Location location = annotation.getLocation();
                GeoCoordinate coordinate = location.getCoordinate();
                // Keys come from a running counter, not the input key, since one input row can
                // yield several rows. Input rows with 2 and 1 annotations get Row0, Row1 and Row2.
                RowKey rowKey = RowKey.createRowKey(outRowIndex++);
                DataCell nameCell = new StringCell(location.getPrimaryName());
                DataCell typeCell = new StringCell(location.getType().toString());
                DataCell coordinateCell;
                if (coordinate != null) {
                    coordinateCell = new GeoCoordinateCell(coordinate);
                } else {
                    coordinateCell = DataType.getMissingCell();
                }
                DataCell populationCell;
                // A null population means the location has none recorded, and that becomes a
                // missing cell.
                if (location.getPopulation() != null) {
                    populationCell = new LongCell(location.getPopulation());
                } else {
                    populationCell = DataType.getMissingCell();
                }
                DataCell trustCell;
                // The NO_TRUST sentinel marks an annotation without a trust score, so a missing
                // cell is written instead of a number.
                if (annotation.getTrust() != LocationAnnotation.NO_TRUST) {
                    trustCell = new DoubleCell(annotation.getTrust());
                } else {
                    trustCell = DataType.getMissingCell();
                }

                // The five wrappers append cells in exactly the order createOutputTableSpec
                // declares; reordering one without the other misaligns the columns. Each wrapper
                // carries the new key.
                AppendedColumnRow appendedRow = new AppendedColumnRow(rowKey, row, nameCell);
                appendedRow = new AppendedColumnRow(rowKey, appendedRow, typeCell);
                appendedRow = new AppendedColumnRow(rowKey, appendedRow, coordinateCell);
                appendedRow = new AppendedColumnRow(rowKey, appendedRow, populationCell);
                appendedRow = new AppendedColumnRow(rowKey, appendedRow, trustCell);

                container.addRowToTable(appendedRow);
                // Cancellation and progress are only updated per written row, so input rows
                // without annotations advance no progress. After row 2 of 4, progress is 0.5. An
                // empty table never enters the loop, so the division by a zero row count does not
                // run.
                exec.checkCanceled();
                exec.setProgress((double)inRowIndex / inRowCount, "Processing row " + inRowIndex);
            }

        }
        // The container must be closed before getTable can return the finished table.
        container.close();
        BufferedDataTable out = container.getTable();
        return new BufferedDataTable[] {out};

    }

    private LocationExtractor createLocationExtractor() {
        LocationSource locationSource = LocationSourceRegistry.createCombinedLocationSource();
        return new AlnodexLocationExtractor(locationSource);
    }

    /**
     * Appends five columns after all input columns, in the order execute fills them; it does not
     * depend on which text column was chosen.
     */
    private DataTableSpec createOutputTableSpec(DataTableSpec inputSpec) {
        DataColumnSpec[] appendedSpec = new DataColumnSpec[5];
        appendedSpec[0] = new DataColumnSpecCreator("Location Name", StringCell.TYPE).createSpec();
        appendedSpec[1] = new DataColumnSpecCreator("Location Type", StringCell.TYPE).createSpec();
        appendedSpec[2] = new DataColumnSpecCreator("Location Coordinates", GeoCoordinateCell.TYPE).createSpec();
        appendedSpec[3] = new DataColumnSpecCreator("Location Population", LongCell.TYPE).createSpec();
        appendedSpec[4] = new DataColumnSpecCreator("Trust", DoubleCell.TYPE).createSpec();

        // Joins the input spec and the appended columns into one spec.
        return new DataTableSpec(inputSpec, new DataTableSpec(appendedSpec));
    }

    @Override
    protected void reset() {
        // nothing

    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {

        // Only the first input port is inspected.
        DataTableSpec inSpec = inSpecs[0];

        // base search for configured column
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingInputColumn.getStringValue(),
                StringValue.class);
        // fallback search for column
        if (columnSpec == null) {
            // Falls back to a guessed string column and stores its name, so execute resolves the
            // same column.
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingInputColumn.setStringValue(columnName);
        }

        DataTableSpec outSpec = createOutputTableSpec(inSpec);
        return new DataTableSpec[] {outSpec};

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingInputColumn.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // The framework calls this only after validateSettings has accepted the same settings.
        settingInputColumn.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.validateSettings(settings);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing
    }

}
