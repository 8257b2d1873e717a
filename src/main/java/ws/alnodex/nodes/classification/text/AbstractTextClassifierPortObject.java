/*
 * Abstract, deprecated port object that holds a text classifier spec and shows no views.
 * Subclasses supply the DictionaryModel through getModel.
 */
package ws.alnodex.nodes.classification.text;

import javax.swing.JComponent;

import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

import ws.alnodex.classification.text.DictionaryModel;

/**
 * Text classifier PortObject implementation.
 * 
 */
@Deprecated
public abstract class AbstractTextClassifierPortObject implements ITextClassifierPortObject {
	
	/** The port type of this port object. **/
	@Deprecated
	public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(AbstractTextClassifierPortObject.class);
	
	public static final class Serializer extends NoOpPortObjectSerializer<AbstractTextClassifierPortObject> {
	}
	
	/**
	 * Set once by the constructor and returned by getSpec exactly as given.
	 */
	private final TextClassifierPortObjectSpec spec;

	protected AbstractTextClassifierPortObject(TextClassifierPortObjectSpec spec) {
		this.spec = spec;
	}
	
	@Override
	public PortObjectSpec getSpec() {
		return spec;
	}

	@Override
	public JComponent[] getViews() {
		// The empty array means the port offers no views.
		return new JComponent[0];
	}

	@Override
	public abstract DictionaryModel getModel();

}
