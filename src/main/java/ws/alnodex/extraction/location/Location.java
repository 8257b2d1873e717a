package ws.alnodex.extraction.location;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * An immutable place from a gazetteer: its id there, names, type, coordinate, population and the
 * ids of the places it lies in (its hierarchy, outermost first, when known).
 */
public final class Location {

    /**
     * Another name of a location, in a language or, when the language is <code>null</code>, in any.
     *
     * @param name The name.
     * @param language Its language, or <code>null</code>.
     */
    public record AlternativeName(String name, Language language) {
    }

    private final int id;
    private final String primaryName;
    private final List<AlternativeName> alternativeNames;
    private final LocationType type;
    private final GeoCoordinate coordinate;
    private final Long population;
    private final List<Integer> ancestorIds;

    /**
     * @param id The id in the gazetteer.
     * @param primaryName The main name.
     * @param alternativeNames The other names.
     * @param type The type.
     * @param coordinate The coordinate, or <code>null</code>.
     * @param population The population, or <code>null</code>.
     * @param ancestorIds The ids of the enclosing places, outermost first; empty when unknown.
     */
    public Location(int id, String primaryName, List<AlternativeName> alternativeNames, LocationType type,
            GeoCoordinate coordinate, Long population, List<Integer> ancestorIds) {
        this.id = id;
        this.primaryName = Objects.requireNonNull(primaryName, "primaryName");
        this.alternativeNames = List.copyOf(alternativeNames);
        this.type = type != null ? type : LocationType.UNDETERMINED;
        this.coordinate = coordinate;
        this.population = population;
        this.ancestorIds = List.copyOf(ancestorIds);
    }

    public int getId() {
        return id;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public LocationType getType() {
        return type;
    }

    /** @return The coordinate, or <code>null</code> when unknown. */
    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    /** @return The population, or <code>null</code> when unknown. */
    public Long getPopulation() {
        return population;
    }

    /**
     * @param name A name, compared case-insensitively.
     * @param languages The languages an alternative name may be in; names without a language
     *            always count.
     * @return <code>true</code> when the primary name or a fitting alternative name is that name.
     */
    public boolean hasName(String name, Set<Language> languages) {
        if (primaryName.equalsIgnoreCase(name)) {
            return true;
        }
        return alternativeNames.stream().anyMatch(alternative -> alternative.name().equalsIgnoreCase(name)
                && (alternative.language() == null || languages.contains(alternative.language())));
    }

    /**
     * @param other Another location.
     * @return <code>true</code> when this lies in the other, by the known hierarchy.
     */
    public boolean isDescendantOf(Location other) {
        return ancestorIds.contains(other.id);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Location other && other.id == id && other.primaryName.equals(primaryName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, primaryName);
    }

    @Override
    public String toString() {
        return primaryName + " (" + type + ", id " + id + (coordinate != null ? ", " + coordinate : "")
                + (population != null ? ", population " + population : "") + ")";
    }

}
