/*
 * Factory for the second regex extractor node, which has an optional table input port group and
 * one fixed table output. The number of configured input ports chooses the dialog mode: exactly
 * one port gives table mode, anything else gives text mode. The node description is parsed from an
 * XML resource named after the class. In it, the element whose normalized text is PLACEHOLDER is
 * replaced by a bullet list of the read-only template names from RegexExtractorTemplateSettings.
 */
package ws.alnodex.nodes.extraction.regex2;

import de.lanvitro.regextractor.RegexTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;

import org.apache.xmlbeans.XmlException;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDescription;
import org.knime.core.node.NodeDescription41Proxy;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ws.alnodex.nodes.XPathUtils;
import ws.alnodex.nodes.extraction.regex.RegexExtractorTemplateSettings;

public class RegexExtractor2NodeFactory extends ConfigurableNodeFactory<RegexExtractor2NodeModel> {

	@Override
	protected RegexExtractor2NodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// Calls get() on the optional port configuration directly; the model is built with
		// whatever input ports are currently configured.
		PortType[] inputPorts = creationConfig.getPortConfig().get().getInputPorts();
		return new RegexExtractor2NodeModel(inputPorts);
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		PortType[] inputPorts = creationConfig.getPortConfig().get().getInputPorts();
		// With the optional input removed there are zero ports, which selects text mode.
		var mode = inputPorts.length == 1 ? RegexExtractor2NodeDialog.Mode.TABLE_INPUT : RegexExtractor2NodeDialog.Mode.TEXT_INPUT;
		return new RegexExtractor2NodeDialog(mode);
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		var b = new PortsConfigurationBuilder();
		// The optional input group is present by default with a table port, so a new node starts
		// in table mode.
		b.addOptionalInputPortGroupWithDefault("Input", BufferedDataTable.TYPE, BufferedDataTable.TYPE);
		b.addFixedOutputPortGroup("Result", BufferedDataTable.TYPE);
		return Optional.of(b);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RegexExtractor2NodeModel> createNodeView(int viewIndex, RegexExtractor2NodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected NodeDescription createNodeDescription() throws SAXException, IOException, XmlException {
		try {
			// Looks for the resource next to this class, named RegexExtractor2NodeFactory.xml for
			// this factory.
			InputStream inputStream = getClass().getResourceAsStream(getClass().getSimpleName() + ".xml");
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			fac.setNamespaceAware(true);
			DocumentBuilder parser = fac.newDocumentBuilder();
			Document document = parser.parse(inputStream);
			augmentXmlDescription(document.getDocumentElement());
			return new NodeDescription41Proxy(document);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void augmentXmlDescription(Element xmlDescription) {
		Document d = xmlDescription.getOwnerDocument();
		// Matches the first element whose whitespace-normalized text content is exactly
		// PLACEHOLDER.
		Node placeholder = (Node) XPathUtils.xPath(d, "//*[normalize-space() = 'PLACEHOLDER']", XPathConstants.NODE);
		if (placeholder == null) {
			// Without the marker the description is used unchanged, and only a coding message is
			// logged.
			NodeLogger.getLogger(RegexExtractor2NodeFactory.class).coding("PLACEHOLDER element is missing -- cannot insert dynamic parts into description.");
			return;
		}

		List<? extends RegexTemplate> regexTemplates = RegexExtractorTemplateSettings.load();
		// The emptiness check covers all templates, so an empty list can still be inserted when
		// none of them is read-only.
		if (!regexTemplates.isEmpty()) {
			Element ul = d.createElement("ul");
			regexTemplates.stream().filter(RegexTemplate::isReadonly).forEach(template -> {
				Element li = d.createElement("li");
				Element b = d.createElement("b");
				b.appendChild(d.createTextNode(template.getName()));
				li.appendChild(b);
				ul.appendChild(li);
			});
			// The list takes the marker's position before the marker itself is removed below.
			placeholder.getParentNode().insertBefore(ul, placeholder);
		}
		// The marker is removed even when no list was inserted, so the literal word never appears
		// in the description.
		placeholder.getParentNode().removeChild(placeholder);
	}
}
