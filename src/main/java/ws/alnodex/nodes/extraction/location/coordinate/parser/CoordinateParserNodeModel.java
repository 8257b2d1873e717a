/*
 * Appends one geo coordinate column parsed from a chosen string column, computed row by row by a
 * cell factory inside a column rearranger, so the same logic serves both streamed and whole-table
 * execution. The settings live in one CoordinateParserSettings instance that the framework fills
 * through validate and load before createColumnRearranger reads the input column, output name and
 * drop flag. Each value is first read as a pair of DMS parts and, if that parse throws, as a pair
 * of decimals. Anything that cannot be read becomes a missing cell rather than an error.
 */
package ws.alnodex.nodes.extraction.location.coordinate.parser;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.helper.geo.GeoUtils;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;

/**
 * <p>A node which parses coordinate strings, either in DMS notation or as two decimal numbers (e.g.
 * {@code <latitude>,<longitude>}), and appends them as a geo coordinate column. Unparseable values result in missing
 * cells.</p>
 */
class CoordinateParserNodeModel extends SimpleStreamableFunctionNodeModel {

    /** The node settings. */
    private final CoordinateParserSettings nodeSettings = new CoordinateParserSettings();

    @Override
    protected ColumnRearranger createColumnRearranger(final DataTableSpec spec) throws InvalidSettingsException {
        // findColumnIndex returns -1 for a name that is not in the table, and that is turned into
        // a settings error so the node cannot run against a column that is absent.
        final int inColIdx = spec.findColumnIndex(nodeSettings.inputColumn.getStringValue());
        if (inColIdx < 0) {
            throw new InvalidSettingsException("Please select a valid input column.");
        }
        String appendedColumnName = nodeSettings.parsedColumn.getStringValue();
        // With no usable name set, the output is named after the input column, so input "Coords"
        // yields a column called "Coords (parsed)".
        if (StringUtils.nullOrEmpty(appendedColumnName)) {
            appendedColumnName = nodeSettings.inputColumn.getStringValue() + " (parsed)";
        }
        DataColumnSpec colSpec = new DataColumnSpecCreator(appendedColumnName, GeoCoordinateCell.TYPE).createSpec();
        // The factory captures inColIdx, an index into the incoming row layout, so removing the
        // input column later does not change which cell it reads.
        CellFactory cellFactory = new SingleCellFactory(colSpec) {

            @Override
            public DataCell getCell(final DataRow row) {
                DataCell cell = row.getCell(inColIdx);
                if (cell.isMissing()) {
                    // A missing input cell passes straight through as a missing output cell,
                    // without any parsing.
                    return DataType.getMissingCell();
                }
                // parse coordinate
                String dmsString = ((StringValue)cell).getStringValue();
                // Trimming first stops leading or trailing blanks from creating empty parts. Each
                // separator is a single semicolon, comma or space with any whitespace around it,
                // so "48.1, 11.5" gives two parts, while "1,2,3" gives three and becomes a missing
                // cell.
                String[] parts = dmsString.trim().split("\\s*[;, ]\\s*");
                if (parts.length != 2) {
                    return DataType.getMissingCell();
                }
                double parsedPart1, parsedPart2;
                try {
                    // If parseDms throws NumberFormatException for either part, control drops to
                    // the decimal branch below, and any value already read from the first part is
                    // discarded.
                    parsedPart1 = GeoUtils.parseDms(parts[0]);
                    parsedPart2 = GeoUtils.parseDms(parts[1]);
                    // longitude given first, swap
                    if (parts[0].contains("W") || parts[0].contains("E")) {
                        double temp = parsedPart1;
                        parsedPart1 = parsedPart2;
                        parsedPart2 = temp;
                    }
                } catch (NumberFormatException e) {
                    try {
                        // Plain decimals are tried in the order given, with no hemisphere letters
                        // to tell the two parts apart.
                        parsedPart1 = Double.parseDouble(parts[0]);
                        parsedPart2 = Double.parseDouble(parts[1]);
                        // A pair that fails the range check is retried in reversed order, so
                        // decimals are accepted in either order as long as one order passes. The
                        // second check turns a pair that fails both ways into a missing cell.
                        if (!GeoUtils.isValidCoordinateRange(parsedPart1, parsedPart2)) {
                            double temp = parsedPart1;
                            parsedPart1 = parsedPart2;
                            parsedPart2 = temp;
                        }
                        if (!GeoUtils.isValidCoordinateRange(parsedPart1, parsedPart2)) {
                            return DataType.getMissingCell();
                        }
                    } catch (NumberFormatException ex) {
                        // A part that is neither DMS nor a plain decimal ends in a missing cell
                        // instead of failing the node.
                        return DataType.getMissingCell();
                    }
                }
                // The cell gets the two values in the order left by whichever swap step ran.
                return new GeoCoordinateCell(parsedPart1, parsedPart2);
            }
        };
        ColumnRearranger rearranger = new ColumnRearranger(spec);
        // The parsed column is appended after all input columns. When the drop flag is set, the
        // input column is then removed, which leaves the parsed column last.
        rearranger.append(cellFactory);
        if (nodeSettings.dropInputColumn.getBooleanValue()) {
            rearranger.remove(inColIdx);
        }
        return rearranger;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Saving, validating and loading are all delegated to the shared settings object, so any
        // new setting only needs adding there.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettingsFrom(settings);
    }

}
