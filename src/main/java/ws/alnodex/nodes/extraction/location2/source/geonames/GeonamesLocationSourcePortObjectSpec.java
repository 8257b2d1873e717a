/*
 * Port spec that carries a GeoNames username and a hierarchy flag from the node to downstream
 * nodes, and turns them into a working location source on demand. The values are copied from the
 * settings at construction or read back from model content under the same keys the settings use.
 * createSource wraps a cached GeoNames source in a private decorator. That decorator reruns every
 * lookup up to three times when it fails with IllegalStateException, pausing between tries.
 */
package ws.alnodex.nodes.extraction.location2.source.geonames;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.sources.GeonamesLocationSource;
import ws.alnodex.helper.collection.MultiMap;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.nodes.extraction.location2.port.AbstractLocationSourcePortObjectSpec;

public final class GeonamesLocationSourcePortObjectSpec extends AbstractLocationSourcePortObjectSpec {

	private String username;
	private boolean retrieveHierarchy;

	@SuppressWarnings("deprecation")
	public static final class Serializer extends AbstractSimplePortObjectSpec.AbstractSimplePortObjectSpecSerializer<GeonamesLocationSourcePortObjectSpec> {
	}

	/**
	 * The serializer creates an empty instance this way and then fills its fields through load.
	 */
	@SuppressWarnings("unused")
	public GeonamesLocationSourcePortObjectSpec() {}

	GeonamesLocationSourcePortObjectSpec(GeonamesLocationSourceNodeSettings nodeSettings) {
		this.username = nodeSettings.username.getStringValue();
		this.retrieveHierarchy = nodeSettings.retrieveHierarchy.getBooleanValue();
	}

	@Override
	protected void save(ModelContentWO model) {
		model.addString(GeonamesLocationSourceNodeSettings.KEY_USERNAME, username);
		model.addBoolean(GeonamesLocationSourceNodeSettings.KEY_RETRIEVE_HIERARCHY, retrieveHierarchy);
	}

	@Override
	protected void load(ModelContentRO model) throws InvalidSettingsException {
		this.username = model.getString(GeonamesLocationSourceNodeSettings.KEY_USERNAME);
		this.retrieveHierarchy = model.getBoolean(GeonamesLocationSourceNodeSettings.KEY_RETRIEVE_HIERARCHY);
	}

	@Override
	public LocationSource createSource() {
		// Each call wraps the source returned by newCachedLocationSource in a new retrying
		// wrapper, and this is where the hierarchy flag takes effect.
		return new RetryingLocationSource(GeonamesLocationSource.newCachedLocationSource(username, retrieveHierarchy));
	}

	@Override
	protected String getSummary() {
		// The summary shows only the username, not the hierarchy flag.
		return "Username: " + username;
	}

	private static final class RetryingLocationSource implements LocationSource {

		private static final NodeLogger LOGGER = NodeLogger.getLogger(RetryingLocationSource.class);
		/**
		 * Three attempts allow at most two 500 ms pauses, so about one second of waiting passes
		 * before the final failure is rethrown.
		 */
		private static final int NUM_ATTEMPTS = 3;
		private static final int WAIT_BETWEEN_ATTEMPTS_MS = 500;

		private final LocationSource wrapped;

		private RetryingLocationSource(LocationSource wrapped) {
			this.wrapped = wrapped;
		}

		@Override
		public int size() {
			return retry(wrapped::size);
		}

		@Override
		public MultiMap<String, Location> getLocations(Collection<String> locationNames, Set<Language> languages, GeoCoordinate coordinate, double distance) {
			return retry(() -> wrapped.getLocations(locationNames, languages, coordinate, distance));
		}

		@Override
		public List<Location> getLocations(GeoCoordinate coordinate, double distance) {
			return retry(() -> wrapped.getLocations(coordinate, distance));
		}

		@Override
		public MultiMap<String, Location> getLocations(Collection<String> locationNames, Set<Language> languages) {
			return retry(() -> wrapped.getLocations(locationNames, languages));
		}

		@Override
		public Collection<Location> getLocations(String locationName, Set<Language> languages) {
			return retry(() -> wrapped.getLocations(locationName, languages));
		}

		@Override
		public List<Location> getLocations(List<Integer> locationIds) {
			return retry(() -> wrapped.getLocations(locationIds));
		}

		@Override
		public Iterator<Location> getLocations() {
			return retry(wrapped::getLocations);
		}

		@Override
		public Location getLocation(int locationId) {
			return retry(() -> wrapped.getLocation(locationId));
		}

		/**
		 * Only IllegalStateException triggers a retry, and any other exception propagates at once.
		 * Example: attempt 1 fails, so it logs and sleeps, and attempt 2 fails, so it sleeps
		 * again. When attempt 3 fails, currentAttempt equals NUM_ATTEMPTS and that exception is
		 * rethrown.
		 */
		private static <T> T retry(Supplier<T> functionCall) {
			int currentAttempt = 1;
			while (true) {
				try {
					return functionCall.get();
				} catch (IllegalStateException e) {
					// The equality test holds because currentAttempt starts at 1 and grows by
					// exactly one after each failed attempt.
					if(currentAttempt == NUM_ATTEMPTS) {
						LOGGER.debugWithFormat("Final attempt %s failed - giving up", currentAttempt, e);
						throw e;
					} else {
						LOGGER.debugWithFormat("Attempt %s failed with %s - retrying in %s ms", currentAttempt, e, WAIT_BETWEEN_ATTEMPTS_MS);
						try {
							Thread.sleep(WAIT_BETWEEN_ATTEMPTS_MS);
						} catch (InterruptedException e1) {
							// An interrupt (e.g. the node is cancelled) ends the retries and stays set.
							Thread.currentThread().interrupt();
							// The caller receives the lookup's IllegalStateException here, not the
							// InterruptedException.
							throw e;
						}
						currentAttempt++;
					}
				}
			}
		}

	}

}
