/*
 * Presents a fixed list of location sources as a single source, and each query walks the list in
 * the order given. Lookups by name and by coordinate merge the answers and drop repeated
 * locations. The lookup by id stops at the first source that knows the id. Listing and counting
 * chain or add up the sources.
 */
package ws.alnodex.extraction.location.sources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.helper.collection.MultiMap;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * Asks several {@link LocationSource}s as one.
 */
public final class CombinedLocationSource implements LocationSource {

    /** How the answers of the sources are joined. */
    public enum QueryMode {
        /** Every source is asked, and the answers are joined (without duplicates). */
        COMBINE
    }

    private final QueryMode queryMode;
    private final List<LocationSource> sources;

    /**
     * @param queryMode How the answers are joined.
     * @param sources The sources, asked in this order.
     */
    public CombinedLocationSource(QueryMode queryMode, Collection<LocationSource> sources) {
        this.queryMode = queryMode;
        // Copied, so changing the passed collection later does not change which sources are asked.
        this.sources = new ArrayList<>(sources);
    }

    @Override
    public MultiMap<String, Location> getLocations(Collection<String> locationNames, Set<Language> languages) {
        MultiMap<String, Location> result = new MultiMap<>();
        for (LocationSource source : sources) {
            // A location already stored under the same name, for example one returned by an
            // earlier source, is skipped, so the first source's answers come first.
            source.getLocations(locationNames, languages).forEach((name, locations) -> locations.stream()
                    .filter(l -> !result.getValues(name).contains(l)).forEach(l -> result.add(name, l)));
        }
        return result;
    }

    @Override
    public List<Location> getLocations(GeoCoordinate coordinate, double distance) {
        // The linked set drops repeats across sources but keeps first-seen order; the sort below
        // is stable, so places at equal distance stay in that order.
        Set<Location> locations = new LinkedHashSet<>();
        sources.forEach(source -> locations.addAll(source.getLocations(coordinate, distance)));
        List<Location> result = new ArrayList<>(locations);
        result.sort((a, b) -> Double.compare(a.getCoordinate().distance(coordinate), b.getCoordinate().distance(coordinate)));
        return result;
    }

    @Override
    public Location getLocation(int locationId) {
        // When several sources hold the same id, the list order decides which answer wins.
        for (LocationSource source : sources) {
            Location location = source.getLocation(locationId);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    @Override
    public Iterator<Location> getLocations() {
        // The sources' locations follow one another in list order, and repeats are not removed
        // here.
        return sources.stream().flatMap(source -> {
            Iterable<Location> all = source::getLocations;
            return java.util.stream.StreamSupport.stream(all.spliterator(), false);
        }).iterator();
    }

    @Override
    public int size() {
        // A location held by two sources is counted twice, unlike in the merged lookups.
        return sources.stream().mapToInt(LocationSource::size).sum();
    }

    @Override
    public String toString() {
        return "CombinedLocationSource " + queryMode + " " + sources;
    }

}
