/*
 * Appends a "Normalized URL" string column to each input row, derived from a chosen string column.
 * configure resolves that column, guessing one and storing its name when the stored name doesn't
 * match, and then hands over to the base class, which builds the output spec from
 * createColumnRearranger. createColumnRearranger looks the column up by name once and creates a
 * per-row factory. That factory forces the http scheme, strips a session id and canonicalizes the
 * URL through UrlHelper. execute runs the plugin license check before the base class streams the
 * rows through that factory.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.helper.UrlHelper;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

public class UrlNormalizerNodeModel extends SimpleStreamableFunctionNodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(UrlNormalizerNodeModel.class);

    static final String CFGKEY_URL_COLUMN = "urlColumn";

    /**
     * Built by the dialog's factory method so that the dialog and the model share one settings
     * key; configure may overwrite it with a guessed column name.
     */
    private final SettingsModelString settingUrlColumnName = UrlNormalizerNodeDialog.createSettingsUrlColumnName();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        DataColumnSpec normalizedUrlSpec = new DataColumnSpecCreator("Normalized URL", StringCell.TYPE).createSpec();
        // Resolved once per table spec rather than per row; findColumnIndex returns -1 for a name
        // the spec doesn't contain.
        final int urlColumnIndex = spec.findColumnIndex(settingUrlColumnName.getStringValue());
        AbstractCellFactory factory = new SingleCellFactory(normalizedUrlSpec) {
            public DataCell getCell(DataRow row) {
                DataCell urlCell = row.getCell(urlColumnIndex);
                if (urlCell.isMissing()) {
                    return DataType.getMissingCell();
                }
                String url = ((StringValue)urlCell).getStringValue();
                logger.debug("processing " + url);
                if (url == null || url.isEmpty()) {
                    return DataType.getMissingCell();
                }
                url = url.replace("https://", "http://");
                if (!url.startsWith("http://")) {
                    url = "http://" + url;
                }
                url = UrlHelper.removeSessionId(url);
                url = UrlHelper.getCanonicalUrl(url);
                return new StringCell(url);
            }
        };
        // Rows may be computed concurrently, so getCell keeps no per-row state outside its locals.
        factory.setParallelProcessing(true);
        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(factory);
        return rearranger;
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingUrlColumnName.getStringValue(), StringValue.class);
        if (columnSpec == null) {
            // The guessed name is written back to the setting so that createColumnRearranger,
            // called later through the base configure, uses the same column; the warning tells the
            // user which column was picked.
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingUrlColumnName.setStringValue(columnName);
        }
        return super.configure(inSpecs);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingUrlColumnName.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        settingUrlColumnName.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingUrlColumnName.validateSettings(settings);
    }

}
