/*
 * Builds a two-tab settings dialog for the map viewer. The General tab picks the coordinate
 * column, an optional label column, the renderer and tile provider by name, the image size and the
 * initial zoom. The second tab configures a custom tile server and can fire a test tile request on
 * a SwingWorker, so the dialog stays responsive while it runs. Before settings are saved,
 * saveAdditionalSettingsTo rejects an initial zoom beyond what the chosen provider supports.
 */
package ws.alnodex.nodes.geo.mapviewer2;

import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.knime.core.data.StringValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentButton;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;
import ws.alnodex.nodes.extraction.location.waypointrenderer.InfoWaypointRenderer;

class MapViewer2NodeDialog extends DefaultNodeSettingsPane {

    private final MapViewer2NodeSettings nodeSettings = new MapViewer2NodeSettings();
    private DialogComponentButton testRequestButton;

    protected MapViewer2NodeDialog() {

        setDefaultTabTitle("General");

        addDialogComponent(
                new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "Coordinates", 0, GeoCoordinateValue.class));
        // Not required and with a "none" entry, so the label column is optional.
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.labelColumn, "Label", 0, false, true, StringValue.class));
        addDialogComponent(new DialogComponentStringSelection(nodeSettings.renderer, "Renderer", MapViewer2NodeSettings.RENDERERS.stream().map(InfoWaypointRenderer::getName).toList()));
        addDialogComponent(new DialogComponentStringSelection(nodeSettings.tileProvider, "Tile Provider", nodeSettings.getTileInfos().stream().map(MapViewer2NodeSettings.TileInfo::getName).toList()));

        // Horizontal placement puts the following width, height and zoom fields on one row; the
        // numbers are spinner step sizes.
        setHorizontalPlacement(true);
        addDialogComponent(new DialogComponentNumber(nodeSettings.width, "Image Width", 100));
        addDialogComponent(new DialogComponentNumber(nodeSettings.height, "Image Height", 100));
        addDialogComponent(new DialogComponentNumber(nodeSettings.initialZoomLevel, "Initial Zoom Level", 1));

        createNewTab("Custom Tile Server");
        // Switched off so the long URL field gets its own row, then on again so the two zoom
        // limits sit side by side.
        setHorizontalPlacement(false);
        addDialogComponent(new DialogComponentString(nodeSettings.urlTemplate, "URL Template", false, 40));
        setHorizontalPlacement(true);
        addDialogComponent(new DialogComponentNumber(nodeSettings.minZoomLevel, "Min. Zoom Level", 1));
        addDialogComponent(new DialogComponentNumber(nodeSettings.maxZoomLevel, "Max. Zoom Level", 1));
        setHorizontalPlacement(false);
        testRequestButton = new DialogComponentButton("Test Request");
        testRequestButton.addActionListener(e -> performTestRequest());
        addDialogComponent(testRequestButton);
    }

    private void performTestRequest() {
        // The button component's panel holds the Swing button as its first child; it is disabled
        // so a second test can't start while one runs.
        var button = (JButton) testRequestButton.getComponentPanel().getComponent(0);
        button.setEnabled(false);
        var worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Looks up the custom server's entry by its fixed name; if there is none,
                // orElseThrow's exception surfaces through get() in done.
                var tileInfo = nodeSettings.getTileInfos().stream() //
                        .filter(f -> f.getName().equals(CustomTileFactoryInfo.NAME)) //
                        .findFirst() //
                        .orElseThrow();
                TileTester.testTileLoading(tileInfo.getFactory());
                return null;
            }

            @Override
            protected void done() {
                // done runs on the Swing event thread, where get() rethrows a background failure
                // wrapped in ExecutionException, whose cause supplies the message; finally
                // re-enables the button either way.
                try {
                    get();
                    JOptionPane.showMessageDialog(getPanel(), "Test request successful.");
                } catch (InterruptedException | ExecutionException e) {
                    JOptionPane.showMessageDialog(getPanel(), String.format("Test request failed: %s", e.getCause().getMessage()), "Error", JOptionPane.ERROR_MESSAGE);
                } finally {
                    button.setEnabled(true);
                }
            }
        };
        worker.execute();
    }

    @Override
    public void saveAdditionalSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        var tileInfo = nodeSettings.getTileInfo();
        tileInfo.validate();

        int initialZoomLevel = nodeSettings.initialZoomLevel.getIntValue();
        int maxSupportedZoomLevel = tileInfo.getFactory().getMaximumZoomLevel();

        // The limit comes from the tile factory, not from the dialog's zoom fields; e.g. an
        // initial zoom of 20 against a factory maximum of 19 blocks saving with this message.
        if (initialZoomLevel > maxSupportedZoomLevel) {
            throw new InvalidSettingsException(String.format("Maximum initial zoom level for %s is %d", tileInfo.getName(), maxSupportedZoomLevel));
        }
    }

}
