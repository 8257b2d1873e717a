/*
 * Holds the node's settings models and saves, validates and loads them as one group. The
 * tableInput flag, fixed at construction, decides whether the query column name or the literal
 * query is handled; the other setting keeps its default. The nested settings model stores the
 * free-form key and value strings of the chosen searcher's configuration under a single
 * sub-config.
 */
package ws.alnodex.nodes.retrieval.search2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.config.Config;
import org.knime.core.node.defaultnodesettings.SettingsModel;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.helper.constants.Language;
import ws.alnodex.nodes.NodeSettings;
import ws.alnodex.retrieval.search.Searcher;

class WebSearcher2NodeSettings implements NodeSettings {

    /**
     * Keeps an arbitrary map of string keys and values, saved as one sub-config named by configKey
     * with one string entry per key.
     */
    static final class SearcherConfigSettingsModel extends SettingsModel {

        private final String configKey;
        /**
         * This map is replaced, never changed in place, by load and setKeyValues.
         */
        private Map<String, String> keyValues;

        private SearcherConfigSettingsModel(String configKey) {
            this(configKey, new HashMap<>());
        }

        private SearcherConfigSettingsModel(String configKey, Map<String, String> keyValues) {
            this.configKey = configKey;
            this.keyValues = keyValues;
        }

        @Override
        protected SearcherConfigSettingsModel createClone() {
            // The clone gets its own copy of the map, so changing one does not affect the other.
            return new SearcherConfigSettingsModel(configKey, new HashMap<>(keyValues));
        }

        @Override
        protected String getModelTypeID() {
            return "settingsModelSearcherConfig";
        }

        @Override
        protected String getConfigName() {
            return configKey;
        }

        @Override
        protected void loadSettingsForDialog(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
            // Load failures in the dialog become NotConfigurableException, the type the dialog API
            // expects.
            try {
                loadSettingsForModel(settings);
            } catch (InvalidSettingsException e) {
                throw new NotConfigurableException(e.getMessage(), e);
            }
        }

        @Override
        protected void saveSettingsForDialog(NodeSettingsWO settings) throws InvalidSettingsException {
            saveSettingsForModel(settings);
        }

        @Override
        protected void validateSettingsForModel(NodeSettingsRO settings) throws InvalidSettingsException {
            // searcher settings are not validated
        }

        @Override
        protected void loadSettingsForModel(NodeSettingsRO settings) throws InvalidSettingsException {
            // A fresh map is built on each load, and a missing sub-config leaves it empty instead
            // of failing.
            keyValues = new HashMap<>();
            if (settings.containsKey(configKey)) {
                Config searcherSettings = settings.getConfig(configKey);
                for (String key : searcherSettings) {
                    keyValues.put(key, searcherSettings.getString(key));
                }
            }
        }

        @Override
        protected void saveSettingsForModel(NodeSettingsWO settings) {
            // The sub-config is always written, even when the map is empty, so a later load finds
            // the key.
            Config searcherSettings = settings.addConfig(configKey);
            for (Map.Entry<String, String> configEntry : keyValues.entrySet()) {
                searcherSettings.addString(configEntry.getKey(), configEntry.getValue());
            }
        }

        @Override
        public String toString() {
            return keyValues.toString();
        }

        /**
         * Returns a read-only view of the current map; after setKeyValues replaces the map, an
         * earlier view still shows the old values.
         */
        Map<String, String> getKeyValues() {
            return Collections.unmodifiableMap(keyValues);
        }

        void setKeyValues(Map<String, String> keyValues) {
            // Copies the argument, so later changes to the caller's map do not leak in.
            this.keyValues = new HashMap<>(keyValues);
        }

        void clearKeyValues() {
            setKeyValues(Collections.emptyMap());
        }
    }

    /**
     * Computed once when the class loads: the id of the first searcher the factory lists, or null
     * when it lists none.
     */
    private final static String DEFAULT_SEARCHER = WebSearcherFactory.getSearchers().stream().findFirst().map(Searcher.SearcherMetaInfo::getSearcherId).orElse(null);

    private final static int DEFAULT_COUNT_RESULTS = 10;

    private final static String DEFAULT_LANGUAGE = Language.ENGLISH.getName();

    private final boolean tableInput;

    final SettingsModelString queryColumnName = new SettingsModelString("queryColumnName", null);
    final SettingsModelString query = new SettingsModelString("query", "");
    final SettingsModelString searchEngine = new SettingsModelString("searchEngine", DEFAULT_SEARCHER);
    /**
     * Bounded to between 1 and 10000 results per query, with a default of 10.
     */
    final SettingsModelIntegerBounded numResults = new SettingsModelIntegerBounded("resultCount", DEFAULT_COUNT_RESULTS, 1, 10000);
    final SettingsModelString language = new SettingsModelString("searchLanguage", DEFAULT_LANGUAGE);
    final SettingsModelBoolean appendTotalResultCount = new SettingsModelBoolean("appendTotalResultCount", true);
    final SettingsModelString outputColumnsPrefix = new SettingsModelString("outputColumnsPrefix", "");
    /**
     * Defaults to true only with table input, and is disabled without it, since there is then no
     * real input row ID.
     */
    final SettingsModelBoolean appendRowKey;
    final SearcherConfigSettingsModel searcherConfig = new SearcherConfigSettingsModel("searcherConfig");

    WebSearcher2NodeSettings(boolean tableInput) {
        this.tableInput = tableInput;
        appendRowKey = new SettingsModelBoolean("appendRowKey", tableInput);
        if (!tableInput) {
            appendRowKey.setEnabled(false);
        }
    }

    /**
     * Saves only one of queryColumnName and query, depending on tableInput. The validate and load
     * methods below must handle the same set of keys, or loading fails on a missing key.
     */
    @Override
    public void saveSettingsTo(NodeSettingsWO settings) {
        if (tableInput) {
            queryColumnName.saveSettingsTo(settings);
        } else {
            query.saveSettingsTo(settings);
        }
        searchEngine.saveSettingsTo(settings);
        numResults.saveSettingsTo(settings);
        language.saveSettingsTo(settings);
        appendTotalResultCount.saveSettingsTo(settings);
        outputColumnsPrefix.saveSettingsTo(settings);
        appendRowKey.saveSettingsTo(settings);
        searcherConfig.saveSettingsTo(settings);
    }

    @Override
    public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Expects the keys that saveSettingsTo wrote for the same tableInput value; only
        // searcherConfig tolerates a missing key.
        if (tableInput) {
            queryColumnName.loadSettingsFrom(settings);
        } else {
            query.loadSettingsFrom(settings);
        }
        searchEngine.loadSettingsFrom(settings);
        numResults.loadSettingsFrom(settings);
        language.loadSettingsFrom(settings);
        appendTotalResultCount.loadSettingsFrom(settings);
        outputColumnsPrefix.loadSettingsFrom(settings);
        appendRowKey.loadSettingsFrom(settings);
        searcherConfig.loadSettingsFrom(settings);
    }

    @Override
    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Checks the same keys as the load method, so the load can assume they are present and
        // valid.
        if (tableInput) {
            queryColumnName.validateSettings(settings);
        } else {
            query.validateSettings(settings);
        }
        searchEngine.validateSettings(settings);
        numResults.validateSettings(settings);
        language.validateSettings(settings);
        appendTotalResultCount.validateSettings(settings);
        outputColumnsPrefix.validateSettings(settings);
        appendRowKey.validateSettings(settings);
        searcherConfig.validateSettings(settings);
    }
}
