/*
 * Appends a geo-coordinate column parsed from a string column of geohashes, and can drop the
 * source column. configure checks that the chosen column exists before the superclass derives the
 * output spec, and both the spec and the rows come from the ColumnRearranger built in
 * createColumnRearranger. Settings are persisted through the shared settings holder.
 */
package ws.alnodex.nodes.geo.geohash.parser;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.helper.geo.GeoUtils;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;

/**
 * <p>
 * This is the model implementation of GeohashParser.
 */
class GeohashParserNodeModel extends SimpleStreamableFunctionNodeModel {

    private final GeohashParserSettings nodeSettings = new GeohashParserSettings();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        // super.execute runs only after checkLicense returns; the superclass then applies the
        // rearranger to the whole table.
        return super.execute(inData, exec);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        // Yields -1 when the column is absent; configure rejects that case before any rows are
        // processed.
        var inColIdx = spec.findColumnIndex(nodeSettings.inputColumn.getStringValue());
        var appendedColumnName = nodeSettings.parsedColumn.getStringValue();
        // An empty or unset name falls back to the input name plus a suffix, e.g. input column
        // "hash" gives "hash (parsed)".
        if (StringUtils.nullOrEmpty(appendedColumnName)) {
            appendedColumnName = nodeSettings.inputColumn.getStringValue() + " (parsed)";
        }

        var colSpec = new DataColumnSpecCreator(appendedColumnName, GeoCoordinateCell.TYPE).createSpec();
        CellFactory cellFactory = new SingleCellFactory(colSpec) {
            @Override
            public DataCell getCell(DataRow row) {
                DataCell cell = row.getCell(inColIdx);
                // Missing inputs stay missing, and no parse is attempted.
                if (cell.isMissing()) {
                    return DataType.getMissingCell();
                }
                String geohash = ((StringValue) cell).getStringValue();
                try {
                    GeoCoordinate coordinate = GeoUtils.parseGeohash(geohash);
                    return new GeoCoordinateCell(coordinate);
                } catch (IllegalArgumentException e) {
                    return new MissingCell(e.getMessage());
                }
            }
        };

        var rearranger = new ColumnRearranger(spec);
        rearranger.append(cellFactory);
        // Removal happens after the append and uses the original index, so the parsed column still
        // ends up last.
        if (nodeSettings.dropInputColumn.getBooleanValue()) {
            rearranger.remove(inColIdx);
        }
        return rearranger;
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        var inputColIdx = inSpecs[0].findColumnIndex(nodeSettings.inputColumn.getStringValue());
        if (inputColIdx < 0) {
            throw new InvalidSettingsException("Please select a valid input column.");
        }
        // The superclass builds the output spec from createColumnRearranger, so the default-name
        // rule applies here too.
        return super.configure(inSpecs);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettingsFrom(settings);
    }
}
