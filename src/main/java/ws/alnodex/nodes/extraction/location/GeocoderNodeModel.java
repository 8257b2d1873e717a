/*
 * Appends a geocoded coordinate column to the input table by looking up each row's address text
 * with a geocoder that a subclass supplies. configure accepts the configured string column or
 * guesses one and stores the guess in the shared setting. createColumnRearranger then resolves
 * that column and builds a parallel cell factory whose geocoder is created once, on first use.
 * execute checks the license and then hands off to the streaming superclass. Missing, empty or
 * unmatched addresses become missing cells, and geocoder failures abort the run.
 */
package ws.alnodex.nodes.extraction.location;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.extraction.location.geocoder.Geocoder;
import ws.alnodex.extraction.location.geocoder.GeocoderException;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * Convert address to geo coordinate.
 */
public abstract class GeocoderNodeModel extends SimpleStreamableFunctionNodeModel {

    static final String CFGKEY_INPUT_COLUMN_NAME = "settingInputColumn";

    /**
     * Holds the address column name; configure may overwrite it with a guess, and
     * createColumnRearranger and the settings methods read and persist it.
     */
    private final SettingsModelString settingInputColumn = GeocoderNodeDialog.createSettingsInputColumn();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        // The license is checked before the superclass processes any rows, so an unlicensed run
        // fails before any lookup is made.
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    /**
     * Creates the rearranger which appends the geocoded coordinate column to the input table.
     */
    protected ColumnRearranger createColumnRearranger(final DataTableSpec spec) throws InvalidSettingsException {

        final DataColumnSpec coordinateSpec = new DataColumnSpecCreator("coordinate", GeoCoordinateCell.TYPE).createSpec();
        // findColumnIndex returns -1 when the stored name is not in the spec, which the check
        // below turns into an exception.
        final int inputIdx = spec.findColumnIndex(settingInputColumn.getStringValue());

        if (inputIdx < 0) {
            throw new IllegalStateException("Column index was " + inputIdx);
        }

        // Deferring creation to the first get() means createGeocoder runs only when a row actually
        // needs a lookup, and LazyInitializer gives every parallel worker the same single
        // instance.
        final LazyInitializer<Geocoder> geocoder = new LazyInitializer<Geocoder>() {
            @Override
            protected Geocoder initialize() throws ConcurrentException {
                return new CachedGeocoder(createGeocoder());
            }
        };

        SingleCellFactory factory = new SingleCellFactory(coordinateSpec) {
            @Override
            public DataCell getCell(DataRow row) {
                // The cast below relies on configure having accepted or guessed a StringValue
                // column.
                DataCell addressCell = row.getCell(inputIdx);
                if (addressCell.isMissing()) {
                    return DataType.getMissingCell();
                }
                String text = ((StringValue)addressCell).getStringValue();
                // Empty text is answered with a missing cell without calling the geocoder.
                if (text.isEmpty()) {
                    return DataType.getMissingCell();
                }
                GeoCoordinate coordinate;
                try {
                    coordinate = geocoder.get().geoCode(text);
                } catch (GeocoderException e) {
                    throw new IllegalStateException(e);
                } catch (ConcurrentException e) {
                    throw new IllegalStateException(e);
                }
                // A null coordinate means the geocoder found no match for the address.
                if (coordinate == null) {
                    return DataType.getMissingCell();
                }
                return new GeoCoordinateCell(coordinate);
            }
        };
        // Rows are geocoded concurrently with 10 workers and a queue of at most 50 rows, which
        // suits slow remote lookups.
        factory.setParallelProcessing(true, 10, 50);

        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(factory);

        return rearranger;
    }

    /**
     * Creates the geocoder used for the lookups.
     */
    protected abstract Geocoder createGeocoder();

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {

        // Only the first input port is inspected.
        DataTableSpec inSpec = inSpecs[0];

        DataColumnSpec addressSpec = AlnodexKnimeHelper.getColumn(inSpec, settingInputColumn.getStringValue(),
                StringValue.class);
        if (addressSpec == null) {

            // If the configured column is absent or not a string column, a string column is
            // guessed and its name is stored so that the rearranger built next resolves it.
            addressSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = addressSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingInputColumn.setStringValue(columnName);

        }

        // The superclass derives the output spec from createColumnRearranger, which now sees the
        // resolved column name.
        return super.configure(inSpecs);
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

}
