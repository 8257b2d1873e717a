/* Stand-in for KNIME's API (org.knime.core.node.streamable.PortObjectOutput): written from this project's callers. */
package org.knime.core.node.streamable;

import org.knime.core.node.port.PortObject;

/** A streaming output that takes one port object. */
public class PortObjectOutput implements PortOutput {

    private PortObject portObject;

    /** @param portObject the output object */
    public void setPortObject(final PortObject portObject) {
        this.portObject = portObject;
    }
}
