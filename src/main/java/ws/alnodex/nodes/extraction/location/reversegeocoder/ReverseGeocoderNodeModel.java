/*
 * Declares a reverse geocoding step that appends nine string address columns to a table holding
 * geo coordinates, but its cell factory throws on every row it is asked to fill. configure
 * resolves or guesses the input column and builds the output spec straight from createOutputSpec.
 * execute runs the plugin activator's checkLicense before handing off to the inherited execution,
 * which uses createColumnRearranger. The one string setting comes from the dialog's static
 * factory, so dialog and model use the same key.
 */
package ws.alnodex.nodes.extraction.location.reversegeocoder;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <p>A reverse geocoding node. Input is expected to be a geo coordinate column; the appended address columns are
 * declared, but the backing service is no longer available, so processing a row fails.</p>
 */
@Deprecated
class ReverseGeocoderNodeModel extends SimpleStreamableFunctionNodeModel {

    /** The name of the column containing the geo coordinates. */
    static final String CFGKEY_INPUT_COLUMN_NAME = "coordinateInputColumn";

    /**
     * It starts as null and only gets a value when settings are loaded or when configure writes a
     * guessed column name into it.
     */
    private final SettingsModelString settingInputColumn = ReverseGeocoderNodeDialog.createSettingsInputColumn();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        // checkLicense runs before any row is touched. If it throws, super.execute is never
        // reached.
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    protected ColumnRearranger createColumnRearranger(final DataTableSpec spec) throws InvalidSettingsException {
        AbstractCellFactory factory = new AbstractCellFactory(createOutputSpec()) {
            @Override
            public DataCell[] getCells(DataRow row) {
                // Every row ends here, so any input with at least one row aborts execution with
                // this exception. An empty table yields the nine declared columns and no rows.
                throw new IllegalStateException(
                        "Mapzen has shut down its services, see here: https://mapzen.com/blog/shutdown/");
            }
        };
        // Per the framework's signature, rows are handed to up to 10 parallel workers with a queue
        // of at most 50 rows.
        factory.setParallelProcessing(true, 10, 50);
        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(factory);
        return rearranger;
    }

    /**
     * Create the appended columns.
     *
     * @return The spec for those columns.
     */
    private static DataColumnSpec[] createOutputSpec() {
        // The nine columns have a fixed order. configure and createColumnRearranger both call this
        // method, so the configured spec matches the columns that execution appends.
        DataColumnSpec[] specs = new DataColumnSpec[9];
        specs[0] = new DataColumnSpecCreator("Street", StringCell.TYPE).createSpec();
        specs[1] = new DataColumnSpecCreator("House Number", StringCell.TYPE).createSpec();
        specs[2] = new DataColumnSpecCreator("Postal Code", StringCell.TYPE).createSpec();
        specs[3] = new DataColumnSpecCreator("Locality", StringCell.TYPE).createSpec();
        specs[4] = new DataColumnSpecCreator("Neighbourhood", StringCell.TYPE).createSpec();
        specs[5] = new DataColumnSpecCreator("County", StringCell.TYPE).createSpec();
        specs[6] = new DataColumnSpecCreator("Region", StringCell.TYPE).createSpec();
        specs[7] = new DataColumnSpecCreator("Country", StringCell.TYPE).createSpec();
        specs[8] = new DataColumnSpecCreator("Label", StringCell.TYPE).createSpec();
        return specs;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        settingInputColumn.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.loadSettingsFrom(settings);
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        // If the stored name does not resolve to a column of the expected coordinate type, a
        // column is guessed instead. The guessed name is written back into the setting, so later
        // saves keep it, and a warning names it.
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec,
                settingInputColumn.getStringValue(), GeoCoordinateValue.class);
        if (columnSpec == null) {
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, GeoCoordinateValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingInputColumn.setStringValue(columnName);
        }
        DataColumnSpec[] appendedSpec = createOutputSpec();
        // The output spec is every input column followed by the nine appended address columns.
        DataTableSpec outSpec = new DataTableSpec(inSpec, new DataTableSpec(appendedSpec));
        return new DataTableSpec[] { outSpec };
    }

}
