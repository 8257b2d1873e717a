/* Stand-in for KNIME's API (org.knime.distance.DistanceMeasurePortObject): written from this project's callers. */
package org.knime.distance;

import org.knime.base.util.flowvariable.FlowVariableProvider;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;
import org.knime.distance.category.DistanceCategoryConfig;
import org.knime.distance.category.DistanceCategoryFactory;

/** A port object carrying a distance measure's configuration; nodes create the measure from it. */
public final class DistanceMeasurePortObject extends AbstractSimplePortObject {

    /** The port type. */
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(DistanceMeasurePortObject.class);

    private DistanceCategoryConfig<?> config;

    /** Creates an empty port object, to be loaded. */
    public DistanceMeasurePortObject() {
    }

    /** @param config the configuration to carry */
    public DistanceMeasurePortObject(final DistanceCategoryConfig<?> config) {
        this.config = config;
    }

    /**
     * @param spec the spec of the table to measure
     * @param flowVariableProvider gives flow variables, may be null
     * @return the measure the configuration creates
     * @throws InvalidSettingsException if it cannot be created for the table
     */
    public DistanceMeasure<?> createDistanceMeasure(final DataTableSpec spec,
        final FlowVariableProvider flowVariableProvider) throws InvalidSettingsException {
        return config.createDistanceMeasure(spec, flowVariableProvider);
    }

    @Override
    public DistanceMeasurePortSpec getSpec() {
        return new DistanceMeasurePortSpec(config);
    }

    @Override
    public String getSummary() {
        return "Distance measure " + config.getFactoryId() + " on " + String.join(", ", config.getColumns());
    }

    @Override
    public String toString() {
        return getSummary();
    }

    @Override
    protected void save(final ModelContentWO model, final ExecutionMonitor exec) {
        getSpec().save(model);
    }

    @Override
    protected void load(final ModelContentRO model, final PortObjectSpec spec, final ExecutionMonitor exec)
        throws InvalidSettingsException {
        DistanceMeasurePortSpec saved = new DistanceMeasurePortSpec();
        saved.load(model);
        config = DistanceCategoryFactory.createConfig(saved.getFactoryId(),
            saved.getColumnNames().toArray(String[]::new));
    }

    /** Saves and loads the port object. */
    public static final class Serializer extends AbstractSimplePortObjectSerializer<DistanceMeasurePortObject> {
    }
}
