/* Stand-in for KNIME's API (org.knime.core.data.collection.CollectionCellFactory): written from this project's callers. */
package org.knime.core.data.collection;

import java.util.Collection;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/** Creates collection cells; their element type is the common super type of the elements (null when empty). */
public final class CollectionCellFactory {

    private CollectionCellFactory() {
    }

    /**
     * @param cells the elements, in order, none null
     * @return a list cell
     */
    public static ListCell createListCell(final Collection<? extends DataCell> cells) {
        return new ListCell(cells);
    }

    /**
     * @param cells the elements; duplicates collapse
     * @return a set cell
     */
    public static SetCell createSetCell(final Collection<? extends DataCell> cells) {
        return new SetCell(cells);
    }

    static DataType commonType(final Collection<DataCell> cells) {
        DataType type = null;
        for (DataCell cell : cells) {
            type = type == null ? cell.getType() : DataType.getCommonSuperType(type, cell.getType());
        }
        return type;
    }
}
