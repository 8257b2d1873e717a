/*
 * Holds every option of the HTTP retrieval node as KNIME settings models, each stored under its
 * own key, and keeps their enabled states in step. The maximum size follows its checkbox, the
 * entity content type follows whether an entity column is chosen, and the four proxy fields follow
 * the proxy checkbox. The header column filter is created lazily, either on the first configure
 * with a URL table spec or when settings are loaded, and it is left out of saving while it does
 * not exist. Validation checks a given settings object without changing this one, and loading then
 * copies the values in. The node model and cell factory read the fields directly.
 */
package ws.alnodex.nodes.retrieval;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelColumnFilter2;
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.RejectInputFilter;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.CookieStore;
import ws.alnodex.retrieval.HttpRetriever;

/**
 * The data structure carrying the setting model of the {@link HttpRetrieverNodeModel}.
 */
public final class HttpRetrieverNodeSettings {

	// KNIME Settings keys
	private static final String CFGKEY_MAX_FILE_SIZE_ENABLED = "enableMaximumFileSize";
	/**
	 * Saved settings are looked up by these strings, so renaming one stops values saved under the
	 * old key from being found.
	 */
	private static final String CFGKEY_MAX_FILE_SIZE = "maximumFileSize";
	private static final String CFGKEY_URL_COLUMN_NAME = "urlColumn";
	private static final String CFGKEY_NUM_RETRIES = "numRetries";
	private static final String CFGKEY_CONNECTION_TIMEOUT = "connectionTimeout";
	private static final String CFGKEY_SOCKET_TIMEOUT = "socketTimeout";
	private static final String CFGKEY_USER_AGENT = "userAgent";
	private static final String CFGKEY_ADD_STATUS_CODE = "statusCodeColumn";
	private static final String CFGKEY_METHOD_COLUMN_NAME = "methodColumn";
	private static final String CFGKEY_ENTITY_COLUMN_NAME = "entityColumn";
	private static final String CFGKEY_ENTITY_CONTENT_TYPE = "entityContentType";
	private static final String CFGKEY_HEADER_COLUMN_SELECTION = "headerColumns";
	private static final String CFGKEY_ACCEPT_ALL_CERTS = "acceptAllCertificates";
	private static final String CFGKEY_FAIL_ON_NON_SUCCESS_HTTP_STATUS = "failOnNonSuccessHttpStatus";
	private static final String CFGKEY_FAIL_ON_NETWORK_ERROR = "failOnNetworkError";

	private static final String CFGKEY_USE_PROXY = "useCustomProxy";
	private static final String CFGKEY_PROXY_HOST = "proxyHost";
	private static final String CFGKEY_PROXY_PORT = "proxyPort";
	private static final String CFGKEY_PROXY_USERNAME = "proxyUsername";
	private static final String CFGKEY_PROXY_PASSWORD = "proxyPassword";

	// KNIME Dialog Defaults
	private static final boolean DEFAULT_MAX_FILE_SIZE_ENABLED = false;
	private static final int DEFAULT_MAX_FILE_SIZE = 1024;

	/**
	 * Content types offered for a request entity. The list comes from Arrays.asList, so it cannot
	 * grow or shrink.
	 */
	public static final List<String> ENTITY_CONTENT_TYPES = Arrays.asList(
			"application/x-www-form-urlencoded", //
			"application/json", //
			"text/plain");

	/**
	 * Taken from the list so the default is always its first entry,
	 * application/x-www-form-urlencoded.
	 */
	private static final String DEFAULT_ENTITY_CONTENT_TYPE = ENTITY_CONTENT_TYPES.get(0);

	final SettingsModelBoolean sizeLimit;

	final SettingsModelInteger maxSize;

	final SettingsModelString urlColumnName;

	final SettingsModelInteger numRetries;

	final SettingsModelInteger socketTimeout;

	final SettingsModelInteger connectionTimeout;

	final SettingsModelString userAgent;

	final SettingsModelBoolean addStatusCode;

	final SettingsModelString methodColumnName;

	final SettingsModelString entityColumnName;

	final SettingsModelString entityContentType;

	/**
	 * Not final: this is null until configHeaderFilter or loadValidatedSettingsFrom creates it.
	 */
	SettingsModelColumnFilter2 headerColumns;

	final SettingsModelBoolean acceptAllCerts;

	final SettingsModelBoolean failOnNonSuccessStatusCode;

	final SettingsModelBoolean failOnNetworkError;

	final SettingsModelBoolean useCustomProxy;

	final SettingsModelString proxyHost;

	final SettingsModelIntegerBounded proxyPort;

	final SettingsModelString proxyUsername;

	final SettingsModelString proxyPassword;

	private static SettingsModelColumnFilter2 createSettingsHeaderColumns() {
		return new SettingsModelColumnFilter2(CFGKEY_HEADER_COLUMN_SELECTION, StringValue.class);
	}

	/**
	 * Creates a new node settings object for the {@link HttpRetrieverNodeModel}.
	 */
	@SuppressWarnings("deprecation")
	public HttpRetrieverNodeSettings() {
		sizeLimit = new SettingsModelBoolean(CFGKEY_MAX_FILE_SIZE_ENABLED, DEFAULT_MAX_FILE_SIZE_ENABLED);
		// Bounded to 0 through Integer.MAX_VALUE with a default of 1024, and enabled only while
		// sizeLimit is true.
		maxSize = new SettingsModelIntegerBounded(CFGKEY_MAX_FILE_SIZE, DEFAULT_MAX_FILE_SIZE, 0, Integer.MAX_VALUE);
		// The URL, method and entity column names start as null, meaning no column is chosen yet.
		urlColumnName = new SettingsModelString(CFGKEY_URL_COLUMN_NAME, null);
		// Retries default to 1 and may be set from 0 to 10.
		numRetries = new SettingsModelIntegerBounded(CFGKEY_NUM_RETRIES, 1, 0, 10);
		// Both timeouts default to the retriever's constants and accept any non-negative int.
		socketTimeout = new SettingsModelIntegerBounded(CFGKEY_SOCKET_TIMEOUT, HttpRetriever.DEFAULT_SOCKET_TIMEOUT, 0, Integer.MAX_VALUE);
		connectionTimeout = new SettingsModelIntegerBounded(CFGKEY_CONNECTION_TIMEOUT, HttpRetriever.DEFAULT_CONNECTION_TIMEOUT, 0, Integer.MAX_VALUE);
		userAgent = new SettingsModelString(CFGKEY_USER_AGENT,
				"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/61.0.3163.100 Safari/537.36");
		addStatusCode = new SettingsModelBoolean(CFGKEY_ADD_STATUS_CODE, false);
		methodColumnName = new SettingsModelString(CFGKEY_METHOD_COLUMN_NAME, null);
		entityColumnName = new SettingsModelString(CFGKEY_ENTITY_COLUMN_NAME, null);
		entityContentType = new SettingsModelString(CFGKEY_ENTITY_CONTENT_TYPE, DEFAULT_ENTITY_CONTENT_TYPE);
		this.acceptAllCerts = new SettingsModelBoolean(CFGKEY_ACCEPT_ALL_CERTS, false);
		this.failOnNonSuccessStatusCode = new SettingsModelBoolean(CFGKEY_FAIL_ON_NON_SUCCESS_HTTP_STATUS, false);
		this.failOnNetworkError = new SettingsModelBoolean(CFGKEY_FAIL_ON_NETWORK_ERROR, false);
		useCustomProxy = new SettingsModelBoolean(CFGKEY_USE_PROXY, false);
		proxyHost = new SettingsModelString(CFGKEY_PROXY_HOST, null);
		// The port range is 0 to 65535, the range of TCP ports; 0 is the default while no proxy is
		// set.
		proxyPort = new SettingsModelIntegerBounded(CFGKEY_PROXY_PORT, 0, 0, 65535);
		proxyUsername = new SettingsModelString(CFGKEY_PROXY_USERNAME, null);
		proxyPassword = new SettingsModelString(CFGKEY_PROXY_PASSWORD, null);

		// Each enable method runs once to set the initial state and again from a change listener
		// whenever its controlling setting changes, so dependent fields follow their switch both
		// at construction and on every change.
		enableFileSize();
		sizeLimit.addChangeListener(e -> {
			enableFileSize();
		});

		enableEntityContentType();
		entityColumnName.addChangeListener(e -> {
			enableEntityContentType();
		});

		useCustomProxy.addChangeListener(e -> {
			enableProxySettings();
		});
		enableProxySettings();
	}

	private void enableFileSize() {
		maxSize.setEnabled(sizeLimit.getBooleanValue());
	}

	private void enableEntityContentType() {
		// The content type matters only with an entity column, so a null column name, which is the
		// default, disables it.
		entityContentType.setEnabled(entityColumnName.getStringValue() != null);
	}

	private void enableProxySettings() {
		boolean enabled = useCustomProxy.getBooleanValue();
		proxyHost.setEnabled(enabled);
		proxyPort.setEnabled(enabled);
		proxyUsername.setEnabled(enabled);
		proxyPassword.setEnabled(enabled);
	}

	/**
	 * Copies the current settings into the given node settings object.
	 *
	 * @param settings The settings to save to.
	 */
	public void saveSettingsTo(NodeSettingsWO settings) {
		sizeLimit.saveSettingsTo(settings);
		maxSize.saveSettingsTo(settings);
		urlColumnName.saveSettingsTo(settings);
		numRetries.saveSettingsTo(settings);
		connectionTimeout.saveSettingsTo(settings);
		socketTimeout.saveSettingsTo(settings);
		userAgent.saveSettingsTo(settings);
		addStatusCode.saveSettingsTo(settings);
		methodColumnName.saveSettingsTo(settings);
		entityColumnName.saveSettingsTo(settings);
		// The header filter exists only after configure or a load. While it is null, nothing is
		// written under its key.
		if (headerColumns != null) {
			headerColumns.saveSettingsTo(settings);
		}
		entityContentType.saveSettingsTo(settings);
		acceptAllCerts.saveSettingsTo(settings);
		failOnNonSuccessStatusCode.saveSettingsTo(settings);
		failOnNetworkError.saveSettingsTo(settings);
		useCustomProxy.saveSettingsTo(settings);
		proxyHost.saveSettingsTo(settings);
		proxyPort.saveSettingsTo(settings);
		proxyUsername.saveSettingsTo(settings);
		proxyPassword.saveSettingsTo(settings);
	}

	/**
	 * Validate the settings in the given node settings object and reads them if they were valid.
	 *
	 * @param settings The settings to load from.
	 * @throws InvalidSettingsException If the settings were invalid.
	 */
	public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// The first three are loaded with the settings models' own loadSettingsFrom, which throws
		// InvalidSettingsException when a key is absent; every later setting goes through the
		// helper instead.
		sizeLimit.loadSettingsFrom(settings);
		maxSize.loadSettingsFrom(settings);
		urlColumnName.loadSettingsFrom(settings);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, numRetries);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, connectionTimeout);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, socketTimeout);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, userAgent);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, addStatusCode);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, methodColumnName);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, entityColumnName);
		// Creates the header filter before loading so the saved selection has a model to go into.
		if (headerColumns == null) {
			headerColumns = createSettingsHeaderColumns();
		}
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, headerColumns);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, entityContentType);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, acceptAllCerts);
		// Recomputes the content type's enabled state from the entity column just loaded.
		enableEntityContentType();
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, failOnNonSuccessStatusCode);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, failOnNetworkError);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, useCustomProxy);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, proxyHost);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, proxyPort);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, proxyUsername);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, proxyPassword);
	}

	/**
	 * Validates the settings in the given node settings object.
	 *
	 * @param settings The settings to validate.
	 * @throws InvalidSettingsException If the settings were invalid.
	 */
	@SuppressWarnings("deprecation")
	public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		sizeLimit.validateSettings(settings);
		maxSize.validateSettings(settings);
		urlColumnName.validateSettings(settings);
		AlnodexKnimeHelper.tryValidateSettings(settings, numRetries);
		AlnodexKnimeHelper.tryValidateSettings(settings, connectionTimeout);
		AlnodexKnimeHelper.tryValidateSettings(settings, socketTimeout);
		AlnodexKnimeHelper.tryValidateSettings(settings, userAgent);
		AlnodexKnimeHelper.tryValidateSettings(settings, addStatusCode);
		AlnodexKnimeHelper.tryValidateSettings(settings, methodColumnName);
		AlnodexKnimeHelper.tryValidateSettings(settings, entityColumnName);
		// A throwaway filter is used when none exists yet, so validating neither creates the field
		// nor changes this object's state.
		SettingsModelColumnFilter2 filter = headerColumns == null ? createSettingsHeaderColumns() : headerColumns;
		AlnodexKnimeHelper.tryValidateSettings(settings, filter);
		AlnodexKnimeHelper.tryValidateSettings(settings, entityContentType);
		AlnodexKnimeHelper.tryValidateSettings(settings, acceptAllCerts);
		AlnodexKnimeHelper.tryValidateSettings(settings, failOnNonSuccessStatusCode);
		AlnodexKnimeHelper.tryValidateSettings(settings, failOnNetworkError);
		AlnodexKnimeHelper.tryValidateSettings(settings, useCustomProxy);
		AlnodexKnimeHelper.tryValidateSettings(settings, proxyHost);
		AlnodexKnimeHelper.tryValidateSettings(settings, proxyPort);
		AlnodexKnimeHelper.tryValidateSettings(settings, proxyUsername);
		AlnodexKnimeHelper.tryValidateSettings(settings, proxyPassword);
	}

	@Deprecated
	public HttpRetrieverCellFactory createCellFactory(DataTableSpec dataTableSpec, CookieStore cookieStore) {
		// Rejects a null spec up front with a message, then passes this settings object itself to
		// the factory.
		if (dataTableSpec == null) {
			throw new NullPointerException("dataTableSpec was null");
		}
		return new HttpRetrieverCellFactory(dataTableSpec, cookieStore, this);
	}

	/**
	 * Creates the header filter and fills it with defaults from the given URL spec, but only when
	 * none exists yet. Later calls keep the existing selection even if the URL table's columns
	 * have changed. The node model calls this in configure before it builds the output specs.
	 */
	public void configHeaderFilter(DataTableSpec urlInSpec) {
		if (headerColumns == null) {
			this.headerColumns = createSettingsHeaderColumns();
			this.headerColumns.loadDefaults(urlInSpec, RejectInputFilter.INSTANCE, true);
		}
	}

	/**
	 * Returns a fresh, unattached filter when none exists, so changes made to that returned filter
	 * are not kept.
	 */
	public SettingsModelColumnFilter2 getHeaderFilter() {
		return headerColumns==null ? createSettingsHeaderColumns() : headerColumns;
	}
}
