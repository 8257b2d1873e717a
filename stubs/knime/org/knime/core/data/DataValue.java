/* Stand-in for KNIME's API (org.knime.core.data.DataValue): written from this project's callers. */
package org.knime.core.data;

/** Marker for the kinds of values a cell offers; a column type is compatible with the value interfaces its cells implement. */
public interface DataValue {
}
