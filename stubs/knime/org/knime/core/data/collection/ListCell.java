/* Stand-in for KNIME's API (org.knime.core.data.collection.ListCell): written from this project's callers. */
package org.knime.core.data.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/** An ordered collection of cells; created by {@link CollectionCellFactory#createListCell}. */
public final class ListCell extends DataCell implements CollectionDataValue {

    private static final long serialVersionUID = 1L;

    private final List<DataCell> elements;

    private final DataType elementType;

    ListCell(final Collection<? extends DataCell> elements) {
        this.elements = List.copyOf(elements);
        this.elementType = CollectionCellFactory.commonType(this.elements);
    }

    /**
     * @param elementType the type of the elements
     * @return the type of list cells with such elements
     */
    public static DataType getCollectionType(final DataType elementType) {
        return DataType.getType(ListCell.class, elementType);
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
        return ((ListCell)dc).elements.equals(elements);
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
