/* Stand-in for KNIME's API (org.knime.core.data.xml.XMLCell): written from this project's callers. */
package org.knime.core.data.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** A cell holding an XML document, kept as its text. */
public final class XMLCell extends DataCell implements XMLValue {

    private static final long serialVersionUID = 1L;

    /** The type of XML cells. */
    public static final DataType TYPE = DataType.getType(XMLCell.class);

    private final String xml;

    /**
     * @param xml the document's text
     * @throws IOException when the text is not well-formed XML
     */
    public XMLCell(final String xml) throws IOException {
        parse(xml);
        this.xml = xml;
    }

    private static Document parse(final String xml) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Not well-formed XML: " + e.getMessage(), e);
        }
    }

    @Override
    public Document getDocument() {
        try {
            return parse(xml);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return xml.equals(((XMLCell)dc).xml);
    }

    @Override
    public int hashCode() {
        return xml.hashCode();
    }

    @Override
    public String toString() {
        return xml;
    }
}
