/*
 * Builds the settings dialog for the second node version. The "General" tab selects the URL,
 * method and entity columns, the content type, the size limit and the status-code option.
 * "Headers" picks the columns sent as request headers, "Advanced" covers retries, timeouts, the
 * user agent and failure handling, and "Proxy" holds the custom proxy fields. Each component is
 * bound to a settings model in one shared settings object, and the cell factory later reads those
 * models directly.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectDataValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnFilter2;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentNumberEdit;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

/**
 * Dialog of the <tt>HTTP GET</tt> node.
 * 
 */
public class HttpRetrieverNodeDialog2 extends DefaultNodeSettingsPane {

	private final HttpRetrieverNodeSettings httpRetrieverSettings = new HttpRetrieverNodeSettings();

	protected HttpRetrieverNodeDialog2() {
		super();
		
		setDefaultTabTitle("General");

		addDialogComponent(new DialogComponentColumnNameSelection(httpRetrieverSettings.urlColumnName, "URL input", 0,
				StringValue.class));
		
		// Not required and with a "none" entry. Choosing none leaves no matching column, so the
		// cell factory falls back to GET for every row.
		addDialogComponent(new DialogComponentColumnNameSelection(httpRetrieverSettings.methodColumnName,
                "HTTP method input (default: GET)", 0, false, true, StringValue.class));
		
		// Accepts binary or string columns, the two entity kinds the cell factory can send. The
		// "none" entry means requests go out without a body.
		addDialogComponent(new DialogComponentColumnNameSelection(httpRetrieverSettings.entityColumnName,
                "HTTP entity input (optional)", 0, false, true, BinaryObjectDataValue.class, StringValue.class));
		
		// The trailing true makes the list editable, so a content type outside the predefined list
		// can be typed.
		addDialogComponent(new DialogComponentStringSelection(httpRetrieverSettings.entityContentType,
		        "HTTP entity content type", HttpRetrieverNodeSettings.ENTITY_CONTENT_TYPES, true));
		
		DialogComponentBoolean sizeLimit = new DialogComponentBoolean(httpRetrieverSettings.sizeLimit,
				"Enable file size limitation");
		addDialogComponent(sizeLimit);
		
		DialogComponentNumber maxSize = new DialogComponentNumber(httpRetrieverSettings.maxSize,
				"Maximum file size (kB)", 512);
		addDialogComponent(maxSize);
		
		addDialogComponent(new DialogComponentBoolean(httpRetrieverSettings.addStatusCode, "Append column with HTTP status code"));

		createNewTab("Headers");
		// Each included column becomes a request header named after the column, with the row's
		// cell value as its value.
		addDialogComponent(new DialogComponentColumnFilter2(httpRetrieverSettings.getHeaderFilter(), 0));
		
		createNewTab("Advanced");
		addDialogComponent(new DialogComponentNumber(httpRetrieverSettings.numRetries,
				"# retries after error (for each URL)", 1));
		addDialogComponent(new DialogComponentNumber(httpRetrieverSettings.connectionTimeout, "Connection timeout (ms)",
				1000, 6));
		addDialogComponent(new DialogComponentNumber(httpRetrieverSettings.socketTimeout, "Socket timeout (ms)", 1000,
				6));
		// Marks the user agent as compulsory, matching the non-null check in the cell factory, and
		// shows a 15-character field.
		addDialogComponent(new DialogComponentString(httpRetrieverSettings.userAgent, "User agent", true, 15));
		addDialogComponent(new DialogComponentBoolean(httpRetrieverSettings.acceptAllCerts, "Accept all SSL certificates (only enable this if you understand the implications!)"));
		// When enabled, an error status makes the cell factory throw instead of writing the
		// result.
		addDialogComponent(new DialogComponentBoolean(httpRetrieverSettings.failOnNonSuccessStatusCode, "Fail on non-success HTTP status code (>= 400)"));
		// When disabled, a failed request only leaves missing cells and a warning for that row.
		addDialogComponent(new DialogComponentBoolean(httpRetrieverSettings.failOnNetworkError, "Fail on network error"));
		
		createNewTab("Proxy");
		// When unchecked, the host, port and credential fields below are not read, and the system
		// default proxy provider is used instead.
		addDialogComponent(new DialogComponentBoolean(httpRetrieverSettings.useCustomProxy, "Use custom proxy server (override system default)"));
        addDialogComponent(new DialogComponentString(httpRetrieverSettings.proxyHost, "Host"));
        addDialogComponent(new DialogComponentNumberEdit(httpRetrieverSettings.proxyPort, "Port", 5));
        addDialogComponent(new DialogComponentString(httpRetrieverSettings.proxyUsername, "Username"));
        addDialogComponent(new DialogComponentString(httpRetrieverSettings.proxyPassword, "Password"));
	}

}
