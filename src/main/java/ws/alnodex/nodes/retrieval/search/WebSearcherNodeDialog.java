package ws.alnodex.nodes.retrieval.search;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentLabel;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <p>
 * The dialog for the {@link WebSearcherNodeModel}. Generic dialog composed of default dialog components.
 * </p>
 * 
 */
@Deprecated
public class WebSearcherNodeDialog extends DefaultNodeSettingsPane {
	/**
	 * <p>
	 * Create a new dialog pane.
	 * </p>
	 */
	@SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    protected WebSearcherNodeDialog() {
		super();

		// Components appear in the order they are added. Port 0 is the only input, and only
		// StringValue-compatible columns are offered.
		addDialogComponent(new DialogComponentColumnNameSelection(createSettingsQueryColumn(), "Query input", 0,
				StringValue.class));
		// The choices are the names in SEARCHERS, which are alphabetical because the map is built
		// from a TreeMap.
		addDialogComponent(new DialogComponentStringSelection(createSettingsSearcher(), "Search engine",
				WebSearcherNodeModel.SEARCHERS.keySet()));
		// The 10 here is the spinner step; the default and the 1 to 10000 bounds come from the
		// settings model.
		addDialogComponent(new DialogComponentNumber(createSettingsNumResults(), "Number of results per query", 10));
		addDialogComponent(new DialogComponentBoolean(createSettingsAppendTotalResultCount(), "Append total result count column (not supported by every searcher)"));
		addDialogComponent(new DialogComponentStringSelection(createSettingsLanguage(), "Language", WebSearcherNodeModel.LANGUAGES.keySet()));
		addDialogComponent(new DialogComponentLabel("Note: For some search engines, API keys need to be defined in Preferences."));
	}

	/**
	 * <p>
	 * Creates the {@link SettingsModel} used to store the query column name (source of query for searcher).
	 * </p>
	 * 
	 * @return The settings model.
	 */
	static SettingsModelString createSettingsQueryColumn() {
		// Starts with no column; configure guesses one when this stays unset or names a column
		// that is not present.
		return new SettingsModelString(WebSearcherNodeModel.CFGKEY_QUERY_COLUMN_NAME, null);
	}

	/**
	 * <p>
	 * Creates the {@link SettingsModel} used to store the language title.
	 * </p>
	 * 
	 * @return The settings model.
	 */
	static SettingsModelString createSettingsLanguage() {
		// These factory methods are shared with the node model, so config keys, defaults and
		// bounds cannot drift between dialog and model.
		return new SettingsModelString(WebSearcherNodeModel.CFGKEY_SEARCH_LANGUAGE, WebSearcherNodeModel.DEFAULT_LANGUAGE);
	}

	/**
	 * <p>
	 * Creates the {@link SettingsModel} used to store the number of results to return per query.
	 * </p>
	 * 
	 * @return The settings model.
	 */
	static SettingsModelIntegerBounded createSettingsNumResults() {
		// Default 10, allowed range 1 to 10000 inclusive.
		return new SettingsModelIntegerBounded(WebSearcherNodeModel.CFGKEY_NUM_RESULTS, WebSearcherNodeModel.DEFAULT_COUNT_RESULTS, 1, 10000);
	}

	/**
	 * <p>
	 * Creates the {@link SettingsModel} used to store the configured searcher.
	 * </p>
	 * 
	 * @return The settings model.
	 */
	static SettingsModelString createSettingsSearcher() {
		return new SettingsModelString(WebSearcherNodeModel.CFGKEY_SEARCH_ENGINE, WebSearcherNodeModel.DEFAULT_SEARCHER);
	}

	/**
	 * <p>
	 * Creates the {@link SettingsModel} used to store the flag whether to append the total result count or not.
	 * </p>
	 *
	 * @return The settings model.
	 */
	static SettingsModelBoolean createSettingsAppendTotalResultCount() {
		// Off by default, so the extra column only appears when explicitly enabled.
		return new SettingsModelBoolean(WebSearcherNodeModel.CFGKEY_APPEND_TOTAL_RESULT_COUNT, false);
	}
    
}
