/* Stand-in for KNIME's API (org.knime.core.data.xml.XMLValue): written from this project's callers. */
package org.knime.core.data.xml;

import org.knime.core.data.DataValue;
import org.w3c.dom.Document;

/** A cell holding an XML document. */
public interface XMLValue extends DataValue {

    /** @return the document (a copy, which the caller may change) */
    Document getDocument();
}
