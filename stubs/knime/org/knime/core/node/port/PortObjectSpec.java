/* Stand-in for KNIME's API (org.knime.core.node.port.PortObjectSpec): written from this project's callers. */
package org.knime.core.node.port;

import java.io.IOException;

/** Describes the port objects a port will carry; nodes compute specs in {@code configure}. */
public interface PortObjectSpec {

    /**
     * Writes port object specs of one class to a zip stream and reads them back.
     *
     * @param <T> the spec class
     */
    abstract class PortObjectSpecSerializer<T extends PortObjectSpec> {

        /**
         * @param spec the spec to write
         * @param out the target
         * @throws IOException if writing fails
         */
        public abstract void savePortObjectSpec(T spec, PortObjectZipOutputStream out) throws IOException;

        /**
         * @param in the source
         * @return the spec
         * @throws IOException if reading fails
         */
        public abstract T loadPortObjectSpec(PortObjectZipInputStream in) throws IOException;
    }
}
