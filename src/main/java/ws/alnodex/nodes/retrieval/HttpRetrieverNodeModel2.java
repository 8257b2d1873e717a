/*
 * Runs an HTTP retrieval for each row of a URL table. It returns that table with result columns
 * appended, plus a table of cookies. execute fills one cookie store from the optional cookie input
 * and hands it to the cell factory that builds the result columns. Only after those columns are
 * computed does it turn the store into the second output. configure must yield the same column
 * layout as execute: the URL table's columns followed by the factory's columns, and four string
 * columns for cookies. All options live in one settings object, which dialog settings are
 * validated against, saved to and loaded from.
 */
package ws.alnodex.nodes.retrieval;

import java.io.File;
import java.io.IOException;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.DefaultRow;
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
import org.knime.core.node.port.PortType;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.Cookie;
import ws.alnodex.retrieval.CookieStore;
import ws.alnodex.retrieval.ImmutableCookie;

public class HttpRetrieverNodeModel2 extends NodeModel {

	private static final NodeLogger logger = NodeLogger.getLogger(HttpRetrieverNodeModel2.class);

	/**
	 * Port indices. The URL table is required, but the constructor declares the cookie port
	 * optional, so its table and spec arrive as null when nothing is connected.
	 */
	static final int URL_INPUT_TABLE = 0;
	private static final int COOKIE_INPUT_TABLE = 1;

	/**
	 * These column names are shared by the input check in configure, the lookup in readCookieStore
	 * and the cookie output spec.
	 */
	private static final String COOKIE_COLUMN_VALUE = "Value";
	private static final String COOKIE_COLUMN_NAME = "Name";
	private static final String COOKIE_COLUMN_PATH = "Path";
	private static final String COOKIE_COLUMN_DOMAIN = "Domain";

	private final HttpRetrieverNodeSettings httpRetrieverSettings = new HttpRetrieverNodeSettings();

	protected HttpRetrieverNodeModel2() {
		super(new PortType[] {BufferedDataTable.TYPE, BufferedDataTable.TYPE_OPTIONAL},
				new PortType[] {BufferedDataTable.TYPE, BufferedDataTable.TYPE});
	}

	@Override
	protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
		// The license check runs before any table is read.
		AlnodexPluginActivator.checkLicense();

		// handle data tables
		BufferedDataTable urlsTable = inData[URL_INPUT_TABLE];
		BufferedDataTable cookiesTable = inData[COOKIE_INPUT_TABLE];
		// A new store is made on each run, so cookies from an earlier execution never carry over
		// and reset has nothing to clear.
		CookieStore cookieStore = new ThreadSafeCookieStore();
		if (cookiesTable != null) {
			cookieStore = readCookieStore(cookiesTable, cookieStore);
		}
		ColumnRearranger rearranger = createColumnRearranger(urlsTable.getDataTableSpec(), cookieStore);
		// The rearranged table is fully built here, so the cookie table made afterwards holds the
		// store's state after every URL row was processed.
		BufferedDataTable resultTable = exec.createColumnRearrangeTable(urlsTable, rearranger, exec);
		BufferedDataTable cookieTable = createCookiesTable(exec, cookieStore);
		return new BufferedDataTable[] {resultTable, cookieTable};
	}

	/**
	 * Adds one cookie per usable row to the given store and returns that same store. Column
	 * indices are looked up by name, and configure has already required all four columns to exist.
	 * A row with a missing domain, name or value is logged and skipped; path is not part of that
	 * check.
	 */
	private CookieStore readCookieStore(BufferedDataTable cookiesTable, CookieStore cookieStore) {
		DataTableSpec spec = cookiesTable.getDataTableSpec();
		int domainIdx = spec.findColumnIndex(COOKIE_COLUMN_DOMAIN);
		int pathIdx = spec.findColumnIndex(COOKIE_COLUMN_PATH);
		int nameIdx = spec.findColumnIndex(COOKIE_COLUMN_NAME);
		int valueIdx = spec.findColumnIndex(COOKIE_COLUMN_VALUE);
		for (DataRow row : cookiesTable) {
			DataCell domainCell = row.getCell(domainIdx);
			DataCell pathCell = row.getCell(pathIdx);
			DataCell nameCell = row.getCell(nameIdx);
			DataCell valueCell = row.getCell(valueIdx);
			if (AlnodexKnimeHelper.anyMissing(domainCell, nameCell, valueCell)) {
				logger.warn("Row " + row.getKey() + " in cookies table was missing necessary values " + "(domain, name, or value).");
				continue;
			}
			String domain = AlnodexKnimeHelper.getString(domainCell);
			String path = AlnodexKnimeHelper.getString(pathCell);
			String name = AlnodexKnimeHelper.getString(nameCell);
			String value = AlnodexKnimeHelper.getString(valueCell);
			cookieStore.addCookie(new ImmutableCookie(name, value, domain, path));
		}
		logger.debug("Read " + cookieStore.getCookies().size() + " cookies.");
		return cookieStore;
	}

	private ColumnRearranger createColumnRearranger(DataTableSpec dataTableSpec, CookieStore cookieStore) {
		ColumnRearranger rearranger = new ColumnRearranger(dataTableSpec);
		// The anonymous subclass forwards the factory's warning to this node's warning message.
		rearranger.append(new HttpRetrieverCellFactory(dataTableSpec, cookieStore, httpRetrieverSettings) {

			@Override
			public void setWarningMessageAfterProcessing(String message) {
				HttpRetrieverNodeModel2.this.setWarningMessage(message);
			}
		});
		return rearranger;
	}

	/**
	 * Writes one row per cookie with cells in the order Domain, Path, Name, Value, which must
	 * match createCookiesTableSpec. Row keys come from a counter starting at 0. The store returns
	 * a HashSet copy, so row order is unspecified. Cancellation is checked after each row, and the
	 * container is closed before its table is read.
	 */
	private BufferedDataTable createCookiesTable(ExecutionContext exec, CookieStore cookieStore) throws CanceledExecutionException {
		DataTableSpec outputSpec = createCookiesTableSpec();
		BufferedDataContainer container = exec.createDataContainer(outputSpec);
		exec.setProgress("Creating cookies table");
		long rowIdx = 0;
		for (Cookie cookie : cookieStore.getCookies()) {
			RowKey key = RowKey.createRowKey(rowIdx++);
			DataCell[] cells = new DataCell[4];
			cells[0] = new StringCell(cookie.getDomain());
			cells[1] = new StringCell(cookie.getPath());
			cells[2] = new StringCell(cookie.getName());
			cells[3] = new StringCell(cookie.getValue());
			container.addRowToTable(new DefaultRow(key, cells));
			exec.checkCanceled();
		}
		container.close();
		return container.getTable();
	}

	private DataTableSpec createCookiesTableSpec() {
		DataColumnSpec[] colSpecs = new DataColumnSpec[4];
		colSpecs[0] = new DataColumnSpecCreator(COOKIE_COLUMN_DOMAIN, StringCell.TYPE).createSpec();
		colSpecs[1] = new DataColumnSpecCreator(COOKIE_COLUMN_PATH, StringCell.TYPE).createSpec();
		colSpecs[2] = new DataColumnSpecCreator(COOKIE_COLUMN_NAME, StringCell.TYPE).createSpec();
		colSpecs[3] = new DataColumnSpecCreator(COOKIE_COLUMN_VALUE, StringCell.TYPE).createSpec();
		return new DataTableSpec(colSpecs);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	@Override
	protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
		DataTableSpec urlInSpec = inSpecs[URL_INPUT_TABLE];
		DataTableSpec cookieInSpec = inSpecs[COOKIE_INPUT_TABLE];
		// Looks for the configured URL column of string type. When none matches, a string column
		// is guessed, a warning names it, and the name is written back to the settings so
		// execution later uses the same column.
		DataColumnSpec urlColSpec = AlnodexKnimeHelper.getColumn(urlInSpec,
				httpRetrieverSettings.urlColumnName.getStringValue(), StringValue.class);
		if (urlColSpec == null) {
			urlColSpec = AlnodexKnimeHelper.guessColumn(urlInSpec, StringValue.class);
			String columnName = urlColSpec.getName();
			setWarningMessage("Guessing input column: " + columnName);
			httpRetrieverSettings.urlColumnName.setStringValue(columnName);
		}
		// With no cookie table connected the spec is null and no columns are checked.
		if (cookieInSpec != null) {
			AlnodexKnimeHelper.checkHasColumn(cookieInSpec, COOKIE_COLUMN_DOMAIN, StringValue.class);
			AlnodexKnimeHelper.checkHasColumn(cookieInSpec, COOKIE_COLUMN_PATH, StringValue.class);
			AlnodexKnimeHelper.checkHasColumn(cookieInSpec, COOKIE_COLUMN_NAME, StringValue.class);
			AlnodexKnimeHelper.checkHasColumn(cookieInSpec, COOKIE_COLUMN_VALUE, StringValue.class);
		}

		// Sets up the header column filter from the URL spec, on the first configure only.
		httpRetrieverSettings.configHeaderFilter(urlInSpec);

		DataTableSpec cookieOutSpec = createCookiesTableSpec();
		// Must mirror execute's rearranger: the status code column is part of the factory spec
		// only when addStatusCode is on.
		DataTableSpec resultOutSpec = new DataTableSpecCreator(urlInSpec).addColumns(
				HttpRetrieverCellFactory.createSpec(httpRetrieverSettings.addStatusCode.getBooleanValue())).createSpec();
		return new DataTableSpec[] {resultOutSpec, cookieOutSpec};
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		httpRetrieverSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		httpRetrieverSettings.loadValidatedSettingsFrom(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		httpRetrieverSettings.validateSettings(settings);
	}

	@Override
	protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}
}
