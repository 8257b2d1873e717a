/*
 * Holds the node's configuration as plain fields, persists them to and from KNIME settings under
 * fixed keys, and builds the two derived objects the model needs: an extractor from the pattern
 * and flags, and a one-row table from the configured text. saveSettings and loadSettings use the
 * same keys, and loadSettings falls back to a default for each absent key.
 */
package ws.alnodex.nodes.extraction.regex;

import de.lanvitro.regextractor.RegExTractor;

import org.knime.core.data.DataCell;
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

/**
 * Entity class for the configuration of the node.
 * 
 */
@Deprecated
class RegexExtractorNodeSettings {
    
    /**
     * Name of the only column of the table createDummyInTable builds; the model reads this column
     * when no input table is connected and removes it from its output.
     */
    static final String DUMMY_INPUT_COLUMN_NAME = "text";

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

    /**
     * Passed unchanged with the pattern to the RegExTractor constructor.
     */
    private static final int FLAGS_DEFAULT = 0;

    /** The ways to map the extraction to the output table. */
    enum Mapping {
        /** One match per row. */
        ROWS("Rows"),
        /** One match per row, or missing if no match. */
        ROWS_OR_MISSING("Rows or Missing"),
        /** First match to single row. */
        SINGLE_ROW("Single Row"),
        /** Multiple match as multiple columns. */
        COLUMNS("Columns"),
        /** All matches as a single JSON. */
        JSON("JSON"),
        /** All matched group values as a list cell. */
        LIST("List");
        
        private final String label;

        Mapping(final String label) {
           this.label = label;
        }

        /**
         * Returns the display label; persistence uses name(), so changing a label leaves saved
         * settings readable while renaming a constant does not.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Serves both as the field's initial value and as the fallback when saved settings lack the
     * mapping key.
     */
    private static final Mapping MAPPING_DEFAULT = Mapping.ROWS;

    /**
     * Null until configured; configure rejects a connected table when this names no column of it.
     */
    private String inputColumnName;

    private boolean dropInputColumn;

    private Mapping mapping = MAPPING_DEFAULT;

    /**
     * May be null, which createSpec treats as empty; for COLUMNS it must contain the match-index
     * placeholder.
     */
    private String outputColumnNameOrPrefix;

    private boolean appendInputId;

    /**
     * Starts empty, but loadSettings defaults it to null, in which case the dummy table holds a
     * missing cell and no extraction takes place.
     */
    private String text = EMPTY;

    private String pattern = EMPTY;

    private int flags = FLAGS_DEFAULT;

    private boolean dropFullMatchColumn;

    public String getInputColumnName() {
        return inputColumnName;
    }

    public void setInputColumnName(final String inputColumnName) {
        this.inputColumnName = inputColumnName;
    }

    public boolean isDropInputColumn() {
        return dropInputColumn;
    }

    public void setDropInputColumn(final boolean dropInputColumn) {
        this.dropInputColumn = dropInputColumn;
    }

    public Mapping getMapping() {
        return mapping;
    }

    public void setMapping(final Mapping mapping) {
        this.mapping = mapping;
    }

    public String getOutputColumnNameOrPrefix() {
        return outputColumnNameOrPrefix;
    }

    public void setOutputColumnNameOrPrefix(final String columnOutputName) {
        this.outputColumnNameOrPrefix = columnOutputName;
    }

    public boolean isAppendInputId() {
        return appendInputId;
    }

    public void setAppendInputId(final boolean appendInputId) {
        this.appendInputId = appendInputId;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(final String pattern) {
        this.pattern = pattern;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public boolean isDropFullMatchColumn() {
        return dropFullMatchColumn;
    }

    public void setDropFullMatchColumn(final boolean dropFullMatchColumn) {
        this.dropFullMatchColumn = dropFullMatchColumn;
    }

    /**
     * Each key has a default, so settings saved without a key still load; the stored mapping
     * string must be a Mapping constant name or valueOf throws IllegalArgumentException. Every
     * field is overwritten on each call.
     */
    public void loadSettings(final NodeSettingsRO settings) {
        inputColumnName = settings.getString(KEY_INPUT_COLUMN_NAME, null);
        dropInputColumn = settings.getBoolean(KEY_DROP_INPUT_COLUMN, false);
        mapping = Mapping.valueOf(settings.getString(KEY_MAPPING, MAPPING_DEFAULT.name()));
        outputColumnNameOrPrefix = settings.getString(KEY_OUTPUT_COLUMN_NAME_OR_PREFIX, null);
        appendInputId = settings.getBoolean(KEY_APPEND_INPUT_ID, false);
        text = settings.getString(KEY_TEXT, null);
        pattern = settings.getString(KEY_PATTERN, EMPTY);
        flags = settings.getInt(KEY_FLAGS, FLAGS_DEFAULT);
        dropFullMatchColumn = settings.getBoolean(KEY_DROP_FULL_MATCH_COLUMN, false);
    }

    /**
     * Writes every field, null strings included, under the same keys loadSettings reads; the
     * mapping is stored by constant name, not by label.
     */
    public void saveSettings(final NodeSettingsWO settings) {
        settings.addString(KEY_INPUT_COLUMN_NAME, inputColumnName);
        settings.addBoolean(KEY_DROP_INPUT_COLUMN, dropInputColumn);
        settings.addString(KEY_MAPPING, mapping.name());
        settings.addString(KEY_OUTPUT_COLUMN_NAME_OR_PREFIX, outputColumnNameOrPrefix);
        settings.addBoolean(KEY_APPEND_INPUT_ID, appendInputId);
        settings.addString(KEY_TEXT, text);
        settings.addString(KEY_PATTERN, pattern);
        settings.addInt(KEY_FLAGS, flags);
        settings.addBoolean(KEY_DROP_FULL_MATCH_COLUMN, dropFullMatchColumn);
    }

    /**
     * Convenience method for creating a ready-to-use {@link RegExTractor}.
     * @return A configured {@link RegExTractor}.
     */
    public RegExTractor createExtractor() {
        // Each call builds a new extractor, so configure, createSpec and execute each work from
        // the pattern and flags current at that moment.
        return new RegExTractor(getPattern(), getFlags());
    }

    /**
     * Convenience method for creating a dummy table if no table is connected.
     * The dummy table only has a single column :).
     * @return A table with one row holding the configured text, or a missing cell if there is none.
     */
    public DataTable createDummyInTable() {
        final DataTableSpec spec = new DataTableSpecCreator()
                .addColumns(new DataColumnSpecCreator(DUMMY_INPUT_COLUMN_NAME, StringCell.TYPE).createSpec())
                .createSpec();
        // A null text gives a missing cell, which execute skips when matching, so each mapping
        // then produces its empty output.
        DataCell cell = getText() != null ? new StringCell(getText()) : DataType.getMissingCell();
        final DataContainer container = new DataContainer(spec);
        // The single row gets key createRowKey(0); mappings that keep input keys pass this key on
        // to their output row.
        container.addRowToTable(new DefaultRow(RowKey.createRowKey(0l), cell));
        // The container must be closed before getTable returns the table.
        container.close();
        return container.getTable();
    }
}
