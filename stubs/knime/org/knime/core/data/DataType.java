/* Stand-in for KNIME's API (org.knime.core.data.DataType): written from this project's callers. */
package org.knime.core.data;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.knime.core.data.collection.CollectionDataValue;

/**
 * The type of a column: a cell class (plus an element type for collection cells). Compatibility with a
 * {@link DataValue} interface is computed from the interfaces the cell class implements.
 */
public final class DataType implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<List<Object>, DataType> CACHE = new ConcurrentHashMap<>();

    private static final DataCell MISSING = new MissingCell(null);

    private final Class<? extends DataCell> cellClass;

    private final DataType elementType;

    private final Set<Class<? extends DataValue>> valueClasses;

    private DataType(final Class<? extends DataCell> cellClass, final DataType elementType) {
        this.cellClass = cellClass;
        this.elementType = elementType;
        Set<Class<? extends DataValue>> values = new LinkedHashSet<>();
        collectValueClasses(cellClass, values);
        this.valueClasses = values;
    }

    @SuppressWarnings("unchecked")
    private static void collectValueClasses(final Class<?> cl, final Set<Class<? extends DataValue>> out) {
        if (cl == null) {
            return;
        }
        if (cl.isInterface() && DataValue.class.isAssignableFrom(cl)) {
            out.add((Class<? extends DataValue>)cl);
        }
        for (Class<?> itf : cl.getInterfaces()) {
            collectValueClasses(itf, out);
        }
        collectValueClasses(cl.getSuperclass(), out);
    }

    /**
     * @param cellClass a cell class
     * @return the (cached) type of cells of that class
     */
    public static DataType getType(final Class<? extends DataCell> cellClass) {
        return getType(cellClass, null);
    }

    /**
     * @param cellClass a (collection) cell class
     * @param elementType the type of the collection's elements, or null
     * @return the (cached) type
     */
    public static DataType getType(final Class<? extends DataCell> cellClass, final DataType elementType) {
        Objects.requireNonNull(cellClass, "cellClass");
        return CACHE.computeIfAbsent(java.util.Arrays.asList(cellClass, elementType == null ? "" : elementType),
            k -> new DataType(cellClass, elementType));
    }

    /** @return the shared missing cell */
    public static DataCell getMissingCell() {
        return MISSING;
    }

    /**
     * @param a a type
     * @param b another type
     * @return the most specific type both types are compatible with
     */
    public static DataType getCommonSuperType(final DataType a, final DataType b) {
        if (a.isASuperTypeOf(b)) {
            return a;
        }
        if (b.isASuperTypeOf(a)) {
            return b;
        }
        return getType(DataCell.class);
    }

    /**
     * @param valueClass a value interface
     * @return whether cells of this type implement it (the missing cell's type is compatible with all)
     */
    public boolean isCompatible(final Class<? extends DataValue> valueClass) {
        return cellClass == MissingCell.class || valueClass.isAssignableFrom(cellClass);
    }

    /**
     * @param other another type
     * @return whether cells of the other type can be stored in a column of this type
     */
    public boolean isASuperTypeOf(final DataType other) {
        if (equals(other) || other.cellClass == MissingCell.class) {
            return true;
        }
        if (cellClass == MissingCell.class) {
            return false;
        }
        if (cellClass == DataCell.class) {
            return true;
        }
        if (isCollectionType() && other.isCollectionType()) {
            return cellClass.isAssignableFrom(other.cellClass)
                && (elementType == null || other.elementType == null || elementType.isASuperTypeOf(other.elementType));
        }
        return other.valueClasses.containsAll(valueClasses);
    }

    /** @return whether this is a collection type */
    public boolean isCollectionType() {
        return CollectionDataValue.class.isAssignableFrom(cellClass);
    }

    /** @return a readable name, e.g. "String" or "List of String" */
    public String getName() {
        String name = cellClass.getSimpleName();
        if (name.endsWith("Cell") && name.length() > 4) {
            name = name.substring(0, name.length() - 4);
        }
        return elementType == null ? name : name + " of " + elementType.getName();
    }

    private Object readResolve() {
        return getType(cellClass, elementType);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DataType other && other.cellClass == cellClass
            && Objects.equals(other.elementType, elementType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cellClass, elementType);
    }

    @Override
    public String toString() {
        return getName();
    }
}
