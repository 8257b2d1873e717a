package ws.alnodex.nodes.helper;

import java.util.Date;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.DataValue;
import org.knime.core.data.StringValue;
import org.knime.core.data.date.DateAndTimeCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.defaultnodesettings.SettingsModel;

/**
 * Static helpers for the plug-in's nodes: finding and checking columns, creating cells, and loading
 * settings that older versions of a node did not save.
 */
public final class AlnodexKnimeHelper {

    private AlnodexKnimeHelper() {
        // utility class
    }

    /**
     * @param spec The table spec.
     * @param columnName The column's name, may be <code>null</code>.
     * @param valueClasses The value types, of which the column must be compatible with one.
     * @return The column, or <code>null</code> when it is absent or of none of the types.
     */
    @SafeVarargs
    public static DataColumnSpec getColumn(DataTableSpec spec, String columnName,
            Class<? extends DataValue>... valueClasses) {
        if (columnName == null) {
            return null;
        }
        DataColumnSpec columnSpec = spec.getColumnSpec(columnName);
        return columnSpec != null && isCompatible(columnSpec.getType(), valueClasses) ? columnSpec : null;
    }

    /**
     * @param spec The table spec.
     * @param valueClasses The value types, of which the column must be compatible with one.
     * @return The first column compatible with one of the types.
     * @throws InvalidSettingsException When no column is compatible.
     */
    @SafeVarargs
    public static DataColumnSpec guessColumn(DataTableSpec spec, Class<? extends DataValue>... valueClasses)
            throws InvalidSettingsException {
        return guessColumn(spec, 0, valueClasses);
    }

    /**
     * @param spec The table spec.
     * @param startIndex The index of the first column to consider.
     * @param valueClasses The value types, of which the column must be compatible with one.
     * @return The first column from the start index on that is compatible with one of the types.
     * @throws InvalidSettingsException When no such column exists.
     */
    @SafeVarargs
    public static DataColumnSpec guessColumn(DataTableSpec spec, int startIndex,
            Class<? extends DataValue>... valueClasses) throws InvalidSettingsException {
        for (int i = Math.max(0, startIndex); i < spec.getNumColumns(); i++) {
            DataColumnSpec columnSpec = spec.getColumnSpec(i);
            if (isCompatible(columnSpec.getType(), valueClasses)) {
                return columnSpec;
            }
        }
        throw new InvalidSettingsException("No column of type " + typeNames(valueClasses) + " in the input.");
    }

    /**
     * @param spec The table spec.
     * @param columnName The column's name.
     * @param valueClasses The value types, of which the column must be compatible with one.
     * @throws InvalidSettingsException When the column is absent or of none of the types.
     */
    @SafeVarargs
    public static void checkHasColumn(DataTableSpec spec, String columnName,
            Class<? extends DataValue>... valueClasses) throws InvalidSettingsException {
        DataColumnSpec columnSpec = columnName != null ? spec.getColumnSpec(columnName) : null;
        if (columnSpec == null) {
            throw new InvalidSettingsException("The input has no column \"" + columnName + "\".");
        }
        if (!isCompatible(columnSpec.getType(), valueClasses)) {
            throw new InvalidSettingsException(
                    "The column \"" + columnName + "\" is not of type " + typeNames(valueClasses) + ".");
        }
    }

    /**
     * @param spec The table spec.
     * @param columnNames The columns' names.
     * @return The index of each column, -1 for one that is absent.
     */
    public static int[] findColumnIndices(DataTableSpec spec, String[] columnNames) {
        int[] indices = new int[columnNames.length];
        for (int i = 0; i < columnNames.length; i++) {
            indices[i] = spec.findColumnIndex(columnNames[i]);
        }
        return indices;
    }

    /**
     * Validates a settings model when its key is present; a setting that an older version did not
     * save is accepted, and its default is kept on loading.
     *
     * @param settings The settings.
     * @param model The settings model.
     * @throws InvalidSettingsException When the key is present but its value is invalid.
     */
    public static void tryValidateSettings(NodeSettingsRO settings, SettingsModel model)
            throws InvalidSettingsException {
        if (containsModel(settings, model)) {
            model.validateSettings(settings);
        }
    }

    /**
     * Loads a settings model when its key is present, and keeps its current value otherwise.
     *
     * @param settings The settings.
     * @param model The settings model.
     * @throws InvalidSettingsException When the key is present but its value is invalid.
     */
    public static void tryLoadValidatedSettings(NodeSettingsRO settings, SettingsModel model)
            throws InvalidSettingsException {
        if (containsModel(settings, model)) {
            model.loadSettingsFrom(settings);
        }
    }

    /**
     * @param value The string, may be <code>null</code>.
     * @return A string cell, or a missing cell for <code>null</code>.
     */
    public static DataCell createStringCell(String value) {
        return value != null ? new StringCell(value) : DataType.getMissingCell();
    }

    /**
     * @param value The number, may be <code>null</code>.
     * @return An integer cell, or a missing cell for <code>null</code>.
     */
    public static DataCell createIntCell(Integer value) {
        return value != null ? new IntCell(value) : DataType.getMissingCell();
    }

    /**
     * @param value The number, may be <code>null</code>.
     * @return A long cell, or a missing cell for <code>null</code>.
     */
    public static DataCell createLongCell(Long value) {
        return value != null ? new LongCell(value) : DataType.getMissingCell();
    }

    /**
     * @param date The date, may be <code>null</code>.
     * @return A date and time cell with date, time and milliseconds, or a missing cell for
     *         <code>null</code>.
     */
    public static DataCell createDateAndTime(Date date) {
        return date != null ? new DateAndTimeCell(date.getTime(), true, true, true) : DataType.getMissingCell();
    }

    /**
     * @param date The date, may be <code>null</code>.
     * @return A date and time cell, or a missing cell for <code>null</code>.
     */
    public static DataCell getDateAndTimeCell(Date date) {
        return createDateAndTime(date);
    }

    /**
     * @param cell The cell.
     * @return The cell's string value, its string form when it is not a string, or
     *         <code>null</code> when it is missing.
     */
    public static String getString(DataCell cell) {
        if (cell == null || cell.isMissing()) {
            return null;
        }
        return cell instanceof StringValue stringValue ? stringValue.getStringValue() : cell.toString();
    }

    /**
     * @param cells The cells.
     * @return <code>true</code> when any cell is missing.
     */
    public static boolean anyMissing(DataCell... cells) {
        for (DataCell cell : cells) {
            if (cell.isMissing()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the settings hold every key that the model saves. */
    private static boolean containsModel(NodeSettingsRO settings, SettingsModel model) {
        NodeSettings probe = new NodeSettings("probe");
        model.saveSettingsTo(probe);
        for (String key : probe) {
            if (!settings.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCompatible(DataType type, Class<? extends DataValue>[] valueClasses) {
        for (Class<? extends DataValue> valueClass : valueClasses) {
            if (type.isCompatible(valueClass)) {
                return true;
            }
        }
        return false;
    }

    private static String typeNames(Class<? extends DataValue>[] valueClasses) {
        StringBuilder names = new StringBuilder();
        for (Class<? extends DataValue> valueClass : valueClasses) {
            names.append(names.length() > 0 ? " or " : "").append(valueClass.getSimpleName());
        }
        return names.toString();
    }

}
