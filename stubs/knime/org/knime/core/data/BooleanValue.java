/* Stand-in for KNIME's API (org.knime.core.data.BooleanValue): written from this project's callers. */
package org.knime.core.data;

/** A value readable as a boolean. */
public interface BooleanValue extends DataValue {

    /** @return the value as boolean */
    boolean getBooleanValue();
}
