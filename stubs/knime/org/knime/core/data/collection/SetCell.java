/* Stand-in for KNIME's API (org.knime.core.data.collection.SetCell): written from this project's callers. */
package org.knime.core.data.collection;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/** A collection of distinct cells, kept in insertion order; created by {@link CollectionCellFactory#createSetCell}. */
public final class SetCell extends DataCell implements CollectionDataValue {

    private static final long serialVersionUID = 1L;

    private final Set<DataCell> elements;

    private final DataType elementType;

    SetCell(final Collection<? extends DataCell> elements) {
        this.elements = Collections.unmodifiableSet(new LinkedHashSet<>(elements));
        this.elementType = CollectionCellFactory.commonType(this.elements);
    }

    /**
     * @param elementType the type of the elements
     * @return the type of set cells with such elements
     */
    public static DataType getCollectionType(final DataType elementType) {
        return DataType.getType(SetCell.class, elementType);
    }

    @Override
    public DataType getType() {
        return getCollectionType(elementType);
    }

    @Override
    public DataType getElementType() {
        return elementType;
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Iterator<DataCell> iterator() {
        return elements.iterator();
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return ((SetCell)dc).elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
