/*
 * Appends a coordinate column decoded from Open Location Code strings, one cell per row through a
 * streamable column rearranger. Execution runs a license check before the base class applies the
 * rearranger. configure checks that the input column exists, and then the base class derives the
 * output spec from createColumnRearranger. Settings come from the settings holder after validation
 * and loading.
 */
package ws.alnodex.nodes.geo.openlocationcode.parser;

import com.google.openlocationcode.OpenLocationCode;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.MissingCell;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;

class OpenLocationCodeCreatorParserNodeModel extends SimpleStreamableFunctionNodeModel {

    private final OpenLocationCodeCreatorParserSettings nodeSettings = new OpenLocationCodeCreatorParserSettings();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        // Called before delegating, so this check comes before any row is processed.
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        // Resolved once and captured by the cell factory below, so every row reads the same
        // position.
        final int inColIdx = spec.findColumnIndex(nodeSettings.inputColumn.getStringValue());

        String appendedColumnName = nodeSettings.parsedColumn.getStringValue();
        // An empty or unset name falls back to the input name plus " (parsed)": for example,
        // "Code" gives "Code (parsed)".
        if (StringUtils.nullOrEmpty(appendedColumnName)) {
            appendedColumnName = nodeSettings.inputColumn.getStringValue() + " (parsed)";
        }
        DataColumnSpec colSpec = new DataColumnSpecCreator(appendedColumnName, GeoCoordinateCell.TYPE).createSpec();

        SingleCellFactory cellFactory = new SingleCellFactory(colSpec) {

            @Override
            public DataCell getCell(DataRow row) {
                DataCell cell = row.getCell(inColIdx);

                if (cell.isMissing()) {
                    return DataType.getMissingCell();
                }

                // The cast depends on the column holding string values, as the dialog's filter
                // requires.
                String openLocationCode = ((StringValue) cell).getStringValue();
                try {
                    // Decoding yields an area, not a point, and only its centre is stored, so a
                    // shorter code gives a coarser position.
                    OpenLocationCode.CodeArea decoded = OpenLocationCode.decode(openLocationCode);
                    return new GeoCoordinateCell(decoded.getCenterLatitude(), decoded.getCenterLongitude());
                } catch (IllegalArgumentException e) {
                    return new MissingCell(e.getMessage());
                }
            }
        };

        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(cellFactory);

        // Uses the same ordering as the encoding node: append first, then drop the input by its
        // unchanged original index.
        if (nodeSettings.dropInputColumn.getBooleanValue()) {
            rearranger.remove(inColIdx);
        }

        return rearranger;
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        int inputColIdx = inSpecs[0].findColumnIndex(nodeSettings.inputColumn.getStringValue());
        // -1 means the column is unset or absent from the input, and stopping here keeps the
        // rearranger from using that index.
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
