/*
 * Appends a PNG column holding each input image trimmed of its white and transparent border, and
 * optionally drops the input column. createColumnRearranger decodes each cell's PNG bytes with
 * ImageIO, crops the image with ImageTrimmer.trimImage and re-encodes the result as a new PNG
 * cell; missing cells stay missing. The input column comes only from the stored setting, with no
 * guessing, and settings pass through TrimImageNodeSettings. execute runs the license check before
 * the base class streams the rows.
 */
package ws.alnodex.nodes.imageprocessing.trim;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.image.png.PNGImageContent;
import org.knime.core.data.image.png.PNGImageValue;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * Node model which trims white and transparent borders from PNG images.
 */
class TrimImageNodeModel extends SimpleStreamableFunctionNodeModel {

    private final TrimImageNodeSettings nodeSettings = new TrimImageNodeSettings();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(final DataTableSpec inSpec) throws InvalidSettingsException {
        final String inputColName = nodeSettings.settingInputColumnName.getStringValue();
        // Looked up in the unmodified input spec, so the same index is still valid for the removal
        // below.
        final int inputColIdx = inSpec.findColumnIndex(inputColName);

        // Named after the input, so a column "Image" yields "Image trimmed".
        DataColumnSpec spec = new DataColumnSpecCreator(inputColName + " trimmed", PNGImageContent.TYPE).createSpec();
        // The true flag lets rows be processed concurrently; getCell uses only locals.
        CellFactory cellFactory = new SingleCellFactory(true, spec) {

            @Override
            public DataCell getCell(DataRow row) {
                final DataCell cell = row.getCell(inputColIdx);
                if (cell.isMissing()) {
                    return DataType.getMissingCell();
                }

                PNGImageValue pngValue = (PNGImageValue)cell;
                try {
                    BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(pngValue.getImageContent().getByteArrayReference()));
                    BufferedImage trimmedImage = ImageTrimmer.trimImage(bufferedImage);
                    // An Apache Commons IO in-memory stream, handed to ImageIO like the java.io
                    // one.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    ImageIO.write(trimmedImage, "png", outputStream);
                    return new PNGImageContent(outputStream.toByteArray()).toImageCell();
                } catch (IOException e) {
                    // getCell cannot throw checked exceptions, so a decode or encode failure is
                    // rethrown unchecked and stops the run rather than yielding a missing cell.
                    throw new IllegalStateException(e);
                }
            }
        };
        ColumnRearranger columnRearranger = new ColumnRearranger(inSpec);
        columnRearranger.append(cellFactory);
        if (nodeSettings.settingRemoveInputColumn.getBooleanValue()) {
            // Done after append, which adds the new column at the end, so removing the input
            // column leaves the trimmed column in place.
            columnRearranger.remove(inputColIdx);
        }

        return columnRearranger;
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettings(settings);
    }

}
