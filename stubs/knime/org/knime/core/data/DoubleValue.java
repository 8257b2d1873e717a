/* Stand-in for KNIME's API (org.knime.core.data.DoubleValue): written from this project's callers. */
package org.knime.core.data;

/** A value readable as a double. */
public interface DoubleValue extends DataValue {

    /** @return the value as double */
    double getDoubleValue();
}
