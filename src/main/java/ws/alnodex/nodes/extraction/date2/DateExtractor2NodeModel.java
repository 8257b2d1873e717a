/*
 * Finds dates in the text of one string column and turns each input row into zero or more output
 * rows through the configured mapping strategy, which also defines the output spec. Batch
 * execution and the streamed operator share the same per-row step: a missing cell yields an empty
 * date list, and any other cell's text goes to the date parser. configure checks or guesses the
 * input column and writes a guessed name back into the settings that execution later reads. A
 * static helper converts one extracted date into a date-time cell, clamping low field values.
 */
package ws.alnodex.nodes.extraction.date2;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.time.localdatetime.LocalDateTimeCellFactory;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.streamable.InputPortRole;
import org.knime.core.node.streamable.OutputPortRole;
import org.knime.core.node.streamable.PartitionInfo;
import org.knime.core.node.streamable.PortInput;
import org.knime.core.node.streamable.PortOutput;
import org.knime.core.node.streamable.RowInput;
import org.knime.core.node.streamable.RowOutput;
import org.knime.core.node.streamable.StreamableOperator;

import ws.alnodex.helper.date.DateParser;
import ws.alnodex.helper.date.ExtractedDate;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * Node model which extracts dates from a text column and maps them to output rows
 * according to the configured {@link MappingStrategy}.
 *
 *
 * The node supports streamed execution via a {@link StreamableOperator}, so each
 * row is processed independently from all other rows, one by one.
 */
public class DateExtractor2NodeModel extends NodeModel {
    
    /**
     * Shared by configure, execute and the streamed operator; configure may write a guessed column
     * name into it.
     */
    private final DateExtractor2NodeSettings nodeSettings = new DateExtractor2NodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DateExtractor2NodeModel() {
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        
        MappingStrategy mappingStrategy = nodeSettings.getMappingStrategy();
        // The same strategy builds the spec and maps the rows, so the container's columns fit what
        // map returns.
        DataTableSpec outputSpec = mappingStrategy.createSpec(inData[0].getSpec(), nodeSettings);
        //create a new data table
        BufferedDataContainer dataContainer = exec.createDataContainer(outputSpec);
    
        long inRowCount = inData[0].size();
        long inRowIndex = 0;
    
        //store the index from the inputColumnName so we don't have to look the index up for every row
        int inputColumnIndex = inData[0].getSpec().findColumnIndex(nodeSettings.getInputColumnName());
        for (DataRow inRow : inData[0]) {
            // A missing cell still reaches the strategy with an empty list, so the strategy
            // decides whether such a row produces output.
            List<ExtractedDate> extractedDates = Collections.emptyList();
            DataCell cell = inRow.getCell(inputColumnIndex);
            if (!cell.isMissing()) {
                String text = getText(cell);
                extractedDates = DateParser.findDates(text);
            }
            
            // One input row can yield several rows or none, and they are added in the order
            // returned.
            List<DataRow> outRows = mappingStrategy.map(inRow, extractedDates, nodeSettings, inputColumnIndex);
            outRows.forEach(dataContainer::addRowToTable);
            
            //check for cancel
            exec.checkCanceled();
            // The post-increment is evaluated first, so progress counts only rows finished before
            // this one, while the message shows the incremented value. For the first of 10 rows
            // this gives progress 0.0 and the text "Date Extracted for 1".
            exec.setProgress((double) inRowIndex++ / inRowCount, "Date Extracted for " + inRowIndex);
        }
    
        //no more rows will be added to the dataContainer so finish the dataTable
        dataContainer.close();
        //the table that holds all the data
        BufferedDataTable outTable = dataContainer.getTable();
        return new BufferedDataTable[]{outTable};
    }

    
    /**
     * Returns a missing cell for a null date. Otherwise fields 1 to 6 are clamped from below: year
     * to at least 0, month and day to at least 1, and the time fields to at least 0, so -1 in the
     * month becomes 1. There is no upper clamp, and LocalDateTime.of throws DateTimeException for
     * values such as month 13 or day 31 in a 30-day month.
     */
    static DataCell createDateAndTimeCell(ExtractedDate extractedDate) {
        if (extractedDate == null) {
            return DataType.getMissingCell();
        }

        // ExtractedDate fields 1 to 6: year, month, day, hour, minute, second
        int year = Math.max(0, extractedDate.get(1));
        int month = Math.max(1, extractedDate.get(2));
        int dayOfMonth = Math.max(1, extractedDate.get(3));
        int hourOfDay = Math.max(0, extractedDate.get(4));
        int minute = Math.max(0, extractedDate.get(5));
        int second = Math.max(0, extractedDate.get(6));
        
        LocalDateTime localDateTime = LocalDateTime.of(year, month, dayOfMonth, hourOfDay, minute, second);
        return LocalDateTimeCellFactory.create(localDateTime);
    }

    private static String getText(DataCell cell) {
        DataType cellType = cell.getType();
        // Any StringValue-compatible type is accepted. configure checks the column type, so this
        // throw is reached only when a cell's own type does not fit.
        if (cellType.isCompatible(StringValue.class)) {
            return ((StringValue) cell).getStringValue();
        }
    
        throw new IllegalArgumentException("Column type incompatible: " + cellType.toString());
    }
    
    @Override
    protected void reset() {
        //nothing to do
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
    
        // A non-empty name is checked against the spec; a null or empty name leads to a guessed
        // StringValue-compatible column.
        if (StringUtils.notNullOrEmpty(nodeSettings.getInputColumnName())) {
            AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.getInputColumnName(), StringValue.class);
        } else {
            DataColumnSpec inColSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            setWarningMessage("Guessing input column: " + inColSpec.getName());
            // The guessed name is stored so that execute and the streamed operator look up that
            // column, and the warning shows the user which column was picked.
            nodeSettings.setInputColumnName(inColSpec.getName());
        }
    
        // Built by the same call as in execute, so the configured and executed specs agree.
        DataTableSpec spec = nodeSettings.getMappingStrategy().createSpec(inSpec, nodeSettings);
        
        return new DataTableSpec[]{spec};
    }
    
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    public InputPortRole[] getInputPortRoles() {
        // Rows are handled independently, so the input may be split into partitions and processed
        // in parallel.
        return new InputPortRole[]{InputPortRole.DISTRIBUTED_STREAMABLE};
    }

    @Override
    public OutputPortRole[] getOutputPortRoles() {
        // Output may come from several partitions, matching the distributed input.
        return new OutputPortRole[]{OutputPortRole.DISTRIBUTED};
    }

    @Override
    public StreamableOperator createStreamableOperator(PartitionInfo partitionInfo, PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The license is also checked here, because streamed runs do not go through execute.
        AlnodexPluginActivator.checkLicense();
        MappingStrategy mappingStrategy = nodeSettings.getMappingStrategy();
        //store the index from the inputColumnName so we don't have to look the index up for every row
        int inputColumnIndex = ((DataTableSpec)inSpecs[0]).findColumnIndex(nodeSettings.getInputColumnName());
        
        return new StreamableOperator() {
            /** {@inheritDoc} */
            @Override
            public void runFinal(PortInput[] inputs, PortOutput[] outputs, ExecutionContext exec) throws Exception {
            	RowInput input = (RowInput)inputs[0];
        		RowOutput output = (RowOutput)outputs[0];
        		DataRow row;
        		// Here cancellation is checked before each row, whereas execute checks after a
        		// row's output has been added.
        		while( (row = input.poll()) != null ) {
    				//check for cancel inside
    				exec.checkCanceled();
    				
                    List<ExtractedDate> extractedDates = Collections.emptyList();
                    DataCell cell = row.getCell(inputColumnIndex);
                    if (!cell.isMissing()) {
                        String text = getText(cell);
                        extractedDates = DateParser.findDates(text);
                    }
                    
                    // This is the same mapping step as in execute, and rows are pushed in the
                    // order returned.
                    List<DataRow> outRows = mappingStrategy.map(row, extractedDates, nodeSettings, inputColumnIndex);
                    for (DataRow outRow : outRows) {
                        output.push(outRow);
                    }

    				// The streamed input gives no row total, so only the row key is reported.
    				exec.setProgress("Date Extracted for " + row.getKey());
    			}
    			
    			// Both ports are closed only after poll returns null, input first.
    			input.close();
    			output.close();
            }
        };
    }

}
