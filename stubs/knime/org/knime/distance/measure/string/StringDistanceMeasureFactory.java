/* Stand-in for KNIME's API (org.knime.distance.measure.string.StringDistanceMeasureFactory): written from this project's callers. */
package org.knime.distance.measure.string;

import org.knime.core.data.StringValue;
import org.knime.distance.category.DistanceCategoryConfig;
import org.knime.distance.category.DistanceCategoryFactory;

/**
 * Factory of distance measures between the strings of one column.
 *
 * @param <C> the configuration type
 */
public abstract class StringDistanceMeasureFactory<C extends DistanceCategoryConfig<?>>
    extends DistanceCategoryFactory<C> {

    /** Measures read one string column. */
    protected StringDistanceMeasureFactory() {
        super(ColumnQuantifier.SINGLE, StringValue.class);
    }
}
