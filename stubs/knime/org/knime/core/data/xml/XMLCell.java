/* Stand-in for KNIME's API (org.knime.core.data.xml.XMLCell): written from this project's callers. */
package org.knime.core.data.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.w3c.dom.Document;

/** A cell holding an XML document, created by {@link XMLCellFactory}; its string form is the serialized document. */
public final class XMLCell extends DataCell implements XMLValue {

    private static final long serialVersionUID = 1L;

    /** The type of XML cells. */
    public static final DataType TYPE = DataType.getType(XMLCell.class);

    private final transient Document document;

    private final String xml;

    XMLCell(final Document document) {
        this.document = document;
        try {
            StringWriter writer = new StringWriter();
            var transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            this.xml = writer.toString();
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Cannot serialize the document", e);
        }
    }

    @Override
    public Document getDocument() {
        if (document == null) { // read back after serialization
            try {
                return XMLCellFactory.parse(xml);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot parse the document", e);
            }
        }
        return (Document)document.cloneNode(true);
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
