/* Stand-in for KNIME's API (org.knime.core.node.config.Config): written from this project's callers. */
package org.knime.core.node.config;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.knime.core.data.RowKey;
import org.knime.core.node.InvalidSettingsException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A named tree of typed entries (string, int, double, boolean, string array, row key) and nested
 * configs, keyed by strings in insertion order. Typed getters throw
 * {@link InvalidSettingsException} for a missing key or an entry of another type; the variants
 * with a default return the default instead. The tree is written to and read from plain XML:
 *
 * <pre>
 * &lt;config key="root"&gt;
 *   &lt;entry key="count" type="int" value="3"/&gt;
 *   &lt;entry key="name" type="string" isnull="true"/&gt;
 *   &lt;entry key="names" type="stringarray"&gt;&lt;item value="a"/&gt;&lt;/entry&gt;
 *   &lt;config key="child"&gt;...&lt;/config&gt;
 * &lt;/config&gt;
 * </pre>
 */
public abstract class Config implements Iterable<String> {

    private static final String STRING = "string";
    private static final String INT = "int";
    private static final String DOUBLE = "double";
    private static final String BOOLEAN = "boolean";
    private static final String STRING_ARRAY = "stringarray";
    private static final String ROW_KEY = "rowkey";
    private static final String CONFIG = "config";

    private record Entry(String type, Object value) {
    }

    private final String key;

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    /** @param key the name of this config */
    protected Config(final String key) {
        if (key == null) {
            throw new IllegalArgumentException("Config key must not be null.");
        }
        this.key = key;
    }

    /**
     * @param subKey the name of the new child
     * @return an empty child config of this config's kind
     */
    protected abstract Config createSubConfig(String subKey);

    /** @return the name of this config */
    public String getKey() {
        return key;
    }

    /**
     * @param entryKey a key
     * @return whether this config has an entry or child of that key
     */
    public boolean containsKey(final String entryKey) {
        return entries.containsKey(entryKey);
    }

    /** Iterates the keys of all entries and children in insertion order. */
    @Override
    public Iterator<String> iterator() {
        return Collections.unmodifiableSet(entries.keySet()).iterator();
    }

    private void put(final String entryKey, final String type, final Object value) {
        if (entryKey == null) {
            throw new IllegalArgumentException("Entry key must not be null.");
        }
        entries.put(entryKey, new Entry(type, value));
    }

    private Object get(final String entryKey, final String type) throws InvalidSettingsException {
        Entry entry = entries.get(entryKey);
        if (entry == null) {
            throw new InvalidSettingsException("Config \"" + key + "\" has no entry \"" + entryKey + "\".");
        }
        if (!entry.type().equals(type)) {
            throw new InvalidSettingsException("Entry \"" + entryKey + "\" in config \"" + key + "\" is of type "
                + entry.type() + ", not " + type + ".");
        }
        return entry.value();
    }

    private Object getOrDefault(final String entryKey, final String type, final Object def) {
        Entry entry = entries.get(entryKey);
        return entry != null && entry.type().equals(type) ? entry.value() : def;
    }

    /**
     * @param entryKey the key
     * @param value the value, may be null
     */
    public void addString(final String entryKey, final String value) {
        put(entryKey, STRING, value);
    }

    /**
     * @param entryKey the key
     * @return the string stored under the key, may be null
     * @throws InvalidSettingsException if there is no string entry of that key
     */
    public String getString(final String entryKey) throws InvalidSettingsException {
        return (String)get(entryKey, STRING);
    }

    /**
     * @param entryKey the key
     * @param def returned when there is no string entry of that key
     * @return the stored string or the default
     */
    public String getString(final String entryKey, final String def) {
        return (String)getOrDefault(entryKey, STRING, def);
    }

    /**
     * @param entryKey the key
     * @param value the value
     */
    public void addInt(final String entryKey, final int value) {
        put(entryKey, INT, value);
    }

    /**
     * @param entryKey the key
     * @return the stored int
     * @throws InvalidSettingsException if there is no int entry of that key
     */
    public int getInt(final String entryKey) throws InvalidSettingsException {
        return (Integer)get(entryKey, INT);
    }

    /**
     * @param entryKey the key
     * @param def returned when there is no int entry of that key
     * @return the stored int or the default
     */
    public int getInt(final String entryKey, final int def) {
        return (Integer)getOrDefault(entryKey, INT, def);
    }

    /**
     * @param entryKey the key
     * @param value the value
     */
    public void addDouble(final String entryKey, final double value) {
        put(entryKey, DOUBLE, value);
    }

    /**
     * @param entryKey the key
     * @return the stored double
     * @throws InvalidSettingsException if there is no double entry of that key
     */
    public double getDouble(final String entryKey) throws InvalidSettingsException {
        return (Double)get(entryKey, DOUBLE);
    }

    /**
     * @param entryKey the key
     * @param value the value
     */
    public void addBoolean(final String entryKey, final boolean value) {
        put(entryKey, BOOLEAN, value);
    }

    /**
     * @param entryKey the key
     * @return the stored boolean
     * @throws InvalidSettingsException if there is no boolean entry of that key
     */
    public boolean getBoolean(final String entryKey) throws InvalidSettingsException {
        return (Boolean)get(entryKey, BOOLEAN);
    }

    /**
     * @param entryKey the key
     * @param def returned when there is no boolean entry of that key
     * @return the stored boolean or the default
     */
    public boolean getBoolean(final String entryKey, final boolean def) {
        return (Boolean)getOrDefault(entryKey, BOOLEAN, def);
    }

    /**
     * @param entryKey the key
     * @param values the values (copied), the array and its elements may be null
     */
    public void addStringArray(final String entryKey, final String... values) {
        put(entryKey, STRING_ARRAY, values == null ? null : values.clone());
    }

    /**
     * @param entryKey the key
     * @return a copy of the stored array, may be null
     * @throws InvalidSettingsException if there is no string array entry of that key
     */
    public String[] getStringArray(final String entryKey) throws InvalidSettingsException {
        String[] values = (String[])get(entryKey, STRING_ARRAY);
        return values == null ? null : values.clone();
    }

    /**
     * @param entryKey the key
     * @param value the row key, may be null
     */
    public void addRowKey(final String entryKey, final RowKey value) {
        put(entryKey, ROW_KEY, value == null ? null : value.getString());
    }

    /**
     * @param entryKey the key
     * @return the stored row key, may be null
     * @throws InvalidSettingsException if there is no row key entry of that key
     */
    public RowKey getRowKey(final String entryKey) throws InvalidSettingsException {
        String value = (String)get(entryKey, ROW_KEY);
        return value == null ? null : new RowKey(value);
    }

    /**
     * Adds (or replaces) an empty child config.
     *
     * @param entryKey the key of the child
     * @return the new child, to be filled by the caller
     */
    public Config addConfig(final String entryKey) {
        Config child = createSubConfig(entryKey);
        put(entryKey, CONFIG, child);
        return child;
    }

    /**
     * @param entryKey the key of the child
     * @return the child config
     * @throws InvalidSettingsException if there is no child config of that key
     */
    public Config getConfig(final String entryKey) throws InvalidSettingsException {
        return (Config)get(entryKey, CONFIG);
    }

    /**
     * Writes this tree as XML; the stream is flushed, not closed.
     *
     * @param out the target
     * @throws IOException if writing fails
     */
    protected final void writeXML(final OutputStream out) throws IOException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(toElement(doc));
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(new DOMSource(doc), new StreamResult(out));
            out.flush();
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException("Cannot write config \"" + key + "\" as XML: " + e.getMessage(), e);
        }
    }

    private Element toElement(final Document doc) {
        Element element = doc.createElement(CONFIG);
        element.setAttribute("key", key);
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            Entry entry = e.getValue();
            Element child;
            if (entry.type().equals(CONFIG)) {
                child = ((Config)entry.value()).toElement(doc);
            } else {
                child = doc.createElement("entry");
                child.setAttribute("key", e.getKey());
                child.setAttribute("type", entry.type());
                if (entry.value() == null) {
                    child.setAttribute("isnull", "true");
                } else if (entry.type().equals(STRING_ARRAY)) {
                    for (String item : (String[])entry.value()) {
                        Element itemElement = doc.createElement("item");
                        if (item == null) {
                            itemElement.setAttribute("isnull", "true");
                        } else {
                            itemElement.setAttribute("value", item);
                        }
                        child.appendChild(itemElement);
                    }
                } else {
                    child.setAttribute("value", entry.value().toString());
                }
            }
            element.appendChild(child);
        }
        return element;
    }

    /**
     * Reads a tree written by {@link #writeXML(OutputStream)}; the stream is not closed.
     *
     * @param <C> the kind of config
     * @param in the source
     * @param rootFactory creates the root config from its key
     * @return the filled root config
     * @throws IOException if reading fails or the XML is not a config
     */
    protected static <C extends Config> C readXML(final InputStream in, final Function<String, C> rootFactory)
        throws IOException {
        Document doc;
        try {
            // The parser closes its input at the end; the caller's stream (e.g. a zip entry) stays open.
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new FilterInputStream(in) {
                @Override
                public void close() {
                    // keep the caller's stream open
                }
            });
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Cannot parse config XML: " + e.getMessage(), e);
        }
        Element root = doc.getDocumentElement();
        if (!root.getTagName().equals(CONFIG)) {
            throw new IOException("Root element is <" + root.getTagName() + ">, not <config>.");
        }
        C config = rootFactory.apply(root.getAttribute("key"));
        ((Config)config).fill(root);
        return config;
    }

    private void fill(final Element element) throws IOException {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element)children.item(i);
            String childKey = child.getAttribute("key");
            if (child.getTagName().equals(CONFIG)) {
                addConfig(childKey).fill(child);
                continue;
            }
            String type = child.getAttribute("type");
            boolean isNull = "true".equals(child.getAttribute("isnull"));
            String value = child.getAttribute("value");
            try {
                switch (type) {
                    case STRING, ROW_KEY -> put(childKey, type, isNull ? null : value);
                    case INT -> put(childKey, type, Integer.parseInt(value));
                    case DOUBLE -> put(childKey, type, Double.parseDouble(value));
                    case BOOLEAN -> put(childKey, type, Boolean.parseBoolean(value));
                    case STRING_ARRAY -> put(childKey, type, isNull ? null : readItems(child));
                    default -> throw new IOException("Unknown entry type \"" + type + "\" for key \"" + childKey + "\".");
                }
            } catch (NumberFormatException e) {
                throw new IOException("Bad " + type + " value \"" + value + "\" for key \"" + childKey + "\".", e);
            }
        }
    }

    private static String[] readItems(final Element entry) {
        NodeList items = entry.getElementsByTagName("item");
        String[] values = new String[items.getLength()];
        for (int i = 0; i < values.length; i++) {
            Element item = (Element)items.item(i);
            values[i] = "true".equals(item.getAttribute("isnull")) ? null : item.getAttribute("value");
        }
        return values;
    }

    /** @return the tree, one entry per line, children indented */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, "");
        return sb.toString();
    }

    private void appendTo(final StringBuilder sb, final String indent) {
        sb.append(indent).append(key).append(" {\n");
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            Entry entry = e.getValue();
            if (entry.type().equals(CONFIG)) {
                ((Config)entry.value()).appendTo(sb, indent + "  ");
                continue;
            }
            sb.append(indent).append("  ").append(e.getKey()).append(" (").append(entry.type()).append(") = ");
            if (entry.value() instanceof String[] array) {
                sb.append(Arrays.stream(array).map(Config::quote).toList());
            } else {
                sb.append(entry.type().equals(STRING) ? quote((String)entry.value()) : entry.value());
            }
            sb.append('\n');
        }
        sb.append(indent).append("}\n");
    }

    private static String quote(final String s) {
        return s == null ? "null"
            : '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + '"';
    }
}
