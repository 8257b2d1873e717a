package ws.alnodex.extraction.location.disambiguation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationAnnotation;

/**
 * Chooses by rules: a location tied to a location of another name in the text (one lies in the
 * other, or they are near) comes first, then the larger population. Every name is kept; no trust is
 * given.
 */
public final class HeuristicDisambiguation implements LocationDisambiguation {

    /** Two locations within this distance (kilometers) count as near. */
    static final double NEAR_KM = 150;

    @Override
    public List<LocationAnnotation> disambiguate(String text, List<Mention> mentions) {
        List<LocationAnnotation> annotations = new ArrayList<>();
        for (Mention mention : mentions) {
            Location best = mention.candidates().stream()
                    .max(Comparator.comparingInt((Location l) -> countRelated(l, mention, mentions))
                            .thenComparingLong(l -> l.getPopulation() != null ? l.getPopulation() : 0))
                    .orElseThrow();
            annotations.add(new LocationAnnotation(mention.startPosition(), mention.value(), best,
                    LocationAnnotation.NO_TRUST));
        }
        return annotations;
    }

    /**
     * @return The number of other names in the text with a location that lies in the given one,
     *         encloses it, or is near it.
     */
    static int countRelated(Location location, Mention mention, List<Mention> mentions) {
        int related = 0;
        for (Mention other : mentions) {
            if (other != mention && !other.value().equalsIgnoreCase(mention.value())
                    && other.candidates().stream().anyMatch(o -> isRelated(location, o))) {
                related++;
            }
        }
        return related;
    }

    private static boolean isRelated(Location a, Location b) {
        if (a.isDescendantOf(b) || b.isDescendantOf(a)) {
            return true;
        }
        return a.getCoordinate() != null && b.getCoordinate() != null
                && a.getCoordinate().distance(b.getCoordinate()) <= NEAR_KM;
    }

}
