/* Stand-in for KNIME's API (org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel): written from this project's callers. */
package org.knime.core.node.streamable.simple;

import java.io.File;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.InputPortRole;
import org.knime.core.node.streamable.OutputPortRole;
import org.knime.core.node.streamable.PartitionInfo;
import org.knime.core.node.streamable.PortInput;
import org.knime.core.node.streamable.PortOutput;
import org.knime.core.node.streamable.RowInput;
import org.knime.core.node.streamable.RowOutput;
import org.knime.core.node.streamable.StreamableOperator;

/**
 * A node with one table in and one table out, whose output is its input rearranged by a
 * {@link ColumnRearranger}; row by row, so it also streams.
 */
public abstract class SimpleStreamableFunctionNodeModel extends NodeModel {

    /** One table in, one table out. */
    protected SimpleStreamableFunctionNodeModel() {
        super(1, 1);
    }

    /**
     * @param spec The input spec.
     * @return The rearranger that turns the input into the output.
     * @throws InvalidSettingsException When the settings do not fit the input.
     */
    protected abstract ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException;

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        return new DataTableSpec[] {createColumnRearranger(inSpecs[inPort]).createSpec()};
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        ColumnRearranger rearranger = createColumnRearranger(inData[inPort].getDataTableSpec());
        return new BufferedDataTable[] {exec.createColumnRearrangeTable(inData[inPort], rearranger, exec)};
    }

    @Override
    public InputPortRole[] getInputPortRoles() {
        return new InputPortRole[] {InputPortRole.DISTRIBUTED_STREAMABLE};
    }

    @Override
    public OutputPortRole[] getOutputPortRoles() {
        return new OutputPortRole[] {OutputPortRole.DISTRIBUTED};
    }

    @Override
    public StreamableOperator createStreamableOperator(PartitionInfo partitionInfo, PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        ColumnRearranger rearranger = createColumnRearranger((DataTableSpec) inSpecs[inPort]);
        return new StreamableOperator() {
            @Override
            public void runFinal(PortInput[] inputs, PortOutput[] outputs, ExecutionContext exec) throws Exception {
                RowInput input = (RowInput) inputs[inPort];
                RowOutput output = (RowOutput) outputs[outPort];
                DataRow row;
                while ((row = input.poll()) != null) {
                    exec.checkCanceled();
                    output.push(rearranger.applyToRow(row));
                }
                rearranger.afterProcessing();
                input.close();
                output.close();
            }
        };
    }

    @Override
    protected void reset() {
        // nothing is kept between executions
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) {
        // no internals
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) {
        // no internals
    }


    private int inPort, outPort;

    /**
     * @param inPortTypes The input port types.
     * @param outPortTypes The output port types.
     * @param streamableInPort The input the rearranger applies to.
     * @param streamableOutPort The output it gives.
     */
    protected SimpleStreamableFunctionNodeModel(PortType[] inPortTypes, PortType[] outPortTypes,
            int streamableInPort, int streamableOutPort) {
        super(inPortTypes, outPortTypes);
        inPort = streamableInPort;
        outPort = streamableOutPort;
    }
}
