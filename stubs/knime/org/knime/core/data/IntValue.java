/* Stand-in for KNIME's API (org.knime.core.data.IntValue): written from this project's callers. */
package org.knime.core.data;

/** A value readable as an int. */
public interface IntValue extends DataValue {

    /** @return the value as int */
    int getIntValue();
}
