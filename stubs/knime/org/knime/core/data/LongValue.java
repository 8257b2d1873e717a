/* Stand-in for KNIME's API (org.knime.core.data.LongValue): written from this project's callers. */
package org.knime.core.data;

/** A value readable as a long (and thus as a double). */
public interface LongValue extends DataValue {

    /** @return the value as long */
    long getLongValue();
}
