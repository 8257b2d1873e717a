/*
 * Appends one double column holding, for each row, a distance between the cells of two columns,
 * each named by one of two distance measure inputs. configure checks both measure specs against
 * the table, requires the same factory and exactly one column per measure, and builds the output
 * spec. execute stores the two port objects in fields before calling createColumnRearranger, which
 * reads them and would fail if called first. The appended cell factory computes each distance by
 * comparing the real row with a copy in which the first column's cell is replaced by the second
 * column's cell, and clears the fields when processing ends.
 */
package ws.alnodex.nodes.helper.dist;

import java.util.Set;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.MissingCell;
import org.knime.core.data.container.CellFactory;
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

/**
 * The actual implementation of the ColumnDistance node.
 * 
 */
final class ColumnDistanceNodeModel extends SimpleStreamableFunctionNodeModel {

	/**
	 * Port indices match the order of the input port array in the constructor: table, first
	 * measure, second measure.
	 */
	private static final int DATA_TABLE_IDX = 0;

	private static final int DISTANCE_PORT_1_IDX = 1;

	private static final int DISTANCE_PORT_2_IDX = 2;

	/**
	 * Set by execute and read by createColumnRearranger; both fields are nulled again in
	 * afterProcessing.
	 */
	private DistanceMeasurePortObject dist1;

	private DistanceMeasurePortObject dist2;

	/**
	 * Constructor for the node model.
	 */
	protected ColumnDistanceNodeModel() {
		// Three inputs and one table output; the table port is the one passed as both streamable
		// input and output index.
		super(new PortType[] { BufferedDataTable.TYPE, DistanceMeasurePortObject.TYPE, DistanceMeasurePortObject.TYPE },
				new PortType[] { BufferedDataTable.TYPE }, DATA_TABLE_IDX, DATA_TABLE_IDX);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// Runs before any input is read, so if it throws, no result table is built.
		AlnodexPluginActivator.checkLicense();
		BufferedDataTable dataTable = (BufferedDataTable) inObjects[DATA_TABLE_IDX];
		DataTableSpec dataTableSpec = dataTable.getSpec();
		// Must be assigned before createColumnRearranger, which dereferences both fields.
		dist1 = (DistanceMeasurePortObject) inObjects[DISTANCE_PORT_1_IDX];
		dist2 = (DistanceMeasurePortObject) inObjects[DISTANCE_PORT_2_IDX];
		ColumnRearranger columnRearranger = createColumnRearranger(dataTableSpec);
		BufferedDataTable resultTable = exec.createColumnRearrangeTable(dataTable, columnRearranger, exec);
		return new PortObject[] { resultTable };
	}

	protected ColumnRearranger createColumnRearranger(final DataTableSpec dataTableSpec)
			throws InvalidSettingsException {
		// Only the first port builds the measure; the second port contributes just its column
		// name, and configure has required both to come from the same factory.
		DistanceMeasure<?> measure = dist1.createDistanceMeasure(dataTableSpec, null);
		String inputCol1 = getFirst(dist1.getSpec().getColumnNames());
		String inputCol2 = getFirst(dist2.getSpec().getColumnNames());
		// These indexes are captured by the cell factory below and reused for every row.
		int inputIdx1 = dataTableSpec.findColumnIndex(inputCol1);
		int inputIdx2 = dataTableSpec.findColumnIndex(inputCol2);
		DataColumnSpec outSpec = createAppendedColumnSpec(dist1.getSpec(), dist2.getSpec());
		CellFactory factory = new SingleCellFactory(true, outSpec) {
			@Override
			public DataCell getCell(final DataRow row) {
				// The row's cells are copied into a new array so one cell can be swapped without
				// touching the input row.
				DataCell[] cellArray = new DataCell[row.getNumCells()];
				for (int i = 0; i < row.getNumCells(); i++) {
					cellArray[i] = row.getCell(i);
				}
				// Example: with first column a = 1.0 and second column b = 4.0, the copy holds a =
				// 4.0, so a measure reading column a compares 1.0 from the real row with 4.0 from
				// the copy.
				cellArray[inputIdx1] = cellArray[inputIdx2];
				DataRow simulatedRow = new DefaultRow(row.getKey(), cellArray);
				double distance;
				try {
					// A measurement failure becomes a missing cell carrying the message, so a
					// single bad row does not stop the whole table.
					distance = measure.computeDistance(row, simulatedRow);
				} catch (DistanceMeasurementException e) {
					return new MissingCell(e.getMessage());
				}
				return new DoubleCell(distance);
			}

			// Called once the factory has processed the table, dropping the port objects that
			// execute stored.
			@Override
			public void afterProcessing() {
				// Release reference to the PortObject every time after use
				dist1 = null;
				dist2 = null;
			}
		};
		// All input columns are kept and the distance column is appended after them.
		ColumnRearranger columnRearranger = new ColumnRearranger(dataTableSpec);
		columnRearranger.append(factory);
		return columnRearranger;
	}

	/**
	 * Returns whichever element the set iterates first and throws on an empty set; configure
	 * ensures each measure set holds exactly one name.
	 */
	private static String getFirst(final Set<String> set) {
		return set.stream().findFirst().orElseThrow(() -> new IllegalArgumentException("Set was empty"));
	}

	private static DataColumnSpec createAppendedColumnSpec(DistanceMeasurePortSpec distSpec1,
			DistanceMeasurePortSpec distSpec2) {
		// Example: columns a and b give the output column name "distance (a, b)".
		String inputCol1 = getFirst(distSpec1.getColumnNames());
		String inputCol2 = getFirst(distSpec2.getColumnNames());
		return new DataColumnSpecCreator("distance (" + inputCol1 + ", " + inputCol2 + ")", DoubleCell.TYPE)
				.createSpec();
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		DataTableSpec inTableSpec = (DataTableSpec) inSpecs[DATA_TABLE_IDX];
		DistanceMeasurePortSpec dist1Spec = (DistanceMeasurePortSpec) inSpecs[DISTANCE_PORT_1_IDX];
		DistanceMeasurePortSpec dist2Spec = (DistanceMeasurePortSpec) inSpecs[DISTANCE_PORT_2_IDX];
		// validate throws an exception if a distance measure does not fit the table
		dist1Spec.validate(inTableSpec);
		dist2Spec.validate(inTableSpec);
		// Identical factory ids are required because the measure built from the first port is
		// applied to both columns.
		if (!dist1Spec.getFactoryId().equals(dist2Spec.getFactoryId())) {
			throw new InvalidSettingsException("Different distance factories: " + dist1Spec.getFactoryId() + " vs. "
					+ dist2Spec.getFactoryId() + ".");
		}
		// Exactly one column per measure makes getFirst unambiguous and defines the pair of
		// columns compared.
		if(dist1Spec.getColumnNames().size() != 1 || dist2Spec.getColumnNames().size() != 1) {
			throw new InvalidSettingsException("This node only works for distance measures with one input column.");
		}
		// Uses the same name rule as createColumnRearranger, so the configured spec matches the
		// executed table.
		DataTableSpec outTableSpec = new DataTableSpecCreator(inTableSpec)
				.addColumns(createAppendedColumnSpec(dist1Spec, dist2Spec)).createSpec();
		return new PortObjectSpec[] { outTableSpec };
	}

	/**
	 * This node keeps no settings, so saving, validating and loading do nothing.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		// empty
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// empty
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// empty
	}

}
