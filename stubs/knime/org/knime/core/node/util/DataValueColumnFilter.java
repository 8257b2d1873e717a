/* Stand-in for KNIME's API (org.knime.core.node.util.DataValueColumnFilter): written from this project's callers. */
package org.knime.core.node.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataValue;

/** Offers the columns whose type is compatible with at least one of the given value classes. */
public class DataValueColumnFilter implements ColumnFilter {

    private final Class<? extends DataValue>[] filterClasses;

    /** @param filterClasses the accepted value classes, at least one */
    @SafeVarargs
    public DataValueColumnFilter(final Class<? extends DataValue>... filterClasses) {
        if (filterClasses == null || filterClasses.length == 0) {
            throw new IllegalArgumentException("At least one value class is needed.");
        }
        this.filterClasses = filterClasses.clone();
    }

    @Override
    public boolean includeColumn(final DataColumnSpec colSpec) {
        return Arrays.stream(filterClasses).anyMatch(c -> colSpec.getType().isCompatible(c));
    }

    @Override
    public String allFilteredMsg() {
        return "No column in the input is compatible with "
            + Arrays.stream(filterClasses).map(Class::getSimpleName).collect(Collectors.joining(" or ")) + ".";
    }
}
