/*
 * Dialog with one column chooser for the second input column, filtered so that only columns other
 * than the measure's own column and of the same data type can be picked. Before showing, it
 * validates the measure spec against the table and requires a single-column measure, refusing to
 * open otherwise.
 */
package ws.alnodex.nodes.helper.dist2;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.DataValue;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.util.ColumnFilter;
import org.knime.distance.DistanceMeasurePortSpec;
import org.knime.distance.DistanceMeasureValidationException;

/**
 * The Dialog to show settings for the ColumnDistance 2 node.
 * 
 */
class ColumnDistance2NodeDialog extends DefaultNodeSettingsPane {

	/**
	 * A separate settings instance from the model's; its string model backs the column chooser and
	 * is filled when the dialog loads settings.
	 */
	private final ColumnDistance2Settings nodeSettings = new ColumnDistance2Settings();

	private final DialogComponentColumnNameSelection columnSelection;

	ColumnDistance2NodeDialog() {
		// Starts out accepting any data value; the real filter is installed in
		// loadAdditionalSettingsFrom once the input specs are known.
		columnSelection = new DialogComponentColumnNameSelection(nodeSettings.secondInputColumn,
				"Second input column", ColumnDistance2NodeModel.DATA_TABLE_IDX, DataValue.class);
		addDialogComponent(columnSelection);
	}

	@Override
	public void loadAdditionalSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		DataTableSpec tableSpec = (DataTableSpec) specs[ColumnDistance2NodeModel.DATA_TABLE_IDX];
		DistanceMeasurePortSpec distancePortSpec = (DistanceMeasurePortSpec) specs[ColumnDistance2NodeModel.DISTANCE_PORT_IDX];
		
		// validation
		try {
			// A measure that does not fit the table turns into NotConfigurableException, so the
			// dialog cannot be opened.
			distancePortSpec.validate(tableSpec);
		} catch (DistanceMeasureValidationException e) {
			throw new NotConfigurableException(e.getMessage());
		}
		if(distancePortSpec.getColumnNames().size() != 1) {
			throw new NotConfigurableException("This node only works for distance measures with one input column.");
		}
		
		String columnName = ColumnDistance2NodeModel.getFirst(distancePortSpec.getColumnNames());
		DataColumnSpec columnSpec = tableSpec.getColumnSpec(columnName);
		// The filter is rebuilt on each load because the measure's column and its type may change
		// between openings.
		columnSelection.setColumnFilter(new ColumnFilter() {

			@Override
			public boolean includeColumn(DataColumnSpec colSpec) {
				// The measure's own column is excluded, since comparing a column with itself is
				// rejected by the model.
				if (colSpec.getName().equals(columnName)) {
					return false;
				}
				DataType dataType = colSpec.getType();
				// Only an exact type match is accepted; for a double measure column, an int column
				// is left out.
				return dataType.equals(columnSpec.getType());
			}

			@Override
			public String allFilteredMsg() {
				return "No suitable columns found";
			}

		});

		// Runs after the filter is set so the chooser is filled against the new filter.
		super.loadAdditionalSettingsFrom(settings, specs);
	}

}
