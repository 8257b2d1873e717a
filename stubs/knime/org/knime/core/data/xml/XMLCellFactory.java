/* Stand-in for KNIME's API (org.knime.core.data.xml.XMLCellFactory): written from this project's callers. */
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

/** Creates {@link XMLCell}s from text or documents. */
public final class XMLCellFactory {

    /** The type of XML cells. */
    public static final DataType TYPE = XMLCell.TYPE;

    private XMLCellFactory() {
    }

    /**
     * @param xml an XML document as text (namespace-aware; no external entities are read)
     * @return a cell holding the parsed document
     * @throws IOException when the text cannot be read
     * @throws ParserConfigurationException when no parser is available
     * @throws SAXException when the text is not well-formed XML
     */
    public static DataCell create(final String xml) throws IOException, ParserConfigurationException, SAXException {
        return create(parse(xml));
    }

    static Document parse(final String xml) throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * @param document a document, kept as given (its URI included)
     * @return a cell holding the document
     */
    public static DataCell create(final Document document) {
        return new XMLCell(document);
    }
}
