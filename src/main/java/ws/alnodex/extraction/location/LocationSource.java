package ws.alnodex.extraction.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ws.alnodex.helper.collection.MultiMap;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * A gazetteer: gives locations by name, by id and around a coordinate. Implementations give the
 * name lookup, the radius lookup, the id lookup, all locations and the size; the other lookups
 * follow from these.
 */
public interface LocationSource {

    /**
     * @param locationNames The names to look up (case-insensitive).
     * @param languages The languages of the names.
     * @return For each name that matched, the locations of that name (the key is the name as given).
     */
    MultiMap<String, Location> getLocations(Collection<String> locationNames, Set<Language> languages);

    /**
     * @param coordinate The center.
     * @param distance The radius in kilometers.
     * @return The locations within the radius, nearest first.
     */
    List<Location> getLocations(GeoCoordinate coordinate, double distance);

    /**
     * @param locationId An id.
     * @return The location with this id, or <code>null</code>.
     */
    Location getLocation(int locationId);

    /** @return All locations, one by one. */
    Iterator<Location> getLocations();

    /** @return The number of locations. */
    int size();

    /**
     * @param locationName A name (case-insensitive).
     * @param languages The languages of the name.
     * @return The locations of that name.
     */
    default Collection<Location> getLocations(String locationName, Set<Language> languages) {
        return getLocations(List.of(locationName), languages).getValues(locationName);
    }

    /**
     * @param locationNames The names to look up.
     * @param languages The languages of the names.
     * @param coordinate The center.
     * @param distance The radius in kilometers.
     * @return As {@link #getLocations(Collection, Set)}, but only the locations within the radius.
     */
    default MultiMap<String, Location> getLocations(Collection<String> locationNames, Set<Language> languages,
            GeoCoordinate coordinate, double distance) {
        MultiMap<String, Location> result = new MultiMap<>();
        getLocations(locationNames, languages).forEach((name, locations) -> locations.stream()
                .filter(l -> l.getCoordinate() != null && l.getCoordinate().distance(coordinate) <= distance)
                .forEach(l -> result.add(name, l)));
        return result;
    }

    /**
     * @param locationIds Ids.
     * @return The locations of those ids that exist, in the order of the ids.
     */
    default List<Location> getLocations(List<Integer> locationIds) {
        List<Location> locations = new ArrayList<>();
        locationIds.stream().map(this::getLocation).filter(Objects::nonNull).forEach(locations::add);
        return locations;
    }

}
