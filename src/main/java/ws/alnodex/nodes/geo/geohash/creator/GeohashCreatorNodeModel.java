/*
 * Appends a string column with the geohash of each coordinate cell in the chosen input column, and
 * can drop that input column. The work is done by the ColumnRearranger built in
 * createColumnRearranger, which SimpleStreamableFunctionNodeModel uses both to derive the output
 * spec and to process rows, including in streaming. configure first checks that the chosen column
 * exists in the input, then delegates. Settings are kept in a GeohashCreatorSettings instance that
 * both the dialog and this model use.
 */
package ws.alnodex.nodes.geo.geohash.creator;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.helper.geo.GeoUtils;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class GeohashCreatorNodeModel extends SimpleStreamableFunctionNodeModel {

    private final GeohashCreatorSettings nodeSettings = new GeohashCreatorSettings();

    @Override
    protected ColumnRearranger createColumnRearranger(final DataTableSpec spec)
            throws InvalidSettingsException {

        // The index refers to the unmodified input spec; it is -1 when the column is absent, a
        // case that configure rejects.
        final int inColIdx = spec.findColumnIndex(nodeSettings.inputColumn.getStringValue());

	    String appendedColumnName = nodeSettings.outputColumn.getStringValue();
	    // If no output name is set, it is derived from the input name, e.g. input "location" gives
	    // "location (geohash)".
	    if (StringUtils.nullOrEmpty(appendedColumnName)) {
		    appendedColumnName = nodeSettings.inputColumn.getStringValue() + " (geohash)";
	    }

	    final DataColumnSpec colSpec = new DataColumnSpecCreator(
                appendedColumnName, StringCell.TYPE
        ).createSpec();

        CellFactory cellFactory = new SingleCellFactory(colSpec) {
            @Override
            public DataCell getCell(final DataRow row) {
                // Missing inputs give missing outputs, and the geohash lookup is skipped.
                DataCell cell = row.getCell(inColIdx);
                if (cell.isMissing()) {
                    return DataType.getMissingCell();
                }
                // This cast relies on the dialog offering only GeoCoordinateValue columns;
                // configure checks only that the column exists.
                GeoCoordinateValue coordinateValue = (GeoCoordinateValue) cell;
                try {
                    // The hash length is read from the settings model on every row.
                    String geohash = GeoUtils.getGeohash(
                            coordinateValue, nodeSettings.hashLength.getIntValue()
                    );
                    return new StringCell(geohash);
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException while hashing turns only this cell into a
                    // missing cell carrying the message, so the node keeps running.
                    return new MissingCell(e.getMessage());
                }
            }
        };

        ColumnRearranger rearranger = new ColumnRearranger(spec);
        // The new column goes at the end; removing afterwards by the original index takes out only
        // the input column.
        rearranger.append(cellFactory);
        if (nodeSettings.dropInputColumn.getBooleanValue()) {
            rearranger.remove(inColIdx);
        }
        return rearranger;
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {

        int inputColIdx = inSpecs[0].findColumnIndex(nodeSettings.inputColumn.getStringValue());
        if (inputColIdx < 0) {
            throw new InvalidSettingsException("Please select a valid input column.");
        }

        // The superclass derives the output spec from createColumnRearranger, which depends on the
        // index checked above.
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
