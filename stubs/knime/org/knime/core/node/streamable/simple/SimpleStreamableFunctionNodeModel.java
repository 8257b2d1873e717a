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
        return new DataTableSpec[] {createColumnRearranger(inSpecs[0]).createSpec()};
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        ColumnRearranger rearranger = createColumnRearranger(inData[0].getDataTableSpec());
        return new BufferedDataTable[] {exec.createColumnRearrangeTable(inData[0], rearranger, exec)};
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
        ColumnRearranger rearranger = createColumnRearranger((DataTableSpec) inSpecs[streamableInPort]);
        return new StreamableOperator() {
            @Override
            public void runFinal(PortInput[] inputs, PortOutput[] outputs, ExecutionContext exec) throws Exception {
                RowInput input = (RowInput) inputs[streamableInPort];
                RowOutput output = (RowOutput) outputs[streamableOutPort];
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


    /** The table input and output that the rearranger streams; 0 and 0 unless given. */
    private int streamableInPort;
    private int streamableOutPort;

    /**
     * @param inPortTypes The input port types.
     * @param outPortTypes The output port types.
     * @param streamableInPort The table input that is rearranged.
     * @param streamableOutPort The table output it goes to.
     */
    protected SimpleStreamableFunctionNodeModel(PortType[] inPortTypes, PortType[] outPortTypes,
            int streamableInPort, int streamableOutPort) {
        super(inPortTypes, outPortTypes);
        this.streamableInPort = streamableInPort;
        this.streamableOutPort = streamableOutPort;
    }

}
