/* Part of the host example, which does KNIME's part here: settings as key=value pairs. */
package hostexample;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettings;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes node settings as <code>key=value</code> pairs through their XML form: a nested
 * key is <code>config/key</code>, an array's items are separated by commas, and each value keeps
 * the type of the entry it replaces.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * @param settings The settings, e.g. a model's defaults.
     * @param pairs The values to set, by key path.
     * @return A copy of the settings with the values set.
     * @throws InvalidSettingsException When a key names no entry.
     */
    public static NodeSettings apply(NodeSettings settings, Map<String, String> pairs) throws Exception {
        Document doc = toXml(settings);
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            Element entry = find(doc.getDocumentElement(), pair.getKey().split("/"), 0);
            if (entry == null) {
                throw new InvalidSettingsException("No setting named " + pair.getKey());
            }
            entry.removeAttribute("isnull");
            if (entry.getAttribute("type").endsWith("array")) {
                while (entry.hasChildNodes()) {
                    entry.removeChild(entry.getFirstChild());
                }
                for (String item : pair.getValue().isEmpty() ? new String[0] : pair.getValue().split(",")) {
                    Element itemElement = doc.createElement("item");
                    itemElement.setAttribute("value", item);
                    entry.appendChild(itemElement);
                }
            } else {
                entry.setAttribute("value", pair.getValue());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return (NodeSettings) NodeSettings.loadFromXML(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * @param settings The settings.
     * @return Their non-null entries as <code>key=value</code> pairs.
     */
    public static List<String> pairs(NodeSettings settings) throws Exception {
        List<String> pairs = new ArrayList<>();
        collect(toXml(settings).getDocumentElement(), "", pairs);
        return pairs;
    }

    private static void collect(Element config, String prefix, List<String> pairs) {
        for (Node child = config.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element element) {
                String key = prefix + element.getAttribute("key");
                if (element.getTagName().equals("config")) {
                    collect(element, key + "/", pairs);
                } else if (!"true".equals(element.getAttribute("isnull"))) {
                    List<String> items = new ArrayList<>();
                    for (Node item = element.getFirstChild(); item != null; item = item.getNextSibling()) {
                        if (item instanceof Element itemElement) {
                            items.add(itemElement.getAttribute("value"));
                        }
                    }
                    String value = element.getAttribute("type").endsWith("array") ? String.join(",", items)
                            : element.getAttribute("value");
                    pairs.add(key + "=" + value);
                }
            }
        }
    }

    private static Element find(Element config, String[] path, int depth) {
        for (Node child = config.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element element && element.getAttribute("key").equals(path[depth])) {
                boolean isConfig = element.getTagName().equals("config");
                if (depth == path.length - 1 && !isConfig) {
                    return element;
                }
                if (depth < path.length - 1 && isConfig) {
                    return find(element, path, depth + 1);
                }
            }
        }
        return null;
    }

    private static Document toXml(NodeSettings settings) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        settings.saveToXML(out);
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(out.toByteArray()));
        } catch (org.xml.sax.SAXException e) {
            throw new IOException(e);
        }
    }

}
