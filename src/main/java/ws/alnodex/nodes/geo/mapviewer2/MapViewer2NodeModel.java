/*
 * Turns an input table of geographic coordinates into map waypoints and, when the node has one
 * output port, renders them over map tiles into a PNG image. execute collects one waypoint per
 * distinct coordinate into the shared waypoints set, which the view reads through getWaypoints and
 * which reset clears. configure checks the chosen coordinate column, or guesses one and stores it,
 * before execution. saveInternals and loadInternals write and restore that set as an XML settings
 * file in the node's internal directory, so the view can be shown again after the workflow is
 * reopened.
 */
package ws.alnodex.nodes.geo.mapviewer2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.Tile;
import org.jxmapviewer.viewer.WaypointPainter;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.image.png.PNGImageContent;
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
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.image.ImagePortObject;
import org.knime.core.node.port.image.ImagePortObjectSpec;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;
import ws.alnodex.nodes.extraction.location.InfoWaypoint;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * A {@link NodeModel} utilizing the jxmapviewer2 library for rendering a map with all waypoints.
 */
class MapViewer2NodeModel extends NodeModel {

    /** The index of the table containing the geographic locations to process. */
    static final int LOCATION_TABLE_IDX = 0;

    /** All waypoints which are collected. */
    private final Set<InfoWaypoint> waypoints = new LinkedHashSet<>();

    /** The entry in the internal directory to which the waypoints are saved. */
    private static final String WAYPOINTS_FILE_NAME = "waypoints.xml";

    /** All of the settings. */
    private final MapViewer2NodeSettings nodeSettings = new MapViewer2NodeSettings();

    /**
     * Always one input port holding a data table. The caller picks the output ports: with exactly
     * one, execute and configure produce a PNG image; with any other count they produce no
     * outputs.
     */
    MapViewer2NodeModel(PortType[] outputPorts) {
        super(new PortType[] { BufferedDataTable.TYPE }, outputPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        BufferedDataTable inputTable = (BufferedDataTable)inData[LOCATION_TABLE_IDX];
        DataTableSpec inputSpec = inputTable.getDataTableSpec();
        // findColumnIndex yields -1 when the stored name is not in the input spec, which is the
        // case rejected just below.
        int inputColIndex = inputSpec.findColumnIndex(nodeSettings.inputColumn.getStringValue());
        if (inputColIndex < 0) {
            throw new IllegalArgumentException("Invalid settings for input column ("
                    + inputColIndex
                    + "). Please (re)configure the node correctly.");
        }
        // The label column is optional: an unset or unknown name gives -1, and every waypoint then
        // keeps an empty label.
        int labelColIndex = inputSpec.findColumnIndex(nodeSettings.labelColumn.getStringValue());

        long index = 0;
        long rowCount = inputTable.size();
        // Holds coordinates seen in this execution, compared by equality of the coordinate values.
        Set<GeoCoordinateValue> coordinateDuplicateCheck = new HashSet<>();
        for (DataRow row : inputTable) {
            DataCell geoCell = row.getCell(inputColIndex);
            if (geoCell.isMissing()) {
                continue;
            }
            // The cast relies on the column holding GeoCoordinateValue cells, which configure
            // checks or ensures by guessing.
            GeoCoordinateValue geoCoordinate = (GeoCoordinateValue)geoCell;
            // Duplicates are detected by equal coordinates. Only the first row with a given
            // coordinate becomes a waypoint, so its color, size and label win over later rows.
            if (!coordinateDuplicateCheck.add(geoCoordinate)) {
                continue;
            }
            // Color and size come from the spec's row-level color and size handling, so they
            // follow any color or size settings applied upstream.
            ColorAttr rowColor = inputSpec.getRowColor(row);
            Color color = rowColor.getColor();
            double size = inputSpec.getRowSizeFactor(row);
            String label = "";
            if (labelColIndex != -1 && !row.getCell(labelColIndex).isMissing()) {
                label = ((StringValue)row.getCell(labelColIndex)).getStringValue();
            }

            // Waypoints accumulate in the field and stay there after execute until reset clears
            // them; the view and saveInternals read them from there.
            waypoints.add(new InfoWaypoint(geoCoordinate, color, label, size, row.getKey()));

            // Only rows that add a waypoint reach the cancel check and advance index. For example,
            // 10 rows with 5 missing or duplicate cells add 5 waypoints, so index runs 0 to 4 and
            // progress stops at 4/10 = 0.4.
            exec.checkCanceled();
            exec.setProgress(index / (double)rowCount, "Processing row " + index);
            index++;
        }

        // The output shape must match what configure announces for the same port count.
        if (getNrOutPorts() == 1) {
            ImagePortObject imagePortObject = new ImagePortObject(renderMapImage(), new ImagePortObjectSpec(PNGImageContent.TYPE));
            return new PortObject[] { imagePortObject };
        } else {
            return new PortObject[] {};
        }

    }

    /**
     * Renders the collected waypoints over map tiles into a PNG of the configured width and
     * height, e.g. 500 x 500 pixels by default. Blocks until the requested tiles have loaded or
     * failed; the frame is always disposed, also on failure or interruption.
     */
    private PNGImageContent renderMapImage() throws InterruptedException, IOException, InvocationTargetException {
        // Created before the try so the finally block can dispose it on every path, including
        // interruption while waiting for tiles.
        final JFrame frame = new JFrame();
        try {
            final JXMapViewer mapViewer = new JXMapViewer();
            // count tiles which are currently loading, to detect when all tiles have been loaded
            final AtomicInteger numLoadingTiles = new AtomicInteger(0);
            // Released once, at the moment the loading count returns to zero.
            final CountDownLatch finishedLoadingAllTiles = new CountDownLatch(1);
            // The subclass hooks startLoading so each tile is counted before its load is handed to
            // the pool.
            DefaultTileFactory tileFactory = new DefaultTileFactory(nodeSettings.getTileInfo().getFactory()) {
                @Override
                protected synchronized void startLoading(Tile tile) {
                    // Incrementing before super.startLoading means a tile that finishes quickly
                    // cannot drive the count to zero ahead of its own increment.
                    numLoadingTiles.incrementAndGet();
                    // A tile that fails to load fires no loaded event, only its "failed" property.
                    tile.addPropertyChangeListener("failed", e -> {
                        // Only a transition to true counts as finished; any other value of the
                        // property leaves the count untouched.
                        if (Boolean.TRUE.equals(e.getNewValue()) && numLoadingTiles.decrementAndGet() == 0) {
                            finishedLoadingAllTiles.countDown();
                        }
                    });
                    super.startLoading(tile);
                }
            };
            // Listener fired for each tile that has loaded; together with the failure listener,
            // every started tile decrements the count once.
            tileFactory.addTileListener(tile -> {
                if (numLoadingTiles.decrementAndGet() == 0) {
                    finishedLoadingAllTiles.countDown();
                }
            });
            // Up to eight tiles load in parallel.
            tileFactory.setThreadPoolSize(8);
            mapViewer.setTileFactory(tileFactory);

            final WaypointPainter<InfoWaypoint> painter = new WaypointPainter<>();
            painter.setRenderer(nodeSettings.getRenderer());
            // The painter gets the live waypoints set, not a copy.
            painter.setWaypoints(getWaypoints());
            mapViewer.setOverlayPainter(painter);

            frame.getContentPane().add(mapViewer);
            frame.setSize(nodeSettings.width.getIntValue(), nodeSettings.height.getIntValue());
            frame.setUndecorated(true);
            // The frame is shown undecorated far off-screen, so it has a real size for layout and
            // painting without being visible on the desktop.
            frame.setLocation(-10000, -10000);
            frame.setVisible(true);

            // Zooming happens after the frame is shown and sized; the default initialZoomLevel is
            // -1, and its handling lies in MapViewer2NodeView.setZoom.
            MapViewer2NodeView.setZoom(mapViewer, painter, nodeSettings.initialZoomLevel.getIntValue());

            // wait until all tiles have been loaded or have failed
            finishedLoadingAllTiles.await();

            AtomicReference<BufferedImage> imageRef = new AtomicReference<>();
            // Printing runs on the Swing event thread, and invokeAndWait blocks until it is done;
            // the AtomicReference carries the image out of the lambda.
            SwingUtilities.invokeAndWait(() -> {
                Dimension size = frame.getSize();
                // The image matches the frame size, e.g. 500 x 500 ARGB pixels with the default
                // width and height.
                BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = image.createGraphics();
                frame.printAll(graphics);
                graphics.dispose();
                imageRef.set(image);
            });

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The PNG is encoded in memory; its bytes become the image cell content.
            ImageIO.write(imageRef.get(), "png", outputStream);
            return new PNGImageContent(outputStream.toByteArray());
        } finally {
            frame.dispose();
        }
    }

    @Override
    protected void reset() {
        // Without clearing, the next execute would add to waypoints from the previous run.
        waypoints.clear();
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = (DataTableSpec)inSpecs[LOCATION_TABLE_IDX];

        // A configured name must exist with a GeoCoordinateValue type; otherwise a compatible
        // column is guessed and written back into the settings, so later runs use it.
        if (StringUtils.notNullOrEmpty(nodeSettings.inputColumn.getStringValue())) {
            AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.inputColumn.getStringValue(), GeoCoordinateValue.class);
        } else {
            // --- guess the columns ---
            DataColumnSpec inColSpec = AlnodexKnimeHelper.guessColumn(inSpec, GeoCoordinateValue.class);
            setWarningMessage("Guessing input column: " + inColSpec.getName());
            nodeSettings.inputColumn.setStringValue(inColSpec.getName());
        }
        // Mirrors execute: an image spec for a single output port, none otherwise.
        if (getNrOutPorts() == 1) {
            return new PortObjectSpec[] { new ImagePortObjectSpec(PNGImageContent.TYPE) };
        } else {
            return new PortObjectSpec[] {};
        }
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Reads the layout written by saveInternals: numLocations, then one sub-settings entry per
        // waypoint named l_0 up to l_(n-1).
        try (InputStream in = new BufferedInputStream(new FileInputStream(new File(internDir, WAYPOINTS_FILE_NAME)))) {
            NodeSettingsRO settings = NodeSettings.loadFromXML(in);
            int numLocations = settings.getInt("numLocations");
            for (int i = 0; i < numLocations; i++) {
                NodeSettingsRO locSetting = settings.getNodeSettings("l_" + i);
                double lat = locSetting.getDouble("lat");
                double lng = locSetting.getDouble("lng");
                Color color = new Color(locSetting.getInt("color"));
                String label = locSetting.getString("label");
                RowKey rowKey = locSetting.getRowKey("rowKey");
                // Files without a size entry get a size factor of 1.
                double size = locSetting.containsKey("size") ? locSetting.getDouble("size") : 1;
                waypoints.add(new InfoWaypoint(lat, lng, color, label, size, rowKey));
            }
        } catch (Exception e) {
            // Any failure becomes a warning instead of failing the load; waypoints read before the
            // failure stay in the set.
            setWarningMessage("Error while restoring the view state: "
                    + e.toString()
                    + ". Reset and re-run the node to get the view. Sorry.");
        }
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        try (OutputStream out = new BufferedOutputStream(
                new FileOutputStream(new File(internDir, WAYPOINTS_FILE_NAME)))) {
            // Color is stored as the packed int from getRGB; latitude, longitude, label and row
            // key are stored as separate values.
            NodeSettings settings = new NodeSettings("LocationViewer");
            settings.addInt("numLocations", waypoints.size());
            int i = 0;
            for (InfoWaypoint wp : waypoints) {
                // The post-increment makes the first key l_0, matching the loop in loadInternals.
                NodeSettingsWO locSetting = settings.addNodeSettings("l_" + i++);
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

    // stuff for the view:

    public Set<InfoWaypoint> getWaypoints() {
        // Returns the live set that execute fills and reset clears.
        return waypoints;
    }

    MapViewer2NodeSettings getNodeSettings() {
        return nodeSettings;
    }
}
