/*
 * Looks up locations around the coordinate in each row of the table at port 1, using a location
 * source made from the connector at port 0. configure checks or guesses a column of
 * GeoCoordinateValue and returns the mapping strategy's spec. execute creates the source and asks
 * lookup for each present coordinate. lookup queries the source with the search radius and keeps
 * at most the configured number of results. The mapping strategy then adds one row per location,
 * with the distance to the row's coordinate. The source is closed afterwards when it is
 * AutoCloseable, also on failure.
 */
package ws.alnodex.nodes.extraction.location2.reverse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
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
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;
import ws.alnodex.nodes.extraction.location2.port.LocationSourcePortObject;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * Lists the locations of the connector port's location source around the coordinate of each row,
 * nearest first, within the search radius and up to the number of results; the
 * {@link MappingStrategy} decides which rows they give.
 */
class ReverseLocationLookup2NodeModel extends NodeModel {

    /**
     * These indices must match the order of the input PortType array given to the constructor.
     */
    static final int INPORT_CONNECTOR = 0;
    static final int INPORT_TABLE = 1;

    /** How the locations around an input row's coordinate become output rows. */
    enum MappingStrategy {
        /** One row per location; rows without locations are dropped. */
        ROWS("One row per location"),
        /** One row per location; a row without locations is kept once, with missing cells. */
        ROWS_OR_MISSING("One row per location, or one with missing cells");

        /**
         * getByLabel matches this exact text, so labels need to stay distinct.
         */
        final String label;

        MappingStrategy(String label) {
            this.label = label;
        }

        /** @return The input columns followed by the location columns. */
        DataTableSpec createSpec(DataTableSpec inSpec, String prefix) {
            // A null prefix acts as empty, so the column names stay unprefixed.
            String p = Optional.ofNullable(prefix).orElse("");
            // Five columns are appended here. Their order must match the cells in map and the five
            // missing cells of the empty row.
            return new DataTableSpec(inSpec, new DataTableSpec(
                    new DataColumnSpecCreator(p + "Location Name", StringCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Location Type", StringCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Location Coordinates", GeoCoordinateCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Location Population", LongCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Distance (kilometers)", DoubleCell.TYPE).createSpec()));
        }

        /**
         * @return The output rows of an input row: keys are the input key with "_0", "_1", ...; the
         *         row with missing cells keeps the input key.
         */
        List<DataRow> map(DataRow row, GeoCoordinate coordinate, List<Location> locations) {
            // The list size supplies the row key suffix.
            List<DataRow> rows = new ArrayList<>();
            for (Location location : locations) {
                // The key takes the list size before the add, for example "Row7_0" then "Row7_1".
                // A location without a coordinate gets missing cells for both coordinate and
                // distance, so distance is never asked of null.
                rows.add(new AppendedColumnRow(new RowKey(row.getKey().getString() + "_" + rows.size()), row,
                        new StringCell(location.getPrimaryName()), new StringCell(location.getType().toString()),
                        GeoCoordinateCell.create(location.getCoordinate()),
                        AlnodexKnimeHelper.createLongCell(location.getPopulation()),
                        location.getCoordinate() != null ? new DoubleCell(location.getCoordinate().distance(coordinate))
                                : DataType.getMissingCell()));
            }
            // With ROWS, a row without locations is dropped entirely.
            if (rows.isEmpty() && this == ROWS_OR_MISSING) {
                // Five missing cells, one per appended column. The row keeps the input key.
                DataCell[] missing = new DataCell[5];
                Arrays.fill(missing, DataType.getMissingCell());
                rows.add(new AppendedColumnRow(row, missing));
            }
            return rows;
        }

        static String[] getLabels() {
            return List.of(values()).stream().map(m -> m.label).toArray(String[]::new);
        }

        static MappingStrategy getByLabel(String label) {
            return List.of(values()).stream().filter(m -> m.label.equals(label)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown output mapping: " + label));
        }
    }

    /**
     * Shared by configure, execute, lookup and the settings methods. configure may store a guessed
     * column in it.
     */
    private final ReverseLocationLookup2NodeSettings nodeSettings = new ReverseLocationLookup2NodeSettings();

    ReverseLocationLookup2NodeModel() {
        super(new PortType[] {LocationSourcePortObject.TYPE, BufferedDataTable.TYPE},
                new PortType[] {BufferedDataTable.TYPE});
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        // Each execution gets a fresh source from the connector's spec.
        LocationSource source = ((LocationSourcePortObject) inObjects[INPORT_CONNECTOR]).getSpec().createSource();
        try {
            BufferedDataTable inTable = (BufferedDataTable) inObjects[INPORT_TABLE];
            DataTableSpec inSpec = inTable.getDataTableSpec();
            MappingStrategy mapping = nodeSettings.getMappingStrategy();
            BufferedDataContainer container = exec.createDataContainer(
                    mapping.createSpec(inSpec, nodeSettings.outputColumnPrefix.getStringValue()));
            // Uses the column name that configure checked or guessed.
            int coordinateIndex = inSpec.findColumnIndex(nodeSettings.settingCoordinateInputColumn.getStringValue());
            long index = 0;
            for (DataRow row : inTable) {
                DataCell cell = row.getCell(coordinateIndex);
                // For a missing cell, the coordinate stays null and the list stays empty. map then
                // adds at most the missing-cell row, so no distance is computed from a null
                // coordinate.
                GeoCoordinate coordinate = null;
                List<Location> locations = Collections.emptyList();
                if (!cell.isMissing()) {
                    // No conversion is needed, as GeoCoordinateValue extends GeoCoordinate. The
                    // cast relies on configure's column type check.
                    coordinate = (GeoCoordinateValue) cell;
                    locations = lookup(source, coordinate);
                }
                mapping.map(row, coordinate, locations).forEach(container::addRowToTable);
                // A cancel takes effect between rows, after each row's output is added.
                exec.checkCanceled();
                // Pre-incremented, so the last row reports 1.0. For example, row 3 of 4 gives
                // 0.75.
                exec.setProgress((double) ++index / inTable.size(), "Processed row " + index);
            }
            // The container must be closed before its table is taken.
            container.close();
            return new PortObject[] {container.getTable()};
        } finally {
            // Runs on success and on failure. Other sources are left open.
            if (source instanceof AutoCloseable closeable) {
                closeable.close();
            }
        }
    }

    /** @return The nearest locations within the radius, at most the number of results. */
    List<Location> lookup(LocationSource source, GeoCoordinate coordinate) {
        // The radius from the settings bounds the query. The order of the returned list is kept as
        // it is.
        List<Location> locations = source.getLocations(coordinate, nodeSettings.settingSearchRadius.getDoubleValue());
        // Keeps the first entries. For example, 12 found with a limit of 5 gives the first 5, and
        // 3 found gives all 3. The result is a view on the source's list.
        return locations.subList(0, Math.min(locations.size(), nodeSettings.settingNumResults.getIntValue()));
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = (DataTableSpec) inSpecs[INPORT_TABLE];
        String column = nodeSettings.settingCoordinateInputColumn.getStringValue();
        // A set column must exist with GeoCoordinateValue. Otherwise a guessed column is stored,
        // so execute uses the same one.
        if (StringUtils.notNullOrEmpty(column)) {
            AlnodexKnimeHelper.checkHasColumn(inSpec, column, GeoCoordinateValue.class);
        } else {
            DataColumnSpec guessed = AlnodexKnimeHelper.guessColumn(inSpec, GeoCoordinateValue.class);
            setWarningMessage("Guessing input column: " + guessed.getName());
            nodeSettings.settingCoordinateInputColumn.setStringValue(guessed.getName());
        }
        // The same spec execute builds, so downstream nodes know the columns in advance.
        return new PortObjectSpec[] {
                nodeSettings.getMappingStrategy().createSpec(inSpec, nodeSettings.outputColumnPrefix.getStringValue())};
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Only checks the incoming settings. loadValidatedSettingsFrom applies them afterwards.
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }

    /**
     * Nothing is kept between runs, since the source is made anew in each execute.
     */
    @Override
    protected void reset() {
        // nothing to reset
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

}
