/*
 * Holds the settings of a regex extraction node as plain fields, writes them to and reads them
 * from KNIME node settings under fixed keys, and builds two runtime objects from them.
 * createExtractor turns the pattern and flags into a RegExTractor. createDummyInTable wraps the
 * sample text in a one-row, one-column string table. Load a stored configuration before calling
 * either builder, so that they see its values.
 */
package ws.alnodex.nodes.extraction.regex2;

import de.lanvitro.regextractor.RegExTractor;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.container.DataContainer;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

@SuppressWarnings("WeakerAccess")
class RegexExtractor2NodeSettings {

	/**
	 * Column name of the single column built by createDummyInTable; its value matches KEY_TEXT,
	 * but the two are used independently.
	 */
	static final String DUMMY_INPUT_COLUMN_NAME = "text";

	/**
	 * Persistence keys for each field; renaming one makes earlier saved settings silently fall
	 * back to the defaults in loadSettings.
	 */
	private static final String KEY_INPUT_COLUMN_NAME = "inputColumnName";
	private static final String KEY_DROP_INPUT_COLUMN = "dropInputColumn";
	private static final String KEY_MAPPING = "mapping";
	private static final String KEY_OUTPUT_COLUMN_NAME_OR_PREFIX = "outputColumnNameOrPrefix";
	private static final String KEY_APPEND_INPUT_ID = "appendInputId";
	private static final String KEY_TEXT = "text";
	private static final String KEY_PATTERN = "pattern";
	private static final String KEY_FLAGS = "flags";
	private static final String KEY_DROP_FULL_MATCH_COLUMN = "dropFullMatchColumn";

	private static final String EMPTY = "";

	private static final int FLAGS_DEFAULT = 0;
	/**
	 * Constants are stored by name() and restored with valueOf, so renaming a constant makes old
	 * settings throw IllegalArgumentException on load; the label only affects display.
	 */
	enum Mapping {
		ROWS("Rows"),
		ROWS_OR_MISSING("Rows or Missing"),
		SINGLE_ROW("Single Row"),
		COLUMNS("Columns"),
		JSON("JSON"),
		LIST("List"),
		IS_MATCH("Is Match (Boolean)"),
		MATCH_COUNT("Match Count (Number)");

		private final String label;

		Mapping(String label) {
			this.label = label;
		}

		/**
		 * Returns the human-readable label, e.g. "Is Match (Boolean)" for IS_MATCH, while
		 * persistence uses the constant name.
		 */
		@Override
		public String toString() {
			return label;
		}
	}

	private static final Mapping MAPPING_DEFAULT = Mapping.ROWS;

	private String inputColumnName;
	private boolean dropInputColumn;
	private Mapping mapping = MAPPING_DEFAULT;
	private String outputColumnNameOrPrefix;
	private boolean appendInputId;
	/**
	 * Starts as an empty string, but loadSettings uses null as the default for this key, so after
	 * a load it can be null.
	 */
	private String text = EMPTY;
	private String pattern = EMPTY;
	private int flags = FLAGS_DEFAULT;
	private boolean dropFullMatchColumn;

	public String getInputColumnName() {
		return inputColumnName;
	}

	public void setInputColumnName(String inputColumnName) {
		this.inputColumnName = inputColumnName;
	}

	public boolean isDropInputColumn() {
		return dropInputColumn;
	}

	public void setDropInputColumn(boolean dropInputColumn) {
		this.dropInputColumn = dropInputColumn;
	}

	public Mapping getMapping() {
		return mapping;
	}

	public void setMapping(Mapping mapping) {
		this.mapping = mapping;
	}

	public String getOutputColumnNameOrPrefix() {
		return outputColumnNameOrPrefix;
	}

	public void setOutputColumnNameOrPrefix(String outputColumnNameOrPrefix) {
		this.outputColumnNameOrPrefix = outputColumnNameOrPrefix;
	}

	public boolean isAppendInputId() {
		return appendInputId;
	}

	public void setAppendInputId(boolean appendInputId) {
		this.appendInputId = appendInputId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isDropFullMatchColumn() {
		return dropFullMatchColumn;
	}

	public void setDropFullMatchColumn(boolean dropFullMatchColumn) {
		this.dropFullMatchColumn = dropFullMatchColumn;
	}

	/**
	 * Each read supplies a default, so absent keys never fail; only the mapping lookup can throw.
	 */
	public void loadSettings(final NodeSettingsRO settings) {
		this.inputColumnName = settings.getString(KEY_INPUT_COLUMN_NAME, null);
		this.dropInputColumn = settings.getBoolean(KEY_DROP_INPUT_COLUMN, false);
		// A stored "COLUMNS" yields Mapping.COLUMNS; a stored label such as "Columns" would throw,
		// because valueOf matches constant names only.
		this.mapping = Mapping.valueOf(settings.getString(KEY_MAPPING, MAPPING_DEFAULT.name()));
		this.outputColumnNameOrPrefix = settings.getString(KEY_OUTPUT_COLUMN_NAME_OR_PREFIX, null);
		this.appendInputId = settings.getBoolean(KEY_APPEND_INPUT_ID, false);
		this.text = settings.getString(KEY_TEXT, null);
		this.pattern = settings.getString(KEY_PATTERN, EMPTY);
		this.flags = settings.getInt(KEY_FLAGS, FLAGS_DEFAULT);
		this.dropFullMatchColumn = settings.getBoolean(KEY_DROP_FULL_MATCH_COLUMN, false);
	}

	/**
	 * Writes the same keys that loadSettings reads; mapping must be non-null here because name()
	 * is called on it.
	 */
	public void saveSettings(final NodeSettingsWO settings) {
		settings.addString(KEY_INPUT_COLUMN_NAME, this.inputColumnName);
		settings.addBoolean(KEY_DROP_INPUT_COLUMN, this.dropInputColumn);
		settings.addString(KEY_MAPPING, this.mapping.name());
		settings.addString(KEY_OUTPUT_COLUMN_NAME_OR_PREFIX, this.outputColumnNameOrPrefix);
		settings.addBoolean(KEY_APPEND_INPUT_ID, this.appendInputId);
		settings.addString(KEY_TEXT, this.text);
		settings.addString(KEY_PATTERN, this.pattern);
		settings.addInt(KEY_FLAGS, this.flags);
		settings.addBoolean(KEY_DROP_FULL_MATCH_COLUMN, this.dropFullMatchColumn);
	}

	/**
	 * Builds a new extractor from the current pattern and flags on every call, so later setter
	 * changes apply only to extractors created afterwards.
	 */
	public RegExTractor createExtractor() {
		return new RegExTractor(getPattern(), getFlags());
	}

	/**
	 * Builds a table with one string column named DUMMY_INPUT_COLUMN_NAME and one row with key 0
	 * that holds the current text.
	 */
	public DataTable createDummyInTable() {
		// create input table
		DataTableSpec inSpec = new DataTableSpecCreator().addColumns(
				new DataColumnSpecCreator(DUMMY_INPUT_COLUMN_NAME, StringCell.TYPE).createSpec()
		).createSpec();
		DataContainer container = new DataContainer(inSpec);
		// A null text, which is possible after loadSettings, becomes a missing cell instead of a
		// StringCell.
		DataCell inCell = getText() != null ? new StringCell(getText()) : DataType.getMissingCell();
		container.addRowToTable(new DefaultRow(RowKey.createRowKey(0L), inCell));
		// The container must be closed before getTable returns the finished table.
		container.close();
		return container.getTable();
	}
}
