/*
 * Holds a ranking node's settings, namely an input column name plus, for each ranking service, an
 * enabled flag and its option values, and moves them to and from KNIME node settings. Saving
 * writes the column name and then one nested block per list entry, keyed by the service id.
 * Loading rebuilds the list from the services that RankingServiceFactory reports. For each service
 * it reads the block back using that service's own string and string-list options, so keys saved
 * under ids the factory no longer lists are not read.
 */
package ws.alnodex.nodes.retrieval.ranking2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

import ws.alnodex.nodes.NodeSettings;
import ws.alnodex.retrieval.configuration.ConfigurationOption;
import ws.alnodex.retrieval.configuration.StringConfigurationOption;
import ws.alnodex.retrieval.configuration.StringListConfigurationOption;
import ws.alnodex.retrieval.ranking.RankingService;

public class RankingServices2NodeSettings implements NodeSettings {

	/**
	 * Key for the top-level entry that holds the value of inputColumn.
	 */
	private static final String CFGKEY_URL_COLUMN_NAME = "urlColumnName";
	/**
	 * Key for the boolean inside each service's nested block; the other keys in that block come
	 * from the option objects' getKey().
	 */
	private static final String CFGKEY_ENABLED = "enabled";

	/**
	 * Package-private and mutable, so code in this package reads and sets it directly; it is null
	 * after loading when the key is absent.
	 */
	String inputColumn;

	/**
	 * One service's saved state. The configuration map's values must match their option type: a
	 * String for StringConfigurationOption and a List of String for StringListConfigurationOption,
	 * as the casts in saveSettingsTo require.
	 */
	static class ServiceConfig {
		final RankingService.RankingServiceMetaInfo<?> serviceMetaInfo;
		final boolean enabled;
		final Map<ConfigurationOption<?>, ?> configuration;

		ServiceConfig(RankingService.RankingServiceMetaInfo<?> serviceMetaInfo, boolean enabled, Map<ConfigurationOption<?>, ?> configuration) {
			this.serviceMetaInfo = serviceMetaInfo;
			this.enabled = enabled;
			this.configuration = configuration;
		}
	}

	/**
	 * Filled by loadValidatedSettingsFrom in the order the factory lists its services;
	 * saveSettingsTo writes the entries in this same order.
	 */
	final List<ServiceConfig> serviceConfig = new ArrayList<>();

	@Override
	public void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(CFGKEY_URL_COLUMN_NAME, inputColumn);

		for (ServiceConfig config : serviceConfig) {
			// Each entry gets its own sub-settings named by the service id, so two entries with
			// the same id would collide under one key.
			NodeSettingsWO currentSettings = settings.addNodeSettings(config.serviceMetaInfo.getServiceId());
			currentSettings.addBoolean(CFGKEY_ENABLED, config.enabled);

			for (Map.Entry<ConfigurationOption<?>, ?> configEntry : config.configuration.entrySet()) {
				Object value = configEntry.getValue();
				// The option's type decides both the cast of the value and the writer method; the
				// two branches mirror the two reader branches in loadValidatedSettingsFrom.
				if (configEntry.getKey() instanceof StringConfigurationOption) {
					currentSettings.addString(configEntry.getKey().getKey(), (String) value);
				} else if (configEntry.getKey() instanceof StringListConfigurationOption) {
					@SuppressWarnings("unchecked")
					String[] stringArray = ((List<String>) value).toArray(String[]::new);
					currentSettings.addStringArray(configEntry.getKey().getKey(), stringArray);
				} else {
					// A map holding any other option type makes saving fail outright instead of
					// dropping the value.
					throw new IllegalStateException("Unexpected config type " + configEntry.getKey().getClass());
				}
			}
		}
	}

	@Override
	public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// Passing a default makes a missing key yield null instead of an exception.
		inputColumn = settings.getString(CFGKEY_URL_COLUMN_NAME, null);

		// Clearing first means a load replaces the whole list, so entries from a previous load do
		// not stay behind.
		serviceConfig.clear();
		for (RankingService.RankingServiceMetaInfo<?> service : RankingServiceFactory.getServices()) {
			// If a service's block is absent, the exception is swallowed and that service gets no
			// entry, so the list can be shorter than the factory's.
			try {
				NodeSettingsRO currentSettings = settings.getNodeSettings(service.getServiceId());
				// An absent flag reads as disabled.
				boolean enabled = currentSettings.getBoolean(CFGKEY_ENABLED, false);

				Map<ConfigurationOption<?>, Object> configMap = new LinkedHashMap<>();
				// LinkedHashMap keeps the service's option order, so saving writes the options
				// back in the same order.
				for (ConfigurationOption<?> configOption : service.getConfigurationOptions()) {
					if (configOption instanceof StringConfigurationOption) {
						String configValue = currentSettings.getString(configOption.getKey(), null);
						configMap.put(configOption, configValue);
					} else if (configOption instanceof StringListConfigurationOption) {
						// A missing array reads as an empty list, while a missing string option in
						// the branch above reads as null.
						String[] configValue = currentSettings.getStringArray(configOption.getKey(), new String[0]);
						configMap.put(configOption, Arrays.asList(configValue));
					} // other option types are skipped
				}

				serviceConfig.add(new ServiceConfig(service, enabled, configMap));
			} catch (InvalidSettingsException e) {
				// ignore
			}
		}
	}

	/**
	 * Nothing is checked up front, so any problems only show up while loading.
	 */
	@Override
	public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

}
