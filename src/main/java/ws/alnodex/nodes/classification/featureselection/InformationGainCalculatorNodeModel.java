/*
 * Ranks the feature columns of one input table by information gain against a chosen nominal class
 * column, and outputs one row per ranked feature. configure checks the class column before execute
 * runs. execute turns each row that has a class value into an Instance keyed by column name,
 * passes the list to an InformationGainFeatureRanker, and writes each ranked feature's name and
 * score to a two-column table. The class column name is the only setting; it is saved, validated
 * and loaded through one settings model.
 */
package ws.alnodex.nodes.classification.featureselection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DoubleValue;
import org.knime.core.data.NominalValue;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.classification.featureselection.FeatureRanker;
import ws.alnodex.classification.featureselection.FeatureRanking;
import ws.alnodex.classification.featureselection.InformationGainFeatureRanker;
import ws.alnodex.classification.featureselection.RankedFeature;
import ws.alnodex.core.Instance;
import ws.alnodex.core.InstanceBuilder;
import ws.alnodex.nodes.KnimeProgressAdapter;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * The model of the node which calculates the information gain of a feature with a given class and a given value
 * distribution.
 * 
 */
public class InformationGainCalculatorNodeModel extends NodeModel {

	private static final NodeLogger logger = NodeLogger.getLogger(InformationGainCalculatorNodeModel.class);

	/**
	 * Key under which the class column name is stored. The dialog builds its settings model with
	 * this key, so the dialog and the model read and write the same entry.
	 */
	static final String CFGKEY_CLASS_COLUMN_NAME = "classColumn";
	/**
	 * Built by the dialog's own factory, so the key and the default match the dialog. It holds
	 * null until the dialog or loaded settings supply a column name.
	 */
	private final SettingsModelString settingClassColumnName = InformationGainCalculatorNodeDialog
			.createSettingsClassColumn();

	/**
	 * Constructor for the node model.
	 */
	protected InformationGainCalculatorNodeModel() {
		// One input table port and one output table port.
		super(1, 1);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {

		AlnodexPluginActivator.checkLicense();

		// Read and convert input data.
		BufferedDataTable inputTable = inData[0];

		// Read at execution time, so the value is the one last loaded into the settings model.
		String classColumnName = this.settingClassColumnName.getStringValue();
		// configure has checked that the class column exists; this index is read for every row.
		int classIndex = inputTable.getSpec().findColumnIndex(classColumnName);
		// Indexed below by cell position, which relies on each row's cells following the spec's
		// column order.
		String[] columnNames = inputTable.getSpec().getColumnNames();
		List<Instance> convertedInstances = new ArrayList<>();

		// Create Instances from table data which can be used to calculate feature scores.

		exec.setProgress("Reading input data.");
		// Every row is visited once, and the resulting instances keep the table's row order.
		for (DataRow inputRow : inputTable) {
			InstanceBuilder instanceBuilder = new InstanceBuilder();
			DataCell classCell = inputRow.getCell(classIndex);
			// A row without a class value cannot be ranked and is skipped.
			if (classCell.isMissing()) {
				continue;
			}
			// The cast throws if the cell is not nominal, which is why configure checks the column
			// type. toString gives the cell's text, so a class cell "spam" becomes the label
			// "spam".
			String classValue = ((NominalValue) classCell).toString();
			// Every column except the class becomes a feature named after its column; a table with
			// columns a, class, b gives features a and b.
			for (int i = 0; i < inputRow.getNumCells(); i++) {
				if (i != classIndex) {
					DataCell cell = inputRow.getCell(i);
					String columnName = columnNames[i];

					// TODO: Add support for other input value formats for the features.
					if (cell instanceof DoubleValue) {
						// DoubleValue is tested first, so a cell that implements both interfaces
						// is taken as a number.
						instanceBuilder.set(columnName, ((DoubleValue) cell).getDoubleValue());
					} else if (cell instanceof StringValue) {
						instanceBuilder.set(columnName, ((StringValue) cell).getStringValue());
					} else {
						// The feature stays unset for this row, but the row itself is still kept.
						logger.debug("Skipping cell of type '" + cell.getClass().getName() + "'.");
					}
				}
			}
			// The instance is added even when none of its features were set.
			convertedInstances.add(instanceBuilder.create(classValue));
		}

		// Create feature scores from instances.
		exec.setProgress("Executing feature ranking.");
		FeatureRanker featureRanker = new InformationGainFeatureRanker();
		// The ranker only sees rows that have a class value. exec is wrapped in a
		// KnimeProgressAdapter and handed to the ranker together with the instances.
		FeatureRanking featureRanking = featureRanker.rankFeatures(convertedInstances, new KnimeProgressAdapter(exec));
		
		// Create output table with scores.
		exec.setProgress("Creating output table.");
		// Two output columns: featureName as a string and informationGain as a double.
		DataColumnSpec[] allColSpecs = new DataColumnSpec[2];
		allColSpecs[0] = new DataColumnSpecCreator("featureName", StringCell.TYPE).createSpec();
		allColSpecs[1] = new DataColumnSpecCreator("informationGain", DoubleCell.TYPE).createSpec();
		
		DataTableSpec outputSpec = new DataTableSpec(allColSpecs);
		BufferedDataContainer container = exec.createDataContainer(outputSpec);
		// The counter starts at 0, so rows in getAll() order get the keys Row0, Row1, Row2 and so
		// on.
		long idx = 0;
		for (RankedFeature rankedFeature : featureRanking.getAll()) {
			DataCell[] cells = new DataCell[2];
			cells[0] = new StringCell(rankedFeature.getName());
			cells[1] = new DoubleCell(rankedFeature.getScore());
			DataRow row = new DefaultRow(RowKey.createRowKey(idx++), cells);
			container.addRowToTable(row);
		}
		// A BufferedDataContainer has to be closed before getTable returns its table.
		container.close();
		BufferedDataTable out = container.getTable();
		return new BufferedDataTable[] { out };

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
		// execute reads the class column of every row as a nominal value.
		AlnodexKnimeHelper.checkHasColumn(inSpecs[0], settingClassColumnName.getStringValue(), NominalValue.class);
		// The array's single entry is null, so the output spec stays unknown until execute builds
		// the table.
		return new DataTableSpec[1];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.settingClassColumnName.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.settingClassColumnName.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Checks the incoming entry before loadValidatedSettingsFrom copies it into the model.
		this.settingClassColumnName.validateSettings(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// EMPTY
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// EMPTY
	}

}
