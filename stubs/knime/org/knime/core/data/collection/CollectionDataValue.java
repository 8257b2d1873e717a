/* Stand-in for KNIME's API (org.knime.core.data.collection.CollectionDataValue): written from this project's callers. */
package org.knime.core.data.collection;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.DataValue;

/** A value made of a collection of cells. */
public interface CollectionDataValue extends DataValue, Iterable<DataCell> {

    /** @return the number of elements */
    int size();

    /** @return the common type of the elements, null for an empty collection */
    DataType getElementType();
}
