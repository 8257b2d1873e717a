/*
 * Runs the first node version: it appends the HTTP result column and the optional status-code
 * column to the single input table. configure may pick a URL column automatically and predicts the
 * output spec through the same createSpec the cell factory uses. execute builds a new cell factory
 * on each run and passes no cookie store. Saving, loading and validating settings all go to one
 * settings object, and no internal state is kept on disk.
 */
package ws.alnodex.nodes.retrieval;

import java.io.File;
import java.io.IOException;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * The <tt>HTTP GET v1</tt> node model.
 * Old implementation which had only GET capabilities.
 * 
 * @see HttpRetrieverNodeModel2 for new implementation with HTTP POST capabilities. 
 * 
 */
public class HttpRetrieverNodeModel extends NodeModel {

	private final HttpRetrieverNodeSettings httpRetrieverSettings = new HttpRetrieverNodeSettings();

	protected HttpRetrieverNodeModel() {
		// One input table and one output table.
		super(1, 1);
	}

	@Override
	protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {

		// Runs before any request is built, so a failed check stops execution before any row is
		// fetched.
		AlnodexPluginActivator.checkLicense();

		BufferedDataTable table = inData[0];
		ColumnRearranger rearranger = createColumnRearranger(table.getDataTableSpec());
		// The rearranger keeps every input column and appends the factory's cells, calling
		// getCells for each row and afterProcessing at the end.
		BufferedDataTable out = exec.createColumnRearrangeTable(table, rearranger, exec);
		return new BufferedDataTable[] { out };
	}
	
    private ColumnRearranger createColumnRearranger(DataTableSpec dataTableSpec) {
        ColumnRearranger rearranger = new ColumnRearranger(dataTableSpec);
        // Null leaves the retriever without a cookie store.
        rearranger.append(httpRetrieverSettings.createCellFactory(dataTableSpec, null));
        return rearranger;
    }
	
	/**
	 * Nothing to clear: each execution creates its own cell factory and holds no state between
	 * runs.
	 */
	@Override
	protected void reset() {
	}

	@Override
	protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
		
		DataTableSpec inSpec = inSpecs[0];		
		DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, httpRetrieverSettings.urlColumnName.getStringValue(), StringValue.class);
		// getColumn returns null when the configured name does not name a StringValue column, for
		// example on first configuration.
		if (columnSpec == null) {
			columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
			String columnName = columnSpec.getName();
			setWarningMessage("Guessing input column: " + columnName);
			// The guessed name is written back to the settings so that execute later reads the
			// same column.
			httpRetrieverSettings.urlColumnName.setStringValue(columnName);
		}
		httpRetrieverSettings.configHeaderFilter(inSpec);
		
		// Appended after all input columns, matching the order the rearranger produces in execute.
		DataColumnSpec[] addedColumns = HttpRetrieverCellFactory.createSpec(httpRetrieverSettings.addStatusCode.getBooleanValue());
		DataTableSpec outSpec = new DataTableSpecCreator(inSpec).addColumns(addedColumns).createSpec();
		return new DataTableSpec[] { outSpec };
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		httpRetrieverSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		httpRetrieverSettings.loadValidatedSettingsFrom(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		httpRetrieverSettings.validateSettings(settings);
	}
	
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}
	
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

}
