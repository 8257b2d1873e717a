/*
 * Builds the settings dialog for the first node version on top of a fresh settings object. The
 * default tab offers the URL column, the size limit and the status-code option, while an
 * "Advanced" tab holds retries, timeouts and the user agent. Each component is bound to a settings
 * model, so the default pane loads and saves these values. Method, entity, header and proxy
 * options are not offered here.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

/**
 * Dialog of the <tt>HTTP GET</tt> node.
 * 
 */
public class HttpRetrieverNodeDialog extends DefaultNodeSettingsPane {

	private final HttpRetrieverNodeSettings httpRetrieverSettings = new HttpRetrieverNodeSettings();

	protected HttpRetrieverNodeDialog() {
		super();
		// Index 0 takes the column choices from the first input port, and only StringValue columns
		// are listed.
		addDialogComponent(new DialogComponentColumnNameSelection(httpRetrieverSettings.urlColumnName, "URL input", 0,
				StringValue.class));
		DialogComponentBoolean sizeLimit = new DialogComponentBoolean(httpRetrieverSettings.sizeLimit,
				"Enable file size limitation");
		addDialogComponent(sizeLimit);
		// 512 is the spinner step in kilobytes.
		DialogComponentNumber maxSize = new DialogComponentNumber(httpRetrieverSettings.maxSize,
				"Maximum file size (kB)", 512);
		addDialogComponent(maxSize);
		addDialogComponent(new DialogComponentBoolean(httpRetrieverSettings.addStatusCode, "Append column with HTTP status code"));

		createNewTab("Advanced");
		addDialogComponent(new DialogComponentNumber(httpRetrieverSettings.numRetries,
				"# retries after error (for each URL)", 1));
		// Timeouts step by 1000 ms in a six-character field.
		addDialogComponent(new DialogComponentNumber(httpRetrieverSettings.connectionTimeout, "Connection timeout (ms)",
				1000, 6));
		addDialogComponent(new DialogComponentNumber(httpRetrieverSettings.socketTimeout, "Socket timeout (ms)", 1000,
				6));
		addDialogComponent(new DialogComponentString(httpRetrieverSettings.userAgent, "User agent"));
	}
}
