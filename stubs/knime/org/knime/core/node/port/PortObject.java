/* Stand-in for KNIME's API (org.knime.core.node.port.PortObject): written from this project's callers. */
package org.knime.core.node.port;

import javax.swing.JComponent;

/** The object a node passes through a port, e.g. a data table or a model. */
public interface PortObject {

    /** @return the spec describing this object */
    PortObjectSpec getSpec();

    /** @return a short summary */
    String getSummary();

    /** @return views of the object's content */
    JComponent[] getViews();
}
