/*
 * Appends an "Extracted domain" string column. Each row's value comes from a chosen string column,
 * passed through UrlHelper.getDomain together with the protocol and subdomain flags. Configure
 * first resolves or guesses the input column, then lets the streamable base class derive the
 * output spec from createColumnRearranger. Execute runs checkLicense and then delegates to the
 * base class, which applies the same rearranger to every row. The three settings models are saved,
 * validated and loaded together, in the same order.
 */
package ws.alnodex.nodes.helper.url;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.helper.UrlHelper;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <p>
 * Node that extracts the domain from URLs in KNIME tables.
 * </p>
 */
public class UrlDomainExtractorNodeModel extends SimpleStreamableFunctionNodeModel {

    public static final String CFGKEY_INPUT_COLUMN = "inputColumn";
    public static final String CFGKEY_INCLUDE_PROTOCOL = "includeProtocol";
    public static final String CFGKEY_INCLUDE_SUBDOMAIN = "includeSubdomain";

    /**
     * The model is built by the dialog's factory, so its key and null default match the dialog's
     * column selector.
     */
    private final SettingsModelString settingInputColumn = UrlDomainExtractorNodeDialog.createSettingsInputColumn();
    private final SettingsModelBoolean settingIncludeProtocol = UrlDomainExtractorNodeDialog
            .createSettingsIncludeProtocol();
    private final SettingsModelBoolean settingIncludeSubdomain = UrlDomainExtractorNodeDialog
            .createSettingsIncludeSubdomain();

    public UrlDomainExtractorNodeModel() {
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        // The base class runs createColumnRearranger over the input table, so row processing is
        // defined entirely there.
        return super.execute(inData, exec);
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // The node has one input port, at index 0.
        DataTableSpec inSpec = inSpecs[0];
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingInputColumn.getStringValue(),
                StringValue.class);
        // When the lookup by the stored name returns null, a string column is guessed instead. Its
        // name is written back into the setting, and a warning reports the choice.
        if (columnSpec == null) {
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            // This must happen before super.configure. The base class builds the output spec
            // through createColumnRearranger, and that method looks up the column by this
            // setting's name.
            settingInputColumn.setStringValue(columnName);
        }
        return super.configure(inSpecs);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        DataColumnSpec domainColSpec = new DataColumnSpecCreator("Extracted domain", StringCell.TYPE).createSpec();
        // The column index and both flags are read once into finals, so the cell factory uses the
        // same values for every row.
        final int inColumnIndex = spec.findColumnIndex(settingInputColumn.getStringValue());
        final boolean includeProtocol = settingIncludeProtocol.getBooleanValue();
        final boolean includeSubdomain = settingIncludeSubdomain.getBooleanValue();
        CellFactory factory = new SingleCellFactory(domainColSpec) {
            @Override
            public DataCell getCell(DataRow row) {
                DataCell inCell = row.getCell(inColumnIndex);
                // A missing input cell yields a missing output cell, and UrlHelper is not called.
                if (inCell.isMissing()) {
                    return DataType.getMissingCell();
                }
                String url = ((StringValue)inCell).getStringValue();
                // A null or empty string also yields a missing cell. For example, "" never reaches
                // getDomain.
                if (url == null || url.isEmpty()) {
                    return DataType.getMissingCell();
                }
                // Whatever getDomain returns for this URL and these flags becomes the output
                // cell's text.
                String domain = UrlHelper.getDomain(url, includeProtocol, includeSubdomain);
                return new StringCell(domain);
            }
        };
        ColumnRearranger rearranger = new ColumnRearranger(spec);
        // The new column goes after all input columns, which pass through unchanged.
        rearranger.append(factory);
        return rearranger;
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingInputColumn.saveSettingsTo(settings);
        settingIncludeProtocol.saveSettingsTo(settings);
        settingIncludeSubdomain.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // All three settings are validated before loadValidatedSettingsFrom loads any of them, so
        // a partial load does not happen.
        settingInputColumn.validateSettings(settings);
        settingIncludeProtocol.validateSettings(settings);
        settingIncludeSubdomain.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        settingInputColumn.loadSettingsFrom(settings);
        settingIncludeProtocol.loadSettingsFrom(settings);
        settingIncludeSubdomain.loadSettingsFrom(settings);
    }


}
