/* Stand-in for KNIME's API (org.knime.core.node.NodeModel): written from this project's callers. */
package org.knime.core.node;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.InputPortRole;
import org.knime.core.node.streamable.OutputPortRole;
import org.knime.core.node.streamable.PartitionInfo;
import org.knime.core.node.streamable.StreamableOperator;

/**
 * The model of a node: its settings, configure (specs in, specs out) and execute (data in, data
 * out), and the internals a view reads. The public <code>host...</code> methods are what the host
 * program calls, as KNIME's workflow manager would.
 */
public abstract class NodeModel {

    private final PortType[] inPortTypes;
    private final PortType[] outPortTypes;
    private String warningMessage;

    /**
     * @param nrDataIns The number of data table inputs.
     * @param nrDataOuts The number of data table outputs.
     */
    protected NodeModel(int nrDataIns, int nrDataOuts) {
        this(tablePorts(nrDataIns), tablePorts(nrDataOuts));
    }

    /**
     * @param inPortTypes The input port types.
     * @param outPortTypes The output port types.
     */
    protected NodeModel(PortType[] inPortTypes, PortType[] outPortTypes) {
        this.inPortTypes = inPortTypes.clone();
        this.outPortTypes = outPortTypes.clone();
    }

    private static PortType[] tablePorts(int count) {
        PortType[] types = new PortType[count];
        Arrays.fill(types, BufferedDataTable.TYPE);
        return types;
    }

    /** @return The number of input ports. */
    public final int getNrInPorts() {
        return inPortTypes.length;
    }

    /** @return The number of output ports. */
    public final int getNrOutPorts() {
        return outPortTypes.length;
    }

    /** @param index The port. @return The input port's type. */
    public final PortType getInPortType(int index) {
        return inPortTypes[index];
    }

    /** @param warningMessage The warning to show on the node, or <code>null</code> to clear it. */
    protected final void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    /** @return The node's current warning, or <code>null</code>. */
    public final String getWarningMessage() {
        return warningMessage;
    }

    /**
     * Executes on port objects; by default hands the tables to
     * {@link #execute(BufferedDataTable[], ExecutionContext)}.
     *
     * @param inObjects The input objects.
     * @param exec The context.
     * @return The output objects.
     * @throws Exception When execution fails.
     */
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        BufferedDataTable[] tables = new BufferedDataTable[inObjects.length];
        for (int i = 0; i < inObjects.length; i++) {
            tables[i] = (BufferedDataTable) inObjects[i];
        }
        return execute(tables, exec);
    }

    /**
     * @param inData The input tables.
     * @param exec The context.
     * @return The output tables.
     * @throws Exception When execution fails.
     */
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        throw new IllegalStateException(getClass().getName() + " implements no execute method");
    }

    /**
     * Configures on port specs; by default hands the table specs to
     * {@link #configure(DataTableSpec[])}.
     *
     * @param inSpecs The input specs.
     * @return The output specs.
     * @throws InvalidSettingsException When the settings do not fit the input.
     */
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec[] specs = new DataTableSpec[inSpecs.length];
        for (int i = 0; i < inSpecs.length; i++) {
            specs[i] = (DataTableSpec) inSpecs[i];
        }
        return configure(specs);
    }

    /**
     * @param inSpecs The input table specs.
     * @return The output table specs, or <code>null</code> where they are not known yet.
     * @throws InvalidSettingsException When the settings do not fit the input.
     */
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        throw new IllegalStateException(getClass().getName() + " implements no configure method");
    }

    /** @param settings The settings to write the model's settings to. */
    protected abstract void saveSettingsTo(NodeSettingsWO settings);

    /**
     * @param settings The settings to check.
     * @throws InvalidSettingsException When they are invalid.
     */
    protected abstract void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException;

    /**
     * @param settings The validated settings to load.
     * @throws InvalidSettingsException When they cannot be loaded.
     */
    protected abstract void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException;

    /** Clears the results of the last execution. */
    protected abstract void reset();

    /**
     * @param nodeInternDir The directory to read the internals from.
     * @param exec The monitor.
     * @throws IOException When reading fails.
     * @throws CanceledExecutionException When canceled.
     */
    protected abstract void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;

    /**
     * @param nodeInternDir The directory to write the internals to.
     * @param exec The monitor.
     * @throws IOException When writing fails.
     * @throws CanceledExecutionException When canceled.
     */
    protected abstract void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException;

    /**
     * @param partitionInfo The partition.
     * @param inSpecs The input specs.
     * @return The streaming operator, or <code>null</code> when the node does not stream.
     * @throws InvalidSettingsException When the settings do not fit the input.
     */
    public StreamableOperator createStreamableOperator(PartitionInfo partitionInfo, PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        return null;
    }

    /** @return How each input may be streamed; by default not at all. */
    public InputPortRole[] getInputPortRoles() {
        InputPortRole[] roles = new InputPortRole[getNrInPorts()];
        Arrays.fill(roles, InputPortRole.NONDISTRIBUTED_NONSTREAMABLE);
        return roles;
    }

    /** @return How each output is produced when streaming; by default not distributed. */
    public OutputPortRole[] getOutputPortRoles() {
        OutputPortRole[] roles = new OutputPortRole[getNrOutPorts()];
        Arrays.fill(roles, OutputPortRole.NONDISTRIBUTED);
        return roles;
    }

    // ---- entry points of the host program ----

    /** @param settings The settings to save the model's settings to. */
    public final void hostSaveSettings(NodeSettingsWO settings) {
        saveSettingsTo(settings);
    }

    /**
     * Validates and then loads settings, as KNIME does when a node's settings are applied.
     *
     * @param settings The settings.
     * @throws InvalidSettingsException When they are invalid.
     */
    public final void hostLoadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        validateSettings(settings);
        loadValidatedSettingsFrom(settings);
    }

    /**
     * @param inSpecs The input specs.
     * @return The output specs.
     * @throws InvalidSettingsException When configuration fails.
     */
    public final PortObjectSpec[] hostConfigure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        setWarningMessage(null);
        return configure(inSpecs);
    }

    /**
     * @param inObjects The input objects.
     * @param exec The context.
     * @return The output objects.
     * @throws Exception When execution fails.
     */
    public final PortObject[] hostExecute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        return execute(inObjects, exec);
    }

    /**
     * @param nodeInternDir The directory with the saved internals.
     * @throws IOException When reading fails.
     * @throws CanceledExecutionException When canceled.
     */
    public final void hostLoadInternals(File nodeInternDir) throws IOException, CanceledExecutionException {
        loadInternals(nodeInternDir, new ExecutionMonitor());
    }

    private org.knime.core.node.property.hilite.HiLiteHandler[] inHiLiteHandlers;

    /**
     * @param inIndex an input port
     * @return the handler of the rows hilited at that port
     */
    public final synchronized org.knime.core.node.property.hilite.HiLiteHandler getInHiLiteHandler(final int inIndex) {
        if (inHiLiteHandlers == null) {
            inHiLiteHandlers = new org.knime.core.node.property.hilite.HiLiteHandler[getNrInPorts()];
        }
        if (inHiLiteHandlers[inIndex] == null) {
            inHiLiteHandlers[inIndex] = new org.knime.core.node.property.hilite.HiLiteHandler();
        }
        return inHiLiteHandlers[inIndex];
    }

    // ---- flow variables ----

    private final java.util.Map<String, String> flowVariables = new java.util.LinkedHashMap<>();

    /**
     * Passes a string flow variable on to the nodes downstream.
     *
     * @param name The variable's name.
     * @param value Its value.
     */
    protected final void pushFlowVariableString(String name, String value) {
        flowVariables.put(name, value);
    }

    /** @return The string flow variables the node pushed, by name, in order. */
    public final java.util.Map<String, String> hostFlowVariables() {
        return java.util.Collections.unmodifiableMap(flowVariables);
    }

}
