/* Stand-in for KNIME's API (org.knime.distance.SingleColumnDistanceMeasure): written from this project's callers. */
package org.knime.distance;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.util.CheckUtils;
import org.knime.distance.category.DistanceCategoryConfig;

/**
 * A distance measure that reads one column of each row.
 *
 * @param <C> the configuration type
 */
public abstract class SingleColumnDistanceMeasure<C extends DistanceCategoryConfig<?>> extends DistanceMeasure<C> {

    private final int index;

    /**
     * @param config the configuration, naming exactly one column
     * @param spec the spec of the measured table
     * @throws InvalidSettingsException if the configuration names not one column of the table
     */
    protected SingleColumnDistanceMeasure(final C config, final DataTableSpec spec) throws InvalidSettingsException {
        super(config, spec);
        String[] columns = config.getColumns();
        CheckUtils.checkSetting(columns.length == 1, "Exactly one column must be selected.");
        index = spec.findColumnIndex(columns[0]);
        CheckUtils.checkSetting(index >= 0, "Column '" + columns[0] + "' is not in the input table.");
    }

    /** @return the index of the measured column */
    protected int getIndex() {
        return index;
    }

    /**
     * @param <V> the value type
     * @param row a row
     * @param cellIndex the cell's index
     * @param valueClass the value type the cell must have
     * @return the cell as that value
     * @throws DistanceMeasurementException if the cell is missing or of another type
     */
    protected <V extends DataValue> V checkNotMissing(final DataRow row, final int cellIndex,
        final Class<V> valueClass) throws DistanceMeasurementException {
        DataCell cell = row.getCell(cellIndex);
        if (cell.isMissing()) {
            throw new DistanceMeasurementException("Missing value in row " + row.getKey() + ".");
        }
        if (!valueClass.isInstance(cell)) {
            throw new DistanceMeasurementException(
                "Cell in row " + row.getKey() + " is not a " + valueClass.getSimpleName() + ".");
        }
        return valueClass.cast(cell);
    }
}
