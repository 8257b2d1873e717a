/*
 * Holds the settings models that both the dialog and the node model bind to, each stored under a
 * fixed config key. The credential and column-name models exist from construction with null
 * defaults, while the parameter column filter is created lazily by a load that finds its key or by
 * configureParamSelection. save, validate and load treat the fixed models every time and the
 * filter only when it exists or the stored settings contain its key. checkNecessaryInput and
 * createOAuthParams turn the credentials into a required-input check and the signing parameters.
 */
package ws.alnodex.nodes.retrieval.utils.oauth;

import org.apache.commons.lang3.StringUtils;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelColumnFilter2;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.RejectInputFilter;
import ws.alnodex.retrieval.OAuthParams;

/**
 * <p>
 * Dialog item and node model settings for OAuth node.
 * </p>
 * 
 * 
 */
@Deprecated
class OAuthSettings {

    private static final String CFGKEY_CONSUMER_KEY = "consumerKey";
    private static final String CFGKEY_CONSUMER_SECRET = "consumerSecret";

    private static final String CFGKEY_ACCESS_TOKEN = "accessToken";
    private static final String CFGKEY_ACCESS_TOKEN_SECRET = "accessTokenSecret";

    private static final String CFGKEY_URL_COLUMN = "urlColumn";
    private static final String CFGKEY_PARAM_COLUMN_SELECTION = "paramColumns";
    private static final String CFGKEY_METHOD_COLUMN = "methodColumn";

    /**
     * Null defaults mean an unset credential reads as null, which checkNecessaryInput rejects for
     * key and secret.
     */
    final SettingsModelString consumerKey = new SettingsModelString(CFGKEY_CONSUMER_KEY, null);
    final SettingsModelString consumerSecret = new SettingsModelString(CFGKEY_CONSUMER_SECRET, null);
    final SettingsModelString accessToken = new SettingsModelString(CFGKEY_ACCESS_TOKEN, null);
    final SettingsModelString accessTokenSecret = new SettingsModelString(CFGKEY_ACCESS_TOKEN_SECRET, null);

    final SettingsModelString urlColumn = new SettingsModelString(CFGKEY_URL_COLUMN, null);
    /**
     * Not final: stays null until a load finds its key or configureParamSelection runs, so the
     * methods here check for null or create one.
     */
    SettingsModelColumnFilter2 paramColumns;
    final SettingsModelString methodColumn = new SettingsModelString(CFGKEY_METHOD_COLUMN, null);

    /**
     * Each call builds a new string-column filter under the same key, letting the dialog and this
     * class read and write the same stored entry.
     */
    static SettingsModelColumnFilter2 createParamSetting() {
        return new SettingsModelColumnFilter2(CFGKEY_PARAM_COLUMN_SELECTION, StringValue.class);
    }

    public void saveSettingsTo(NodeSettingsWO settings) {
        consumerKey.saveSettingsTo(settings);
        consumerSecret.saveSettingsTo(settings);
        accessToken.saveSettingsTo(settings);
        accessTokenSecret.saveSettingsTo(settings);

        urlColumn.saveSettingsTo(settings);
        // Without a filter no entry is written; validate and load both tolerate its absence.
        if (paramColumns != null) {
            paramColumns.saveSettingsTo(settings);
        }
        methodColumn.saveSettingsTo(settings);
    }

    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        consumerKey.validateSettings(settings);
        consumerSecret.validateSettings(settings);
        accessToken.validateSettings(settings);
        accessTokenSecret.validateSettings(settings);

        urlColumn.validateSettings(settings);
        // A temporary model validates when none exists yet, so validation never creates state.
        // Settings saved before configure hold no parameter column entry.
        SettingsModelColumnFilter2 filter = paramColumns == null ? createParamSetting() : paramColumns;
        if (settings.containsKey(CFGKEY_PARAM_COLUMN_SELECTION)) {
            filter.validateSettings(settings);
        }
        methodColumn.validateSettings(settings);
    }

    public void checkNecessaryInput() throws InvalidSettingsException {
        // StringUtils.isEmpty treats null and "" alike, so an unset or cleared field fails; a
        // value of only spaces passes.
        if (StringUtils.isEmpty(consumerKey.getStringValue())) {
            throw new InvalidSettingsException("Please specify a consumer key.");
        }
        if (StringUtils.isEmpty(consumerSecret.getStringValue())) {
            throw new InvalidSettingsException("Please specify a consumer secret.");
        }
    }

    public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        consumerKey.loadSettingsFrom(settings);
        consumerSecret.loadSettingsFrom(settings);
        accessToken.loadSettingsFrom(settings);
        accessTokenSecret.loadSettingsFrom(settings);

        urlColumn.loadSettingsFrom(settings);
        // Created on first load so stored selections can be read before configure has run. Without
        // a stored selection, configure takes the defaults from the input.
        if (settings.containsKey(CFGKEY_PARAM_COLUMN_SELECTION)) {
            if (paramColumns == null) {
                paramColumns = createParamSetting();
            }
            paramColumns.loadSettingsFrom(settings);
        }
        methodColumn.loadSettingsFrom(settings);
    }

    public OAuthParams createOAuthParams() {
        // trimToNull turns an empty or whitespace-only token into null, e.g. "  " becomes null,
        // while key and secret are passed untrimmed.
        String accessToken = StringUtils.trimToNull(this.accessToken.getStringValue());
        String accessTokenSecret = StringUtils.trimToNull(this.accessTokenSecret.getStringValue());
        return new OAuthParams(consumerKey.getStringValue(), consumerSecret.getStringValue(), accessToken,
                accessTokenSecret);
    }

    /**
     * Only the first call creates and defaults the filter from the input; a selection made
     * earlier, or loaded, is kept as is.
     */
    public void configureParamSelection(DataTableSpec inSpec) {
        if (paramColumns == null) {
            paramColumns = createParamSetting();
            paramColumns.loadDefaults(inSpec, RejectInputFilter.INSTANCE, true);
        }
    }

}
