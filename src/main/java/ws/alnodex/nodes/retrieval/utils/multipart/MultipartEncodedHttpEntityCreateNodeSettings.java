/*
 * Holds the configuration of the multipart entity node: an ordered list of parts, each naming an
 * input column, a content type, a part name and an optional file name, plus the name of the
 * appended entity column. Parts are persisted as four parallel string arrays, where index i of
 * every array belongs to part i, and loadSettings rebuilds the entries from them. validateSettings
 * checks a settings object through a throwaway instance, while loadValidatedSettingsFrom fills
 * this one. Readers walk the parts through the read-only iterator.
 */
package ws.alnodex.nodes.retrieval.utils.multipart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

import ws.alnodex.nodes.NodeSettings;

/**
 * Settings for {@link MultipartEncodedHttpEntityCreatorNodeModel}.
 */
class MultipartEncodedHttpEntityCreateNodeSettings
        implements Iterable<MultipartEncodedHttpEntityCreateNodeSettings.SettingsEntry>, NodeSettings {

    private static final String KEY_FILE_NAMES = "fileNames";

    private static final String KEY_NAMES = "names";

    private static final String KEY_ENTITY_CONTENT_TYPES = "entityContentTypes";

    private static final String KEY_ENTITY_INPUT_COLUMNS = "entityInputColumns";

    private static final String KEY_ENTITY_OUTPUT_COLUMN_NAME = "entityOutputColumnName";

    private static final String DEFAULT_ENTITY_OUT_COL_NAME = "Entity";

    private static final String TEMPLATE_CONTENT_TYPE_OUT_COL_NAME = "%s (Content Type)";

    /**
     * Starts empty, so a freshly built instance iterates over no parts and saves four zero-length
     * arrays.
     */
    private List<SettingsEntry> settingEntries = Collections.emptyList();

    private String entityOutColName = DEFAULT_ENTITY_OUT_COL_NAME;

    public MultipartEncodedHttpEntityCreateNodeSettings() {
        // default used by model
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list are seen by
     * this instance.
     */
    public MultipartEncodedHttpEntityCreateNodeSettings(List<SettingsEntry> settingEntries, String entityOutColumnName) {
        this.settingEntries = settingEntries;
        this.entityOutColName = entityOutColumnName;
    }

    @Override
    public void saveSettingsTo(NodeSettingsWO settings) {
        // One slot per part; the four arrays share indices so that loadSettings can zip them back
        // together.
        String[] entityInputColumns = new String[settingEntries.size()];
        String[] entityContentTypes = new String[settingEntries.size()];
        String[] names = new String[settingEntries.size()];
        String[] fileNames = new String[settingEntries.size()];

        for (int i = 0; i < settingEntries.size(); i++) {
            SettingsEntry settingsEntry = settingEntries.get(i);
            entityInputColumns[i] = settingsEntry.entityInputColumn;
            entityContentTypes[i] = settingsEntry.entityContentType;
            names[i] = settingsEntry.name;
            // An empty file name is stored as null, so "" and null persist alike and both read
            // back as null.
            fileNames[i] = stringOrNull(settingsEntry.fileName);
        }

        settings.addStringArray(KEY_ENTITY_INPUT_COLUMNS, entityInputColumns);
        settings.addStringArray(KEY_ENTITY_CONTENT_TYPES, entityContentTypes);
        settings.addStringArray(KEY_NAMES, names);
        settings.addStringArray(KEY_FILE_NAMES, fileNames);
        settings.addString(KEY_ENTITY_OUTPUT_COLUMN_NAME, entityOutColName);
    }

    @Override
    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads into a separate instance so that checking rejected settings never alters the
        // entries this instance already holds.
        MultipartEncodedHttpEntityCreateNodeSettings temp = new MultipartEncodedHttpEntityCreateNodeSettings();
        temp.loadSettings(settings);
        temp.validateSettings();
    }

    private void validateSettings() throws InvalidSettingsException {
        for (SettingsEntry entry : this) {
            entry.validate();
        }

        // Parts are checked first, so a missing part field is reported before a missing output
        // column name.
        if (nullOrEmpty(entityOutColName)) {
            throw new InvalidSettingsException("Name for entity column is missing");
        }
    }

    @Override
    public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        loadSettings(settings);
    }

    private void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Entries are rebuilt from scratch. The four arrays are read without defaults, so a
        // missing key throws InvalidSettingsException, unlike the output column name below.
        settingEntries = new ArrayList<>();

        // load arrays
        String[] entityInputColumns = settings.getStringArray(KEY_ENTITY_INPUT_COLUMNS);
        String[] entityContentTypes = settings.getStringArray(KEY_ENTITY_CONTENT_TYPES);
        String[] names = settings.getStringArray(KEY_NAMES);
        String[] fileNames = settings.getStringArray(KEY_FILE_NAMES);

        // The input column array sets the part count, so the other three arrays must be at least
        // as long or indexing fails. For example, columns {"a","b"} with types
        // {"text/plain","image/png"} give two entries in that order.
        for (int i = 0; i < entityInputColumns.length; i++) {
            String fileName = stringOrNull(fileNames[i]);
            settingEntries.add(new SettingsEntry(entityInputColumns[i], entityContentTypes[i], names[i], fileName));
        }

        // Falls back to "Entity" when the key is absent.
        entityOutColName = settings.getString(KEY_ENTITY_OUTPUT_COLUMN_NAME, DEFAULT_ENTITY_OUT_COL_NAME);
    }

    @Override
    public Iterator<SettingsEntry> iterator() {
        // Wrapped read-only so callers cannot add or remove parts through the iterator.
        return Collections.unmodifiableList(settingEntries).iterator();
    }

    public String getEntityOutColName() {
        return entityOutColName;
    }

    /**
     * Derived from the entity column name: "Entity" gives "Entity (Content Type)". The model uses
     * it both as the second appended column and as the flow variable name.
     */
    public String getContentTypeOutColName() {
        return String.format(TEMPLATE_CONTENT_TYPE_OUT_COL_NAME, entityOutColName);
    }

    /**
     * Normalizes "" to null; it is used both when saving and when loading file names.
     */
    private static String stringOrNull(String value) {
        return nullOrEmpty(value) ? null : value;
    }

    private static boolean nullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * One multipart part, immutable once built.
     */
    public static final class SettingsEntry {
        public final String entityInputColumn;
        public final String entityContentType;
        public final String name;
        public final String fileName;

        public SettingsEntry(String entityInputColumn, String entityContentType, String name, String fileName) {
            super();
            this.entityInputColumn = entityInputColumn;
            this.entityContentType = entityContentType;
            this.name = name;
            this.fileName = fileName;
        }

        /**
         * The file name is optional and never checked. The other three fields must be non-null and
         * non-empty, and they are tested in field order, so the first gap found is the one
         * reported.
         */
        private void validate() throws InvalidSettingsException {
            if (nullOrEmpty(entityInputColumn)) {
                throw new InvalidSettingsException("Input column is missing");
            }

            if (nullOrEmpty(entityContentType)) {
                throw new InvalidSettingsException("Content type is missing");
            }

            if (nullOrEmpty(name)) {
                throw new InvalidSettingsException("Name is missing");
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("SettingsEntry [entityInputColumn=");
            builder.append(entityInputColumn);
            builder.append(", entityContentType=");
            builder.append(entityContentType);
            builder.append(", name=");
            builder.append(name);
            builder.append(", fileName=");
            builder.append(fileName);
            builder.append("]");
            return builder.toString();
        }
    }
}
