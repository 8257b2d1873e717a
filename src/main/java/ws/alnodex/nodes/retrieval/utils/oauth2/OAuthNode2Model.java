/*
 * Appends an Authorization string column to the input table, computing one OAuth header value per
 * row. configure resolves or guesses the URL column, prepares the parameter column selection and
 * checks the consumer credentials; the base class then builds the output spec from
 * createColumnRearranger. For each row, the cell factory splits the URL into a base and query
 * parameters, adds the values of the selected parameter columns, picks the HTTP method and hands
 * all of it to one OAuthUtil built from the settings. The same settings object serves every step
 * and is persisted through the save, validate and load overrides.
 */
package ws.alnodex.nodes.retrieval.utils.oauth2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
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
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;
import org.knime.core.node.util.filter.NameFilterConfiguration;

import ws.alnodex.helper.UrlHelper;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.HttpMethod;
import ws.alnodex.retrieval.OAuthUtil;

/**
 * This is the model implementation of the OAuth authorization node. This node determines the authorization signature
 * for OAuth authorization.
 * 
 */
class OAuthNode2Model extends SimpleStreamableFunctionNodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(OAuthNode2Model.class);

    /**
     * Holds all configuration. configure may write a guessed URL column into it, and the parameter
     * filter inside stays null until configure or a settings load creates it.
     */
    private final OAuthSettings2 oAuthSettings = new OAuthSettings2();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec original) throws InvalidSettingsException {
        NameFilterConfiguration.FilterResult filterResult = oAuthSettings.paramColumns.applyTo(original);
        final int urlIdx = original.findColumnIndex(oAuthSettings.urlColumn.getStringValue());
        // Yields -1 when the configured name is not in the spec, which parseHttpMethod treats as
        // no method column.
        final int methodIdx = original.findColumnIndex(oAuthSettings.methodColumn.getStringValue());
        final String[] keys = filterResult.getIncludes();
        logger.debug("Included columns in OAuth request = " + Arrays.toString(keys));
        final int[] keyIdxs = AlnodexKnimeHelper.findColumnIndices(original, keys);
        // createOAuthParams throws IllegalArgumentException if the stored signature method matches
        // no known value, so a bad setting surfaces here, before any row is processed.
        final OAuthUtil oAuthUtil = new OAuthUtil(oAuthSettings.createOAuthParams());

        // append the new authorization column
        DataColumnSpec colSpec = new DataColumnSpecCreator("Authorization", StringCell.TYPE).createSpec();
        CellFactory cellFactory = new SingleCellFactory(colSpec) {
            @Override
            public DataCell getCell(DataRow row) {
                DataCell urlCell = row.getCell(urlIdx);
                // A row without a URL gets a missing cell instead of a signature.
                if (urlCell.isMissing()) {
                	return DataType.getMissingCell();
                }
                HttpMethod method = parseHttpMethod(row, methodIdx);

                String url = ((StringValue) urlCell).getStringValue();
                String baseUrl = UrlHelper.parseBaseUrl(url);
                List<Pair<String, String>> params = UrlHelper.parseParams(url);
                // Query parameters from the URL come first, then the selected columns, with the
                // column name as the parameter key; for example, a column status holding open adds
                // the pair (status, open).
                params.addAll(getAdditionalParams(keys, keyIdxs, row));

                String authorization = oAuthUtil.createAuthorization(method, baseUrl, params);
                return new StringCell(authorization);
            }
        };
        ColumnRearranger rearranger = new ColumnRearranger(original);
        rearranger.append(cellFactory);
        return rearranger;
    }

    /**
     * Collects (column name, cell value) pairs from the selected parameter columns of one row and
     * skips missing cells, so a row whose selected cells are all missing contributes nothing. The
     * cast relies on the filter from createParamSetting, which admits only StringValue columns.
     */
    private static List<Pair<String, String>> getAdditionalParams(String[] keys, int[] keyIdxs, DataRow row) {
        List<Pair<String, String>> result = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            DataCell paramCell = row.getCell(keyIdxs[i]);
            if (!paramCell.isMissing()) {
                String key = keys[i];
                String value = ((StringValue) paramCell).getStringValue();
                result.add(Pair.of(key, value));
            }
        }
        return result;
    }

    /**
     * @param methodIdx column index of method input column (defined by the user in the dialog).
     * @return defined HTTP method (GET if none is selected; if selected but missing data: GET; if pattern is not a
     *         supported HTTP method: GET).
     */
    private static HttpMethod parseHttpMethod(DataRow row, int methodIdx) {
        if (methodIdx == -1) {
            logger.debug("No method column selected, assuming GET");
            return HttpMethod.GET;
        }
        DataCell methodCell = row.getCell(methodIdx);
        if (methodCell.isMissing()) {
            logger.debug("HTTP method missing, assuming GET");
            return HttpMethod.GET;
        }
        String methodString = ((StringValue) methodCell).getStringValue();
        try {
            // Uppercasing makes the match case-insensitive, so a cell holding post is looked up as
            // POST; a name with no matching constant falls through to the catch below.
            return HttpMethod.valueOf(methodString.toUpperCase());
        } catch (IllegalArgumentException e) {
            logger.debug("Invalid HTTP method '" + methodString + "', assuming GET");
            return HttpMethod.GET;
        }
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];

        // A configured URL column must exist and hold strings. When none is set, a string column
        // is guessed and written back into the settings, so that choice stays from then on.
        if (StringUtils.notNullOrEmpty(oAuthSettings.urlColumn.getStringValue())) {
        	AlnodexKnimeHelper.checkHasColumn(inSpec, oAuthSettings.urlColumn.getStringValue(), StringValue.class);
        } else {
        	DataColumnSpec urlColSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
        	String columnName = urlColSpec.getName();
        	setWarningMessage("Guessing URL input column: " + columnName);
        	oAuthSettings.urlColumn.setStringValue(columnName);
        }
        
        // This must come before super.configure, which calls createColumnRearranger and applies
        // the parameter filter; it ensures the filter exists even when no settings were ever
        // loaded.
        oAuthSettings.configureParamSelection(inSpec);
        oAuthSettings.checkNecessaryInput();

        return super.configure(inSpecs);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        oAuthSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        oAuthSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        oAuthSettings.loadValidatedSettingsFrom(settings);
    }

}
