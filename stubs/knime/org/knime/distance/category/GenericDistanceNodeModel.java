/* Stand-in for KNIME's API: the model of GenericDistanceNodeFactory's node, written from this project's callers. */
package org.knime.distance.category;

import java.io.File;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelStringArray;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.distance.DistanceMeasurePortObject;
import org.knime.distance.DistanceMeasurePortSpec;

/** Configures a distance measure on the input table's columns and outputs it as a port. */
final class GenericDistanceNodeModel extends NodeModel {

    /** The settings key of the measured columns. */
    static final String CFG_COLUMNS = "columns";

    private final String factoryId;

    private final SettingsModelStringArray columns = createColumnsModel();

    GenericDistanceNodeModel(final String factoryId) {
        super(new PortType[] {BufferedDataTable.TYPE}, new PortType[] {DistanceMeasurePortObject.TYPE});
        this.factoryId = factoryId;
    }

    static SettingsModelStringArray createColumnsModel() {
        return new SettingsModelStringArray(CFG_COLUMNS, new String[0]);
    }

    private DistanceCategoryConfig<?> createConfig(final DataTableSpec spec) throws InvalidSettingsException {
        DistanceCategoryConfig<?> config = DistanceCategoryFactory.createConfig(factoryId, columns.getStringArrayValue());
        new DistanceMeasurePortSpec(config).validate(spec);
        return config;
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        return new PortObjectSpec[] {new DistanceMeasurePortSpec(createConfig((DataTableSpec)inSpecs[0]))};
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        DataTableSpec spec = ((BufferedDataTable)inObjects[0]).getDataTableSpec();
        DistanceCategoryConfig<?> config = createConfig(spec);
        // creating the measure once shows that it can be created for this table
        config.createDistanceMeasure(spec, null);
        return new PortObject[] {new DistanceMeasurePortObject(config)};
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        columns.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        columns.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        columns.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing is kept between executions
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) {
        // no internals
    }
}
