/* Stand-in for KNIME's API (org.knime.core.data.NominalValue): written from this project's callers. */
package org.knime.core.data;

/** Marks values from a finite set of possible values; tables collect these possible values in the column domain. */
public interface NominalValue extends DataValue {
}
