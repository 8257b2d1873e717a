/* Stand-in for KNIME's API (org.knime.core.data.xml.XMLValue): written from this project's callers. */
package org.knime.core.data.xml;

import org.knime.core.data.DataValue;

/** A value holding an XML document. */
public interface XMLValue extends DataValue {

    /** @return the document (a copy: changes do not reach the value) */
    org.w3c.dom.Document getDocument();
}
