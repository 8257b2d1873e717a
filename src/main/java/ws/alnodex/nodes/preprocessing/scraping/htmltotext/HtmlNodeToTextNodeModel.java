/*
 * Appends a column of readable text taken from the XML document in a chosen input column and keeps
 * all input columns. configure resolves that column, guessing one of XMLValue type when the
 * setting names no matching column, and then lets the superclass build the output spec through
 * createColumnRearranger. execute checks the license before the superclass runs the same
 * rearranger over the data. One settings model is shared by configure, createColumnRearranger and
 * the settings methods.
 */
package ws.alnodex.nodes.preprocessing.scraping.htmltotext;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.xml.XMLValue;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.helper.html.HtmlHelper;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <p>
 * The text extractor node model.
 * </p>
 * 
 */
public class HtmlNodeToTextNodeModel extends SimpleStreamableFunctionNodeModel {

    /**
     * Key under which the input column name is stored; the dialog builds its settings model with
     * this same key.
     */
    public static final String CFGKEY_INPUT_COLUMN_NAME = "settingInputColumn";

    private final SettingsModelString settingInputColumn = HtmlNodeToTextNodeDialog.createSettingsInputColumn();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        // The name comes from the input column, so a column named html gives html: Readable Text;
        // if that name already exists in the spec, a unique variant is used instead.
        String appendedColumnName = DataTableSpec.getUniqueColumnName(spec,
                settingInputColumn.getStringValue() + ": Readable Text");

        // The index is looked up once per spec and captured by the cell factory; a name absent
        // from the spec yields -1.
        final int inputIndex = spec.findColumnIndex(settingInputColumn.getStringValue());

        // Passing true lets the framework compute cells concurrently, so getCell must not depend
        // on shared mutable state.
        SingleCellFactory cellFactory = new SingleCellFactory(true, //
                new DataColumnSpecCreator(appendedColumnName, StringCell.TYPE).createSpec()) {

            @Override
            public DataCell getCell(DataRow row) {
                DataCell inputCell = row.getCell(inputIndex);
                // A missing input cell stays missing in the output rather than producing empty
                // text.
                if (inputCell.isMissing()) {
                    return DataType.getMissingCell();
                }

                // The cast relies on configure having selected an XMLValue column.
                XMLValue xmlValue = (XMLValue)inputCell;
                String readableText = HtmlHelper.documentToReadableText(xmlValue.getDocument());
                return new StringCell(readableText);
            }

        };

        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(cellFactory);
        return rearranger;
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // A null result means the configured name does not fit a usable XML column, so one is
        // guessed instead.
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpecs[0], settingInputColumn.getStringValue(), XMLValue.class);
        if (columnSpec == null) {
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpecs[0], XMLValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            // The guessed name is written back before super.configure, so createColumnRearranger
            // builds its spec from that column.
            settingInputColumn.setStringValue(columnName);
        }
        return super.configure(inSpecs);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingInputColumn.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.loadSettingsFrom(settings);
    }

}
