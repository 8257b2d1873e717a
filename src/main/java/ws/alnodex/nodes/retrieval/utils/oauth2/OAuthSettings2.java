/*
 * Holds every option of the OAuth node as settings models shared by its dialog and model, and
 * moves them to and from node settings in one fixed order per operation. The parameter column
 * filter is created lazily: it stays null until configureParamSelection fills it with defaults
 * from an input spec or loadValidatedSettingsFrom loads it, and save and validate both handle its
 * absence. createOAuthParams turns the current values into the OAuthParams used for signing, and
 * checkNecessaryInput enforces the two required credentials.
 */
package ws.alnodex.nodes.retrieval.utils.oauth2;

import java.util.Arrays;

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
 * Shared settings of the OAuth node.
 * 
 */
class OAuthSettings2 {

	private static final String CFGKEY_CONSUMER_KEY = "consumerKey";
	private static final String CFGKEY_CONSUMER_SECRET = "consumerSecret";
	private static final String CFGKEY_ACCESS_TOKEN = "accessToken";
	private static final String CFGKEY_ACCESS_TOKEN_SECRET = "accessTokenSecret";
	
	private static final String CFGKEY_URL_COLUMN = "urlColumn";
	private static final String CFGKEY_PARAM_COLUMN_SELECTION = "paramColumns";
	private static final String CFGKEY_METHOD_COLUMN = "methodColumn";
	
	private static final String CFGKEY_SIGNATURE_METHOD = "signatureMethod";
	private static final String CFGKEY_ADDITIONAL_AUTH_PARAMS = "additionalAuthParams";
	
	final SettingsModelString consumerKey = new SettingsModelString(CFGKEY_CONSUMER_KEY, null);
	final SettingsModelString consumerSecret = new SettingsModelString(CFGKEY_CONSUMER_SECRET, null);
	final SettingsModelString accessToken = new SettingsModelString(CFGKEY_ACCESS_TOKEN, null);
	final SettingsModelString accessTokenSecret = new SettingsModelString(CFGKEY_ACCESS_TOKEN_SECRET, null);
	
	final SettingsModelString urlColumn = new SettingsModelString(CFGKEY_URL_COLUMN, null);
	/**
	 * Null until configureParamSelection or loadValidatedSettingsFrom assigns it, which is why it
	 * is not final.
	 */
	SettingsModelColumnFilter2 paramColumns;
	final SettingsModelString methodColumn = new SettingsModelString(CFGKEY_METHOD_COLUMN, null);
	
	/**
	 * Defaults to the HMAC_SHA1 value; the stored string must equal some methodValue, or
	 * createOAuthParams fails.
	 */
	final SettingsModelString signatureMethod = new SettingsModelString(CFGKEY_SIGNATURE_METHOD, OAuthParams.SignatureMethod.HMAC_SHA1.methodValue);
	final SettingsModelString additionalAuthorizationParams = new SettingsModelString(CFGKEY_ADDITIONAL_AUTH_PARAMS,  null);

	/**
	 * Each call builds a new filter under the same key, restricted to StringValue columns, so the
	 * dialog, validation and lazy creation all agree on one stored entry.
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
		// With no filter yet, nothing is written under the parameter key.
		if (paramColumns != null) {
            paramColumns.saveSettingsTo(settings);
		}
		methodColumn.saveSettingsTo(settings);

		signatureMethod.saveSettingsTo(settings);
		additionalAuthorizationParams.saveSettingsTo(settings);
	}

	public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		consumerKey.validateSettings(settings);
		consumerSecret.validateSettings(settings);
		accessToken.validateSettings(settings);
		accessTokenSecret.validateSettings(settings);
		
		urlColumn.validateSettings(settings);
		// A throwaway filter is used when none exists, so incoming settings are still checked
		// without assigning the field as a side effect.
		final SettingsModelColumnFilter2 filter = paramColumns == null ? createParamSetting() : paramColumns;
		filter.validateSettings(settings);
		methodColumn.validateSettings(settings);
		
		signatureMethod.validateSettings(settings);
		additionalAuthorizationParams.validateSettings(settings);
	}

	/**
	 * Checks if the necessary input (consumer key and secret) is given.
	 * 
	 * @throws InvalidSettingsException if the consumer key or secret is empty
	 */
	public void checkNecessaryInput() throws InvalidSettingsException {
		// isEmpty is true only for null or an empty string, so a key made of spaces passes.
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
		// Created on first load so a saved selection can be restored; once set, the same instance
		// is reused.
		if (paramColumns == null) {
            paramColumns = createParamSetting();
		}
		paramColumns.loadSettingsFrom(settings);
		methodColumn.loadSettingsFrom(settings);
		
		signatureMethod.loadSettingsFrom(settings);
		additionalAuthorizationParams.loadSettingsFrom(settings);
	}

	/**
	 * @return OAuth parameters defined by this node's settings
	 */
	public OAuthParams createOAuthParams() {
		// Blank or whitespace-only token fields become null (a token of three spaces yields null),
		// while the consumer key and secret are passed untrimmed.
		String accessTokenValue = StringUtils.trimToNull(accessToken.getStringValue());
		String accessTokenSecretValue = StringUtils.trimToNull(accessTokenSecret.getStringValue());
		// Searches the enum for the entry whose methodValue equals the stored string; the first
		// match wins, and no match throws IllegalArgumentException.
		OAuthParams.SignatureMethod sigMethod = Arrays.stream(OAuthParams.SignatureMethod.values()).filter(m -> m.methodValue.equals(signatureMethod.getStringValue())).findFirst().orElseThrow(() -> new IllegalArgumentException("No such signature method."));
		return new OAuthParams(consumerKey.getStringValue(), consumerSecret.getStringValue(), accessTokenValue, accessTokenSecretValue, sigMethod, additionalAuthorizationParams.getStringValue());
	}

	public void configureParamSelection(DataTableSpec inSpec) {
        // Only a call made while no filter exists loads defaults from the spec; an existing or
        // loaded selection is left untouched.
        if (paramColumns == null) {
            paramColumns = createParamSetting();
            paramColumns.loadDefaults(inSpec, RejectInputFilter.INSTANCE, true);
        }
    }

}
