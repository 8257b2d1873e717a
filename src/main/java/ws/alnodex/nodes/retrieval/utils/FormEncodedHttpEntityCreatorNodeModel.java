/*
 * Appends a binary "Entity" column that holds a form-encoded HTTP entity built from the selected
 * string columns, with the column names as keys. The column filter is created lazily: configure()
 * loads defaults if no saved selection exists, and loadValidatedSettingsFrom() creates it when a
 * saved selection is present. execute() sets up the binary cell factory before handing the table
 * to the superclass, which runs the cell factory from createColumnRearranger() on each row.
 */
package ws.alnodex.nodes.retrieval.utils;

import java.io.IOException;
import java.util.Arrays;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectCellFactory;
import org.knime.core.data.blob.BinaryObjectDataCell;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelColumnFilter2;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;
import org.knime.core.node.util.filter.NameFilterConfiguration;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.RejectInputFilter;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.FormEncodedHttpEntity;
import ws.alnodex.retrieval.HttpEntity;

/**
 * <p>Node Model for creating form-encoded {@link HttpEntity}s from input columns.</p>
 */
public class FormEncodedHttpEntityCreatorNodeModel extends SimpleStreamableFunctionNodeModel {

	private static final NodeLogger logger = NodeLogger.getLogger(FormEncodedHttpEntityCreatorNodeModel.class);
	/**
	 * Settings key for the column filter, shared with the dialog.
	 */
	static final String CFGKEY_COLUMN_SELECTION = "inputColumns";
	/**
	 * Null until configure() or a settings load that contains the key.
	 */
	private SettingsModelColumnFilter2 settingColumns;
	/**
	 * Set at the start of execute() and cleared in reset(), so it belongs to a single execution.
	 */
	private BinaryObjectCellFactory binaryFactory;

	@Override
	protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
		AlnodexPluginActivator.checkLicense();
		// Bound to this execution context, so the blob cells are created in it.
		binaryFactory = new BinaryObjectCellFactory(exec);
		return super.execute(inData, exec);
	}

	@Override
	protected ColumnRearranger createColumnRearranger(final DataTableSpec inSpec) throws InvalidSettingsException {
		NameFilterConfiguration.FilterResult filterResult = settingColumns.applyTo(inSpec);
		final String[] includedColumns = filterResult.getIncludes();
		logger.debug("Included headers: " + Arrays.toString(includedColumns));
		// Execution still continues; each row then gets an entity with no data.
		if (includedColumns.length == 0) {
			setWarningMessage("No columns were selected; creating empty entities.");
		}

		// Resolved once per spec, in step with includedColumns, so position i of both arrays
		// refers to the same column.
		final int[] includedColumnIndexes = AlnodexKnimeHelper.findColumnIndices(inSpec, includedColumns);

		DataColumnSpec colSpec = createAppendedColumnSpec();
		CellFactory cellFactory = new SingleCellFactory(colSpec) {

			@Override
			public DataCell getCell(final DataRow row) {

				// A new builder for each row keeps values from mixing across rows.
				FormEncodedHttpEntity.Builder entityBuilder = new FormEncodedHttpEntity.Builder();

				for (int i = 0; i < includedColumns.length; i++) {
					int colIdx = includedColumnIndexes[i];
					DataCell cell = row.getCell(colIdx);
					if (cell.isMissing()) {
						// missing values are skipped
						continue;
					}
					// For example, included columns "user" and "q" holding "a" and "b" add the
					// pairs (user, a) and (q, b), in include order.
					String key = includedColumns[i];
					// The cast holds because the filter admits only StringValue columns.
					String value = ((StringValue) cell).getStringValue();
					entityBuilder.addData(key, value);
				}

				HttpEntity entity = entityBuilder.create();

				try {
					return binaryFactory.create(entity.getInputStream());
				} catch (IOException e) {
					// getCell cannot throw checked exceptions, so the IOException is wrapped and
					// ends the execution.
					throw new IllegalStateException("Exception while trying to create binary cell", e);
				}
			}

		};
		// All input columns are kept and the entity column is appended after them.
		ColumnRearranger rearranger = new ColumnRearranger(inSpec);
		rearranger.append(cellFactory);
		return rearranger;
	}

	private static DataColumnSpec createAppendedColumnSpec() {
		return new DataColumnSpecCreator("Entity", BinaryObjectDataCell.TYPE).createSpec();
	}

	@Override
	protected void reset() {
		// Dropping the factory makes the next execute() create one for its own context.
		binaryFactory = null;
	}

	@Override
	protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
		DataTableSpec inSpec = inSpecs[0];

		// Without a filter at this point, createColumnRearranger() would fail inside
		// super.configure().
		if (settingColumns == null) {
			// if our settings have not be loaded before configure() is called use
			// defaults
			settingColumns = FormEncodedHttpEntityCreatorNodeDialog.createSettingsModelColumnSelection();
			settingColumns.loadDefaults(inSpec, RejectInputFilter.INSTANCE, true);
		}

		// super.configure() calls createColumnRearranger() to get the output spec, which requires
		// settingColumns to be set.
		return super.configure(inSpecs);
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		// If no filter exists yet, nothing is written and the saved settings lack the key; loading
		// such settings keeps the defaults path in configure().
		if (settingColumns != null) {
			settingColumns.saveSettingsTo(settings);
		}
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// Settings saved before the first configure() hold no selection; configure() uses defaults.
		if (settings.containsKey(CFGKEY_COLUMN_SELECTION)) {
			// When saved settings contain the key, the model is created here so that they can be
			// loaded.
			if (settingColumns == null) {
				// create the settings model before loading into it
				settingColumns = FormEncodedHttpEntityCreatorNodeDialog.createSettingsModelColumnSelection();
			}
			settingColumns.loadSettingsFrom(settings);
		}
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// A temporary model is used when none exists, so validation never creates node state.
		SettingsModelColumnFilter2 filter = settingColumns == null ? FormEncodedHttpEntityCreatorNodeDialog
				.createSettingsModelColumnSelection() : settingColumns;
		// Settings without the key are accepted, because configure() supplies the defaults.
		if (settings.containsKey(CFGKEY_COLUMN_SELECTION)) {
			filter.validateSettings(settings);
		}
	}
}
