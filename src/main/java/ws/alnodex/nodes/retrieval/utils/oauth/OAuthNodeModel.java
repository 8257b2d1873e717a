/*
 * Appends an Authorization string column to the input table, computing each row's value with
 * OAuthUtil from the row's URL, HTTP method and any selected parameter columns. configure settles
 * the URL column, guessing one if the stored name does not fit, creates the default parameter
 * selection and rejects missing consumer credentials before declaring the output spec. execute
 * resolves all column indices once and hands them to a cell factory that works row by row.
 * Settings handling is delegated to the shared OAuthSettings instance.
 */
package ws.alnodex.nodes.retrieval.utils.oauth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.util.filter.NameFilterConfiguration;

import ws.alnodex.helper.UrlHelper;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.HttpMethod;
import ws.alnodex.retrieval.OAuthUtil;

/**
 * <p>
 * Node to create OAuth authorization header for web requests.
 * </p>
 * 
 */
@Deprecated
class OAuthNodeModel extends NodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(OAuthNodeModel.class);

    private final OAuthSettings oAuthSettings = new OAuthSettings();

    OAuthNodeModel() {
        // One input table and one output table.
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
        // The license check runs before any input is read.
        AlnodexPluginActivator.checkLicense();

        DataTableSpec inSpec = inData[0].getSpec();
        NameFilterConfiguration.FilterResult filterResult = oAuthSettings.paramColumns.applyTo(inSpec);
        final int urlIdx = inSpec.findColumnIndex(oAuthSettings.urlColumn.getStringValue());
        // findColumnIndex gives -1 when no column has the stored method name, which
        // parseHttpMethod treats as GET.
        final int methodIdx = inSpec.findColumnIndex(oAuthSettings.methodColumn.getStringValue());

        // Included parameter column names become the parameter names in the signature; their
        // indices are looked up once here, not per row.
        final String[] keys = filterResult.getIncludes();
        logger.debug("Included columns in OAuth request = " + Arrays.toString(keys));
        final int[] keyIdxs = AlnodexKnimeHelper.findColumnIndices(inSpec, keys);

        // One OAuthUtil, built from the current credentials, signs every row.
        final OAuthUtil oAuthUtil = new OAuthUtil(oAuthSettings.createOAuthParams());

        CellFactory cellFactory = new SingleCellFactory(createAppendedColSpec()) {
            @Override
            public DataCell getCell(DataRow row) {
                DataCell urlCell = row.getCell(urlIdx);
                // A missing URL yields a missing Authorization cell rather than an error.
                if (urlCell.isMissing()) {
                    return DataType.getMissingCell();
                }
                HttpMethod method = parseHttpMethod(row, methodIdx);
                String url = ((StringValue)urlCell).getStringValue();
                // The parameter list parsed from the URL is extended with the extra column values,
                // and the whole list is signed against the parsed base URL.
                String baseUrl = UrlHelper.parseBaseUrl(url);
                List<Pair<String, String>> params = UrlHelper.parseParams(url);
                params.addAll(getAdditionalParams(keys, keyIdxs, row));
                String authorization = oAuthUtil.createAuthorization(method, baseUrl, params);
                return new StringCell(authorization);
            }
        };

        // The rearranger keeps every input column and appends the new one last, matching the spec
        // configure returns.
        ColumnRearranger rearranger = new ColumnRearranger(inSpec);
        rearranger.append(cellFactory);

        BufferedDataTable out = exec.createColumnRearrangeTable(inData[0], rearranger, exec);
        return new BufferedDataTable[] {out};
    }

    /**
     * keys and keyIdxs are parallel arrays, so keys[i] names the column read at keyIdxs[i] and
     * becomes the parameter name. Missing cells are skipped: with columns count=10 and lang
     * missing, the result is [(count, 10)].
     */
    private static List<Pair<String, String>> getAdditionalParams(String[] keys, int[] keyIdxs, DataRow row) {
        List<Pair<String, String>> result = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            DataCell paramCell = row.getCell(keyIdxs[i]);
            if (!paramCell.isMissing()) {
                String key = keys[i];
                String value = ((StringValue)paramCell).getStringValue();
                result.add(Pair.of(key, value));
            }
        }
        return result;
    }

    /**
     * Falls back to GET when no method column matches, when the cell is missing, or when the text
     * names no HttpMethod constant; matching ignores case, so "get" becomes GET.
     */
    private static HttpMethod parseHttpMethod(final DataRow row, int methodIdx) {
        if (methodIdx == -1) {
            logger.debug("No method column selected, assuming GET");
            return HttpMethod.GET;
        }
        DataCell methodCell = row.getCell(methodIdx);
        if (methodCell.isMissing()) {
            logger.debug("HTTP method missing, assuming GET");
            return HttpMethod.GET;
        }
        String methodString = ((StringValue)methodCell).getStringValue();
        try {
            return HttpMethod.valueOf(methodString.toUpperCase());
        } catch (IllegalArgumentException e) {
            logger.debug("Invalid HTTP method '" + methodString + "', assuming GET");
            return HttpMethod.GET;
        }
    }

    /**
     * Shared by configure and execute so the declared and produced column agree.
     */
    private static DataColumnSpec createAppendedColSpec() {
        return new DataColumnSpecCreator("Authorization", StringCell.TYPE).createSpec();
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        DataColumnSpec urlColSpec = AlnodexKnimeHelper.getColumn(inSpec, oAuthSettings.urlColumn.getStringValue(),
                StringValue.class);
        // When the lookup of the stored URL column returns null, a string column is guessed and
        // its name stored, so execute reads the guessed column; the warning tells the user which
        // one.
        if (urlColSpec == null) {
            urlColSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = urlColSpec.getName();
            super.setWarningMessage("Guessing URL input column: " + columnName);
            oAuthSettings.urlColumn.setStringValue(columnName);
        }
        // Parameter defaults are taken from this input only if no selection exists yet.
        oAuthSettings.configureParamSelection(inSpec);
        // Rejects a missing consumer key or secret, so the node cannot reach execute without them.
        oAuthSettings.checkNecessaryInput();

        // Output is the input spec plus the Authorization column.
        DataTableSpec outSpec = new DataTableSpecCreator(inSpec).addColumns(createAppendedColSpec()).createSpec();
        return new DataTableSpec[] {outSpec};
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // no internals
    }

    /**
     * Nothing is cached between runs, so there is nothing to clear.
     */
    @Override
    protected void reset() {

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
