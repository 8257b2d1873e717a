/* Stand-in for KNIME's API (org.knime.distance.DistanceMeasurePortSpec): written from this project's callers. */
package org.knime.distance;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;
import org.knime.distance.category.DistanceCategoryConfig;
import org.knime.distance.category.DistanceCategoryFactory;

/** The spec of a distance measure port: the measure's factory id and the columns it reads. */
public final class DistanceMeasurePortSpec extends AbstractSimplePortObjectSpec {

    private String factoryId;

    private final Set<String> columns = new LinkedHashSet<>();

    /** Creates an empty spec, to be loaded. */
    public DistanceMeasurePortSpec() {
    }

    /** @param config the configuration the port carries */
    public DistanceMeasurePortSpec(final DistanceCategoryConfig<?> config) {
        factoryId = config.getFactoryId();
        Collections.addAll(columns, config.getColumns());
    }

    /** @return the id of the factory of the measure */
    public String getFactoryId() {
        return factoryId;
    }

    /** @return the columns the measure reads, in order */
    public Set<String> getColumnNames() {
        return Collections.unmodifiableSet(columns);
    }

    /**
     * @param spec a table spec
     * @throws DistanceMeasureValidationException if a column of the measure is not in the table or
     *             of a type the measure cannot read
     */
    public void validate(final DataTableSpec spec) throws DistanceMeasureValidationException {
        DistanceCategoryFactory<?> factory;
        try {
            factory = DistanceCategoryFactory.forId(factoryId);
        } catch (InvalidSettingsException e) {
            throw new DistanceMeasureValidationException(e.getMessage());
        }
        for (String column : columns) {
            DataColumnSpec columnSpec = spec.getColumnSpec(column);
            if (columnSpec == null) {
                throw new DistanceMeasureValidationException("Column '" + column + "' is not in the input table.");
            }
            if (!factory.isCompatible(columnSpec)) {
                throw new DistanceMeasureValidationException(
                    "Column '" + column + "' has a type the distance measure cannot read: " + columnSpec.getType());
            }
        }
    }

    @Override
    protected void save(final ModelContentWO model) {
        model.addString("factoryId", factoryId);
        model.addInt("columnCount", columns.size());
        int i = 0;
        for (String column : columns) {
            model.addString("column" + i++, column);
        }
    }

    @Override
    protected void load(final ModelContentRO model) throws InvalidSettingsException {
        factoryId = model.getString("factoryId");
        columns.clear();
        for (int i = 0; i < model.getInt("columnCount"); i++) {
            columns.add(model.getString("column" + i));
        }
    }

    /** Saves and loads the spec. */
    public static final class Serializer extends AbstractSimplePortObjectSpecSerializer<DistanceMeasurePortSpec> {
    }
}
