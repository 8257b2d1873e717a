/* Stand-in for KNIME's API (org.knime.distance.category.DistanceCategoryFactory): written from this project's callers. */
package org.knime.distance.category;

import java.util.List;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataValue;
import org.knime.core.node.InvalidSettingsException;

/**
 * Creates the configurations of one kind of distance measure and the panel that edits their own
 * settings; says how many columns of which types the measure reads. Its id is its class name.
 *
 * @param <C> the configuration type
 */
public abstract class DistanceCategoryFactory<C extends DistanceCategoryConfig<?>> {

    /** How many columns a measure reads. */
    public enum ColumnQuantifier {
        /** Exactly one column. */
        SINGLE
    }

    private final List<Class<? extends DataValue>> valueClasses;

    /**
     * @param quantifier how many columns the measures read (not needed here)
     * @param valueClasses the value types a column may have (one suffices)
     */
    @SafeVarargs
    protected DistanceCategoryFactory(final ColumnQuantifier quantifier,
        final Class<? extends DataValue>... valueClasses) {
        this.valueClasses = List.of(valueClasses);
    }

    /**
     * @param column a column
     * @return whether the measures can read it
     */
    public boolean isCompatible(final DataColumnSpec column) {
        return valueClasses.stream().anyMatch(column.getType()::isCompatible);
    }

    /** @return the panel for the measure's own settings */
    protected abstract DistanceCategorySubPanel<C> createComponent();

    /** @return a new configuration with default settings and no columns */
    protected abstract C createConfiguration();

    /**
     * @param id a factory id, the factory's class name
     * @return a new instance of that factory
     * @throws InvalidSettingsException if no distance measure factory has that id
     */
    public static DistanceCategoryFactory<?> forId(final String id) throws InvalidSettingsException {
        try {
            if (Class.forName(id).getDeclaredConstructor().newInstance() instanceof DistanceCategoryFactory<?> f) {
                return f;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new InvalidSettingsException("No distance measure factory " + id + ": " + e.getMessage());
        }
        throw new InvalidSettingsException(id + " is no distance measure factory.");
    }

    /**
     * @param id a factory id
     * @param columns the columns to read
     * @return that factory's default configuration reading the columns
     * @throws InvalidSettingsException if there is no such factory or it cannot read the columns
     */
    public static DistanceCategoryConfig<?> createConfig(final String id, final String... columns)
        throws InvalidSettingsException {
        return forId(id).createConfiguration().clone(columns);
    }
}
