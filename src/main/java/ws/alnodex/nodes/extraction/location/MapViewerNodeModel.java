package ws.alnodex.nodes.extraction.location;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.property.ColorAttr;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * Model implementation for the Location Viewer node.
 *
 */
@Deprecated
public class MapViewerNodeModel extends NodeModel {

    /** Input table index. */
    static final int LOCATION_TABLE_IDX = 0;

    /**
     * Both saveInternals and loadInternals use this name inside the internals directory, so the
     * two must agree on it.
     */
    private static final String WAYPOINTS_FILE_NAME = "waypoints.xml";

    /** Config key for the input column containing the coordinates. */
    static final String CFGKEY_INPUT_COORDINATE_NAME = "settingCoordinateInputColumn";

    /** Config key for the input column containing the labels. */
    static final String CFGKEY_INPUT_LABEL = "settingLabelInputColumn";

    /** Settings model for input column. */
    private final SettingsModelString settingInputColumn = MapViewerNodeDialog.createSettingsCoordinatesColumn();

    /** Settings model for label column. */
    private final SettingsModelString settingLabelColumn = MapViewerNodeDialog.createSettingsLabelColumn();

    /** The set of waypoints. */
    private final Set<InfoWaypoint> waypoints = new LinkedHashSet<>();

    /**
     * Constructor of the Location viewer node model.
     */
    protected MapViewerNodeModel() {
        // One input port and no output ports, which is why execute and configure return empty
        // arrays.
        super(1, 0);
    }

    /**
     * Adds one waypoint for each non-missing coordinate whose hash has not been seen yet. No table
     * is produced. The waypoints set is only emptied in reset, so entries stay there until the
     * node is reset.
     */
    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec)
            throws Exception {

        AlnodexPluginActivator.checkLicense();

        // get input table and specification
        BufferedDataTable inputTable = inData[LOCATION_TABLE_IDX];
        DataTableSpec inputSpec = inputTable.getDataTableSpec();

        // get index of input column
        int inputColIndex = inputSpec.findColumnIndex(settingInputColumn.getStringValue());
        // findColumnIndex gives -1 when the configured name is not in the spec.
        if (inputColIndex < 0) {
            throw new IllegalArgumentException("Invalid settings for input column (" + inputColIndex
                    + "). Please (re)configure the node correctly.");
        }

        // The label column is optional. A value of -1 means no labels, and the check below handles
        // that.
        int labelColIndex = inputSpec.findColumnIndex(settingLabelColumn.getStringValue());

        long index = 0;
        long rowCount = inputTable.size();

        // Duplicates are detected by equal coordinates. Only the first row with a given coordinate
        // becomes a waypoint, and the color, label, size and key of later rows with that
        // coordinate are dropped.
        Set<GeoCoordinateValue> coordinateDuplicateCheck = new HashSet<>();

        // iterate coordinate column
        for (DataRow row : inputTable) {
            DataCell geoCell = row.getCell(inputColIndex);

            // check if cell is missing
            if (geoCell.isMissing()) {
                // Missing cells add no waypoint and also skip the cancel check and the progress
                // update.
                continue;
            }

            // extract coordinate
            GeoCoordinateValue geoCoordinate = (GeoCoordinateValue)geoCell;
            // Set.add returns false when the coordinate is already present.
            if (!coordinateDuplicateCheck.add(geoCoordinate)) {
                continue;
            }

            // get color information
            ColorAttr rowColor = inputSpec.getRowColor(row);
            Color waypointColor = rowColor.getColor();

            // get size factor of the row
            double size = inputSpec.getRowSizeFactor(row);

            // The label stays empty when there is no label column or the cell is missing.
            String label = "";
            if (labelColIndex != -1 && !row.getCell(labelColIndex).isMissing()) {
                label = ((StringValue)row.getCell(labelColIndex)).getStringValue();
            }

            // add to waypoints set
            waypoints.add(new InfoWaypoint(geoCoordinate, waypointColor, label, size, row.getKey()));

            // check canceled status
            exec.checkCanceled();
            // Progress is index over total rows, e.g. index 50 of 200 rows gives 0.25.
            exec.setProgress(index / (double)rowCount, "Processing row " + index);
            index++;
        }
        return new BufferedDataTable[] {};
    }

    // The reset method is invoked whenever the model must be reset from its
    // current state and the view needs to be updated. The most obvious example
    // is of course the propagation of changes in model configurations to the
    // executed data, which invalidates all execution results.
    @Override
    protected void reset() {
        // Emptying the set here is what makes the next execute start with no waypoints, and it
        // leaves the view with nothing to draw.
        waypoints.clear();
    }

    // The configure method needs to check the input to check if this model
    // "works" on the basis of the input data table spec. If a node contains
    // settings that have an effect on the output data table spec, they have to
    // be applied and passed on.
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {

        // extract data table spec from inSpecs
        DataTableSpec inSpec = inSpecs[LOCATION_TABLE_IDX];

        // validate if column for location is set correctly
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec,
                settingInputColumn.getStringValue(), GeoCoordinateValue.class);

        // Reached when the configured column is absent or not a coordinate column. The guessed
        // name is written back to the setting, so execute looks up the same column.
        if (columnSpec == null) {
            // warning for location column
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, GeoCoordinateValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingInputColumn.setStringValue(columnName);
        }
        // No output ports, so there are no output specs.
        return new DataTableSpec[0];
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        settingInputColumn.saveSettingsTo(settings);
        settingLabelColumn.saveSettingsTo(settings);
    }

    /**
     * Both settings are read under the same keys that saveSettingsTo writes.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.loadSettingsFrom(settings);
        settingLabelColumn.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.validateSettings(settings);
        settingLabelColumn.validateSettings(settings);
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // The file layout is "numLocations" followed by children "l_0" to "l_(n-1)", as written by
        // saveInternals.
        try (InputStream in = new BufferedInputStream(new FileInputStream(new File(internDir, WAYPOINTS_FILE_NAME)))) {
            NodeSettingsRO settings = NodeSettings.loadFromXML(in);
            int numLocations = settings.getInt("numLocations");
            for (int i = 0; i < numLocations; i++) {
                NodeSettingsRO locSetting = settings.getNodeSettings("l_" + i);
                double lat = locSetting.getDouble("lat");
                double lng = locSetting.getDouble("lng");
                // The color is stored as a packed int from getRGB. Color(int) ignores the alpha
                // byte, so the color comes back opaque.
                Color color = new Color(locSetting.getInt("color"));
                String label = locSetting.getString("label");
                RowKey rowKey = locSetting.getRowKey("rowKey");
                // "size" is optional, and entries without it get a size factor of 1.
                double size = locSetting.containsKey("size") ? locSetting.getDouble("size") : 1;
                waypoints.add(new InfoWaypoint(lat, lng, color, label, size, rowKey));
            }
        } catch (Exception e) {
            // Any failure, including a missing file or key, only sets a warning. Waypoints read
            // before the failure stay in the set.
            setWarningMessage("Error while restoring the view state: " + e.toString()
                    + ". Reset and re-run the node to get the view. Sorry.");
        }
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(internDir, WAYPOINTS_FILE_NAME)))) {
            NodeSettings settings = new NodeSettings("LocationViewer");
            // add location:
            settings.addInt("numLocations", waypoints.size());
            // The children are numbered in the set's insertion order, so loading them back in
            // index order restores the same sequence.
            int i = 0;
            for (InfoWaypoint wp : waypoints) {
                NodeSettingsWO locSetting = settings.addNodeSettings("l_" + (i++));
                locSetting.addDouble("lat", wp.getPosition().getLatitude());
                locSetting.addDouble("lng", wp.getPosition().getLongitude());
                locSetting.addInt("color", wp.getColor().getRGB());
                locSetting.addString("label", wp.getLabel());
                locSetting.addRowKey("rowKey", wp.getRowKey());
                locSetting.addDouble("size", wp.getSize());
            }
            settings.saveToXML(out);
        }
    }

    /**
     * Returns the live set, not a copy. The view wraps it as unmodifiable but shares the waypoint
     * objects.
     */
    public Set<InfoWaypoint> getWaypoints() {
        return waypoints;
    }

}
