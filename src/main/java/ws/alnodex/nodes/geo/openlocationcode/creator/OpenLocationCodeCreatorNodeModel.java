/*
 * Appends a string column holding an Open Location Code computed from a coordinate column, row by
 * row through a streamable column rearranger. configure first checks that the chosen column
 * exists, and then the base class builds the output spec from createColumnRearranger. Settings
 * reach the model through the settings holder after validation and loading.
 */
package ws.alnodex.nodes.geo.openlocationcode.creator;

import com.google.openlocationcode.OpenLocationCode;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class OpenLocationCodeCreatorNodeModel extends SimpleStreamableFunctionNodeModel {

    private final OpenLocationCodeCreatorSettings nodeSettings = new OpenLocationCodeCreatorSettings();

    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        // Looked up once per spec and captured by the cell factory, so every row reads the same
        // position.
        final int inColIdx = spec.findColumnIndex(nodeSettings.inputColumn.getStringValue());

        String appendedColumnName = nodeSettings.outputColumn.getStringValue();
        // An empty or unset name falls back to a derived one: for example, input column "Location"
        // gives "Location (Open Location Code)".
        if (StringUtils.nullOrEmpty(appendedColumnName)) {
            appendedColumnName = nodeSettings.inputColumn.getStringValue() + " (Open Location Code)";
        }
        DataColumnSpec colSpec = new DataColumnSpecCreator(appendedColumnName, StringCell.TYPE).createSpec();

        SingleCellFactory cellFactory = new SingleCellFactory(colSpec) {

            @Override
            public DataCell getCell(DataRow row) {
                DataCell cell = row.getCell(inColIdx);

                // A missing input cell yields a missing output cell instead of failing the row.
                if (cell.isMissing()) {
                    return DataType.getMissingCell();
                }

                // The cast relies on the column holding coordinate values, which is the only type
                // the dialog's column filter offers.
                GeoCoordinateValue coordinateValue = (GeoCoordinateValue) cell;
                try {
                    String encoded = OpenLocationCode.encode(coordinateValue.getLatitude(), coordinateValue.getLongitude(), nodeSettings.codeLength.getIntValue());
                    return new StringCell(encoded);
                } catch (IllegalArgumentException e) {
                    return new MissingCell(e.getMessage());
                }
            }
        };

        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(cellFactory);

        // Removal happens after the append; appended columns go to the end, so the input index
        // still points at the input column.
        if (nodeSettings.dropInputColumn.getBooleanValue()) {
            rearranger.remove(inColIdx);
        }

        return rearranger;
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        int inputColIdx = inSpecs[0].findColumnIndex(nodeSettings.inputColumn.getStringValue());
        // An unset or absent column gives -1, and failing here stops configuration before the
        // rearranger is built with that index.
        if (inputColIdx < 0) {
            throw new InvalidSettingsException("Please select a valid input column.");
        }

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
