/* Part of the host example, which does KNIME's part here: reads input tables from CSV and prints output tables as CSV. */
package hostexample;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.image.png.PNGImageCell;
import org.knime.core.data.image.png.PNGImageContent;
import org.knime.core.data.xml.XMLCell;
import org.knime.core.data.xml.XMLCellFactory;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;

/**
 * Tables as CSV. The header names each column, with an optional type after a colon:
 * <code>String</code> (the default), <code>Integer</code>, <code>Long</code>, <code>Double</code>,
 * <code>Boolean</code>, <code>XML</code> (the document's text), <code>PNG</code> (the path of a PNG
 * file), <code>List</code> (a list of strings separated by <code>;</code>), or the simple name of a
 * cell class that plugin.xml registers as a data
 * type (its value is passed to the cell's constructor: one string, or numbers separated by
 * <code>;</code> or spaces). An empty field is a missing cell. Rows are keyed Row0, Row1, ...
 */
public final class Csv {

    private Csv() {
    }

    static BufferedDataTable read(Path file, Map<String, Class<? extends DataCell>> cellTypes) throws IOException {
        return parse(Files.readAllLines(file), cellTypes);
    }

    /**
     * @param text The lines of a CSV table, header first.
     * @param cellTypes The registered cell classes by simple name.
     * @return The table.
     * @throws IOException When the header or a value cannot be read.
     */
    public static BufferedDataTable parse(List<String> text, Map<String, Class<? extends DataCell>> cellTypes)
            throws IOException {
        // Blank lines at the end are dropped; elsewhere, in a one-column table, one is a missing cell.
        int end = text.size();
        while (end > 0 && text.get(end - 1).isBlank()) {
            end--;
        }
        List<List<String>> lines = new ArrayList<>();
        for (String line : text.subList(0, end)) {
            lines.add(split(line));
        }
        if (lines.isEmpty()) {
            throw new IOException("The CSV input has no header line");
        }
        List<String> header = lines.get(0);
        DataColumnSpec[] columns = new DataColumnSpec[header.size()];
        Class<?>[] cellClasses = new Class<?>[header.size()];
        for (int i = 0; i < header.size(); i++) {
            String[] nameAndType = header.get(i).split(":", 2);
            String type = nameAndType.length > 1 ? nameAndType[1].trim() : "String";
            cellClasses[i] = switch (type) {
                case "String" -> StringCell.class;
                case "Integer", "Int" -> IntCell.class;
                case "Long" -> LongCell.class;
                case "Double" -> DoubleCell.class;
                case "Boolean" -> BooleanCell.class;
                case "XML" -> XMLCell.class;
                case "PNG" -> PNGImageCell.class;
                case "List" -> ListCell.class;
                default -> {
                    Class<? extends DataCell> registered = cellTypes.get(type);
                    if (registered == null) {
                        throw new IOException("Unknown column type " + type);
                    }
                    yield registered;
                }
            };
            @SuppressWarnings("unchecked")
            DataType dataType = cellClasses[i] == ListCell.class ? ListCell.getCollectionType(StringCell.TYPE)
                : DataType.getType((Class<? extends DataCell>) cellClasses[i]);
            columns[i] = new DataColumnSpecCreator(nameAndType[0].trim(), dataType).createSpec();
        }
        // Built through a container, as KNIME builds tables, so the columns get their domains.
        BufferedDataContainer container = new ExecutionContext().createDataContainer(new DataTableSpec(columns));
        for (int r = 1; r < lines.size(); r++) {
            List<String> fields = lines.get(r);
            DataCell[] cells = new DataCell[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String field = c < fields.size() ? fields.get(c) : "";
                cells[c] = field.isEmpty() ? DataType.getMissingCell() : cell(cellClasses[c], field);
            }
            container.addRowToTable(new DefaultRow(new RowKey("Row" + (r - 1)), cells));
        }
        container.close();
        return container.getTable();
    }

    private static DataCell cell(Class<?> cellClass, String text) throws IOException {
        if (cellClass == StringCell.class) {
            return new StringCell(text);
        } else if (cellClass == IntCell.class) {
            return new IntCell(Integer.parseInt(text.trim()));
        } else if (cellClass == LongCell.class) {
            return new LongCell(Long.parseLong(text.trim()));
        } else if (cellClass == DoubleCell.class) {
            return new DoubleCell(Double.parseDouble(text.trim()));
        } else if (cellClass == BooleanCell.class) {
            return BooleanCell.BooleanCellFactory.create(Boolean.parseBoolean(text.trim()));
        } else if (cellClass == PNGImageCell.class) {
            return new PNGImageContent(Files.readAllBytes(Path.of(text.trim()))).toImageCell();
        } else if (cellClass == ListCell.class) {
            return CollectionCellFactory.createListCell(Stream.of(text.split(";")).map(StringCell::new).toList());
        } else if (cellClass == XMLCell.class) {
            try {
                return XMLCellFactory.create(text);
            } catch (Exception e) {
                throw new IOException("Not a well-formed XML document: " + text, e);
            }
        }
        String[] numbers = text.trim().split("[;\\s]+");
        try {
            for (Constructor<?> constructor : cellClass.getConstructors()) {
                Class<?>[] params = constructor.getParameterTypes();
                if (params.length == 1 && params[0] == String.class) {
                    return (DataCell) constructor.newInstance(text);
                }
                if (params.length == numbers.length && List.of(params).stream().allMatch(p -> p == double.class)) {
                    Object[] args = new Object[numbers.length];
                    for (int i = 0; i < numbers.length; i++) {
                        args[i] = Double.parseDouble(numbers[i]);
                    }
                    return (DataCell) constructor.newInstance(args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create a " + cellClass.getSimpleName() + " from " + text, e);
        }
        throw new IOException("No constructor of " + cellClass.getSimpleName() + " fits the value " + text);
    }

    static List<String> split(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    static String format(BufferedDataTable table) {
        StringBuilder out = new StringBuilder("RowID");
        for (DataColumnSpec column : table.getDataTableSpec()) {
            out.append(',').append(quote(column.getName() + ":" + column.getType().getName()));
        }
        out.append('\n');
        for (DataRow row : table) {
            out.append(quote(row.getKey().getString()));
            for (DataCell cell : row) {
                out.append(',').append(cell.isMissing() ? "?" : quote(cell.toString()));
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static String quote(String text) {
        return text.contains(",") || text.contains("\"") || text.contains("\n")
                ? '"' + text.replace("\"", "\"\"") + '"' : text;
    }

}
