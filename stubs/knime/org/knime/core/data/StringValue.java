/* Stand-in for KNIME's API (org.knime.core.data.StringValue): written from this project's callers. */
package org.knime.core.data;

/** A value that has a string representation. */
public interface StringValue extends DataValue {

    /** @return the string held by the value */
    String getStringValue();
}
