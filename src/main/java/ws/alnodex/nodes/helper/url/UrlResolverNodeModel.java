/*
 * Appends a "Resolved URL" string column holding, for each row, the last URL of the redirect chain
 * that the shared HttpRetriever reports for the chosen input URL. Column selection, guessing and
 * settings handling follow the same pattern as the normalizer node: configure fixes the column
 * name before the base class builds the spec from createColumnRearranger. Rows are fetched in
 * parallel over the network, and a failed fetch yields a missing cell instead of failing the whole
 * node. execute runs the license check first.
 */
package ws.alnodex.nodes.helper.url;

import java.util.List;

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

import ws.alnodex.helper.collection.CollectionHelper;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.HttpException;
import ws.alnodex.retrieval.HttpRetriever;
import ws.alnodex.retrieval.HttpRetrieverFactory;

public class UrlResolverNodeModel extends SimpleStreamableFunctionNodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(UrlResolverNodeModel.class);

    static final String CFGKEY_URL_COLUMN = "urlColumn";

    /**
     * One retriever per model instance, used by all parallel getCell calls at once.
     */
    private final HttpRetriever httpRetriever = HttpRetrieverFactory.getHttpRetriever();

    private final SettingsModelString settingUrlColumnName = UrlResolverNodeDialog.createSettingsUrlColumnName();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        DataColumnSpec resolvedUrlSpec = new DataColumnSpecCreator("Resolved URL", StringCell.TYPE).createSpec();
        final int urlColumnIndex = spec.findColumnIndex(settingUrlColumnName.getStringValue());
        AbstractCellFactory factory = new SingleCellFactory(resolvedUrlSpec) {
            public DataCell getCell(DataRow row) {
                DataCell urlCell = row.getCell(urlColumnIndex);
                if (urlCell.isMissing()) {
                    return DataType.getMissingCell();
                }
                String url = ((StringValue)urlCell).getStringValue();
                logger.debug("processing " + url);
                // Default result when the retriever reports no redirects: the input URL is
                // returned unchanged.
                String redirectedUrl = url;
                List<String> redirectUrls;
                try {
                    // Unlike in the normalizer, an empty string is not filtered out here and is
                    // passed to the retriever as is.
                    redirectUrls = httpRetriever.getRedirectUrls(url);
                } catch (HttpException e) {
                    logger.warn("Error for \"" + url + "\": " + e.getMessage());
                    return DataType.getMissingCell();
                } catch (Exception e) {
                    logger.error("Error for \"" + url + "\": " + e.getMessage());
                    return DataType.getMissingCell();
                }
                // The last entry is the final destination: for redirects [b, c] the cell becomes
                // "c".
                if (redirectUrls.size() > 0) {
                    redirectedUrl = CollectionHelper.getLast(redirectUrls);
                }
                return new StringCell(redirectedUrl);
            }
        };
        // Up to 10 rows are resolved concurrently with at most 50 rows queued, since each row
        // waits on network I/O.
        factory.setParallelProcessing(true, 10, 50);
        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(factory);
        return rearranger;
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingUrlColumnName.getStringValue(), StringValue.class);
        if (columnSpec == null) {
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            // Stored so that the rearranger built afterwards looks up the guessed column.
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
        // Called only after validateSettings has accepted the same settings, so the values load
        // without further checks.
        settingUrlColumnName.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingUrlColumnName.validateSettings(settings);
    }

}
