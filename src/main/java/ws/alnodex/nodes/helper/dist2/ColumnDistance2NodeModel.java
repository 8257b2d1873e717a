/*
 * Appends one double column with, for each row, the distance between the measure's single column
 * and a second column chosen in the settings. configure validates the measure, fills in a default
 * second column when none is set and rejects the same or an absent column. execute stores the
 * measure port object in a field before calling createColumnRearranger, which reads it. Each
 * distance compares the real row with a copy whose measure column holds the second column's cell.
 */
package ws.alnodex.nodes.helper.dist2;

import java.util.Set;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.MissingCell;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;
import org.knime.distance.DistanceMeasure;
import org.knime.distance.DistanceMeasurePortObject;
import org.knime.distance.DistanceMeasurePortSpec;
import org.knime.distance.DistanceMeasurementException;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;

/**
 * The actual implementation of the ColumnDistance 2 node.
 * 
 */
final class ColumnDistance2NodeModel extends SimpleStreamableFunctionNodeModel {

	/**
	 * Package visible so the dialog can read the same port positions.
	 */
	static final int DATA_TABLE_IDX = 0;

	static final int DISTANCE_PORT_IDX = 1;

	private final ColumnDistance2Settings nodeSettings = new ColumnDistance2Settings();

	/**
	 * Set by execute, read by createColumnRearranger and nulled in afterProcessing.
	 */
	private DistanceMeasurePortObject distanceMeasurePortObject;

	/**
	 * Constructor for the node model.
	 */
	protected ColumnDistance2NodeModel() {
		super(new PortType[] { BufferedDataTable.TYPE, DistanceMeasurePortObject.TYPE },
				new PortType[] { BufferedDataTable.TYPE }, DATA_TABLE_IDX, DATA_TABLE_IDX);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		AlnodexPluginActivator.checkLicense();
		BufferedDataTable dataTable = (BufferedDataTable) inObjects[DATA_TABLE_IDX];
		distanceMeasurePortObject = (DistanceMeasurePortObject) inObjects[DISTANCE_PORT_IDX];
		ColumnRearranger columnRearranger = createColumnRearranger(dataTable.getSpec());
		BufferedDataTable resultTable = exec.createColumnRearrangeTable(dataTable, columnRearranger, exec);
		return new PortObject[] { resultTable };
	}

	protected ColumnRearranger createColumnRearranger(final DataTableSpec inputTableSpec)
			throws InvalidSettingsException {
		// The measure must be built from this table's spec so its column lookups match the rows
		// passed in.
		DistanceMeasure<?> measure = distanceMeasurePortObject.createDistanceMeasure(inputTableSpec, null);
		String inputCol1 = getFirst(distanceMeasurePortObject.getSpec().getColumnNames());
		// configure fills this in when it is empty, so by execution it names a column other than
		// the measure's.
		String inputCol2 = nodeSettings.secondInputColumn.getStringValue();
		int inputIdx1 = inputTableSpec.findColumnIndex(inputCol1);
		int inputIdx2 = inputTableSpec.findColumnIndex(inputCol2);
		DataColumnSpec outSpec = createAppendedColumnSpec(inputCol1, inputCol2);
		SingleCellFactory factory = new SingleCellFactory(true, outSpec) {

			@Override
			public DataCell getCell(final DataRow row) {
				DataCell[] cellArray = new DataCell[row.getNumCells()];
				for (int i = 0; i < row.getNumCells(); i++) {
					cellArray[i] = row.getCell(i);
				}
				// Example: measure column x = 2.0 and second column y = 5.0 give a copy with x =
				// 5.0, so the measure compares 2.0 with 5.0.
				cellArray[inputIdx1] = cellArray[inputIdx2];
				DefaultRow simulatedRow = new DefaultRow(row.getKey(), cellArray);
				try {
					double distance = measure.computeDistance(row, simulatedRow);
					return new DoubleCell(distance);
				} catch (DistanceMeasurementException e) {
					// Failed measurements become missing cells with the message rather than
					// aborting execution.
					return new MissingCell(e.getMessage());
				}
			}

			@Override
			public void afterProcessing() {
				// Release reference to the PortObject every time after use
				distanceMeasurePortObject = null;
			}
		};
		ColumnRearranger columnRearranger = new ColumnRearranger(inputTableSpec);
		columnRearranger.append(factory);
		return columnRearranger;
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		DataTableSpec tableSpec = (DataTableSpec) inSpecs[DATA_TABLE_IDX];
		DistanceMeasurePortSpec distancePortSpec = (DistanceMeasurePortSpec) inSpecs[DISTANCE_PORT_IDX];
		// validate throws when the measure does not fit the table, which stops configuration here.
		distancePortSpec.validate(tableSpec); // should throw an exception
		if(distancePortSpec.getColumnNames().size() != 1) {
			throw new InvalidSettingsException("This node only works for distance measures with one input column.");
		}
		String firstColumnName = getFirst(distancePortSpec.getColumnNames());
		DataColumnSpec firstColumnSpec = tableSpec.getColumnSpec(firstColumnName);
		
		// offer the first valid possible second column as default if none was selected before
		if (StringUtils.nullOrEmpty(nodeSettings.secondInputColumn.getStringValue())) {
			// Default pick: the first column in table order that is not the measure column and has
			// exactly its type; with none, configuration fails.
			DataColumnSpec secondColumnSpec = tableSpec.stream()
					.filter(columnSpec -> !columnSpec.getName().equals(firstColumnName)
							&& columnSpec.getType().equals(firstColumnSpec.getType()))
					.findFirst()
					.orElseThrow(() -> new InvalidSettingsException("No suitable columns found"));
			// Stored in the settings, so the default persists once settings are saved.
			nodeSettings.secondInputColumn.setStringValue(secondColumnSpec.getName());
		} else if (firstColumnName.equals(nodeSettings.secondInputColumn.getStringValue())) {
			throw new InvalidSettingsException("Select a different column than '" + firstColumnName + "'");
		} else if (!tableSpec.containsName(nodeSettings.secondInputColumn.getStringValue())) {
			throw new InvalidSettingsException("Column '" + nodeSettings.secondInputColumn.getStringValue()
					+ "' is not in the input table");
		}
		// The appended column name follows the same rule as in createColumnRearranger, e.g.
		// "distance (x, y)".
		DataTableSpec outTableSpec = new DataTableSpecCreator(tableSpec)
				.addColumns(createAppendedColumnSpec(getFirst(distancePortSpec.getColumnNames()),
						nodeSettings.secondInputColumn.getStringValue()))
				.createSpec();

		return new PortObjectSpec[] { outTableSpec };
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettings(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.validateSettings(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettings(settings);
	}

	/**
	 * Returns the set's first iterated element and throws on an empty set; callers first ensure
	 * the set has exactly one element.
	 */
	static String getFirst(final Set<String> set) {
		return set.stream().findFirst().orElseThrow(() -> new IllegalArgumentException("Set was empty"));
	}

	private static DataColumnSpec createAppendedColumnSpec(String colName1, String colName2) {
		return new DataColumnSpecCreator("distance (" + colName1 + ", " + colName2 + ")", DoubleCell.TYPE).createSpec();
	}

}
