/*
 * Appends to each input row a binary cell holding a multipart body built from the configured
 * parts, plus a string cell with that body's content type. configure draws a boundary and pushes
 * the resulting content type as a flow variable. execute then prepares the binary cell factory,
 * and the rearranger's cell factory reads both the boundary and that factory for every row, so
 * both must be set in that order before any cells are made. reset clears both. All three settings
 * methods delegate to the one settings instance that the row code reads.
 */
package ws.alnodex.nodes.retrieval.utils.multipart;

import java.io.IOException;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectCellFactory;
import org.knime.core.data.blob.BinaryObjectDataCell;
import org.knime.core.data.blob.BinaryObjectDataValue;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.retrieval.utils.multipart.MultipartEncodedHttpEntityCreateNodeSettings.SettingsEntry;
import ws.alnodex.retrieval.InputStreamHttpEntity;
import ws.alnodex.retrieval.MultipartHttpEntity;
import ws.alnodex.retrieval.StringHttpEntity;

/**
 * Model for the node that creates a {@link MultipartHttpEntity} and creates a binary column from it.
 */
class MultipartEncodedHttpEntityCreatorNodeModel extends SimpleStreamableFunctionNodeModel {

    /**
     * Filled in place by loadValidatedSettingsFrom; read by configure, by the appended column
     * specs and by each row's parts loop.
     */
    private final MultipartEncodedHttpEntityCreateNodeSettings settings = new MultipartEncodedHttpEntityCreateNodeSettings();

    /**
     * Created from the execution context in execute, and used by getCells to store each multipart
     * body.
     */
    private BinaryObjectCellFactory binaryFactory;

    /**
     * Shared by every row in one run, so all bodies and the pushed content type name the same
     * boundary.
     */
    private String boundary = null;

    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec)
            throws Exception {
        // The license check runs before any rows are processed.
        AlnodexPluginActivator.checkLicense();
        // Must be set before super.execute, which runs the rearranger whose cells call
        // binaryFactory.create.
        binaryFactory = new BinaryObjectCellFactory(exec);
        return super.execute(inData, exec);
    }

    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // A fixed prefix plus the current time in milliseconds, drawn anew on each configure call.
        boundary = "xoxoxoxoxoxoxoxoxoxo_" + System.currentTimeMillis();
        String contentType = new MultipartHttpEntity.Builder().setBoundary(boundary).create().getContentType();
        // The flow variable takes the content type column's name, such as "Entity (Content Type)",
        // and holds the content type of an empty builder with this boundary.
        pushFlowVariableString(settings.getContentTypeOutColName(), contentType);
        return super.configure(inSpecs);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(final DataTableSpec inSpec) throws InvalidSettingsException {

        AbstractCellFactory cellFactory = new AbstractCellFactory(createAppendedColumnSpec()) {

            @Override
            public DataCell[] getCells(final DataRow row) {
                MultipartHttpEntity.Builder builder = new MultipartHttpEntity.Builder();
                builder.setBoundary(boundary);
                for (SettingsEntry settingsEntry : settings) {
                    // Column positions are looked up by name for each row and for each part.
                    int entityIdx = inSpec.findColumnIndex(settingsEntry.entityInputColumn);
                    DataCell cell = row.getCell(entityIdx);
                    // A missing cell gives missing output cells. Binary is tested before string, so
                    // a cell that is both is encoded as binary. Any other type aborts the run.
                    if (cell.isMissing()) {
                        // Returns at once, so the remaining parts of this row are not read and no
                        // body is built.
                        return new DataCell[] {DataType.getMissingCell(), DataType.getMissingCell()};
                    } else if (cell instanceof BinaryObjectDataValue) {
                        BinaryObjectDataValue binaryValue = (BinaryObjectDataValue)cell;
                        InputStreamHttpEntity entity;
                        try {
                            // The part streams the binary value with its known length and the
                            // part's configured content type.
                            entity = new InputStreamHttpEntity(binaryValue.openInputStream(), binaryValue.length(),
                                    settingsEntry.entityContentType);
                        } catch (IOException e) {
                            throw new IllegalStateException(
                                    "Could not open input stream for input in row " + row.getKey(), e);
                        }
                        // Parts are added in settings order, so the body lists them in the same
                        // order as the dialog rows.
                        builder.addPart(entity, settingsEntry.name, settingsEntry.fileName);

                    } else if (cell instanceof StringValue) {
                        String stringValue = ((StringValue)cell).getStringValue();
                        builder.addPart(new StringHttpEntity(stringValue, settingsEntry.entityContentType),
                                settingsEntry.name, settingsEntry.fileName);

                    } else {
                        throw new IllegalStateException(
                                "Unexpected type for input cell: " + cell.getClass().getName());
                    }
                }
                // The body is built only after all parts are added; its input stream is then read
                // into a new binary cell.
                MultipartHttpEntity multipartEntity = builder.create();
                DataCell outCell;
                try {
                    outCell = binaryFactory.create(multipartEntity.getInputStream());
                } catch (IOException e) {
                    throw new IllegalStateException("Exception while trying to create binary cell", e);
                }
                // Cell order matches createAppendedColumnSpec: the entity first, then its content
                // type.
                return new DataCell[] {outCell, new StringCell(multipartEntity.getContentType())};
            }
        };

        ColumnRearranger rearranger = new ColumnRearranger(inSpec);
        // Input columns are kept, and the two new columns go after them.
        rearranger.append(cellFactory);
        return rearranger;
    }

    /**
     * Creates the column specs for the appended entity and content type columns.
     *
     * @return the specs of the two appended columns
     */
    private DataColumnSpec[] createAppendedColumnSpec() {
        // Names come from settings; the defaults give "Entity" and "Entity (Content Type)".
        return new DataColumnSpec[] {
                new DataColumnSpecCreator(settings.getEntityOutColName(), BinaryObjectDataCell.TYPE).createSpec(),
                new DataColumnSpecCreator(settings.getContentTypeOutColName(), StringCell.TYPE).createSpec()};
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.settings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.settings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.settings.loadValidatedSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // Clearing the boundary means the next configure draws a new one; the binary factory is
        // rebuilt from the next execution context in execute.
        binaryFactory = null;
        boundary = null;
    }
}
