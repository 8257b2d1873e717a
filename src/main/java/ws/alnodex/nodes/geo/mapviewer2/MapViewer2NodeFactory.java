/*
 * Supplies the map viewer node with one fixed input group for coordinate tables, an optional image
 * output group, a single view and a settings dialog. The port configuration chosen when the node
 * is created decides which output ports are passed into the model.
 */
package ws.alnodex.nodes.geo.mapviewer2;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.image.ImagePortObject;

public class MapViewer2NodeFactory extends ConfigurableNodeFactory<MapViewer2NodeModel> {

    @Override
    protected MapViewer2NodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port configuration is present because createPortsConfigBuilder always returns a
        // builder; the output port types tell the model whether the image port was added.
        var outputPorts = creationConfig.getPortConfig().get().getOutputPorts();
        return new MapViewer2NodeModel(outputPorts);
    }

    @Override
    public int getNrNodeViews() {
        return 1;
    }

    @Override
    public NodeView<MapViewer2NodeModel> createNodeView(int viewIndex, MapViewer2NodeModel nodeModel) {
        return new MapViewer2NodeView(nodeModel);
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new MapViewer2NodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        var builder = new PortsConfigurationBuilder();
        builder.addFixedInputPortGroup("Coordinates", BufferedDataTable.TYPE);
        builder.addOptionalOutputPortGroup("Image", ImagePortObject.TYPE);
        return Optional.of(builder);
    }
}
