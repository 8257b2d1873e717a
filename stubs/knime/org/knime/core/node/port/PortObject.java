/* Stand-in for KNIME's API (org.knime.core.node.port.PortObject): written from this project's callers. */
package org.knime.core.node.port;

import java.io.IOException;

import javax.swing.JComponent;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;

/** The object a node passes through a port, e.g. a data table or a model. */
public interface PortObject {

    /** @return the spec describing this object */
    PortObjectSpec getSpec();

    /** @return a short summary */
    String getSummary();

    /** @return views of the object's content */
    JComponent[] getViews();

    /**
     * Writes port objects of one class to a zip stream and reads them back.
     *
     * @param <T> the port object class
     */
    abstract class PortObjectSerializer<T extends PortObject> {

        /**
         * @param portObject the object to write
         * @param out the target
         * @param exec for progress and cancelation
         * @throws IOException if writing fails
         * @throws CanceledExecutionException if canceled
         */
        public abstract void savePortObject(T portObject, PortObjectZipOutputStream out, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;

        /**
         * @param in the source
         * @param spec the object's spec, read before
         * @param exec for progress and cancelation
         * @return the object
         * @throws IOException if reading fails
         * @throws CanceledExecutionException if canceled
         */
        public abstract T loadPortObject(PortObjectZipInputStream in, PortObjectSpec spec, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;
    }
}
