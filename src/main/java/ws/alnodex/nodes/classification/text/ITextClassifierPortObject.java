package ws.alnodex.nodes.classification.text;

import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

import ws.alnodex.classification.text.DictionaryModel;

/**
 * An interface for KNIME PortObjects holding text classifier models.
 *
 */
public interface ITextClassifierPortObject extends PortObject {

    @SuppressWarnings({"hiding", "squid:ClassVariableVisibilityCheck"})
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ITextClassifierPortObject.class);

    DictionaryModel getModel();

    /** We need a serializer for our port object. */
    public static final class Serializer extends NoOpPortObjectSerializer<ITextClassifierPortObject> {
    }

}
