package ws.alnodex.extraction.location.scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ws.alnodex.classification.dt.QuickDtModel;
import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationAnnotation;
import ws.alnodex.extraction.location.LocationExtractor;
import ws.alnodex.extraction.location.LocationType;
import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * Detects the scope with a classifier: the locations extracted from the text (with a coordinate)
 * are scored by the model from the features below, and the best-scored one (the earliest on ties)
 * is the scope.
 * <p>
 * Features: {@value #FREQUENCY} (share of the annotations naming the location), {@value #FIRST_POSITION}
 * (index of its first mention divided by the text length), {@value #POPULATION} (log10 of population + 1),
 * {@value #COUNTRY} and {@value #CITY} (1 or 0 by type), {@value #DESCENDANTS} (share of the other
 * extracted locations that lie in this one) and {@value #TRUST} (the highest trust of its annotations,
 * 0 without trust).
 */
public final class FeatureBasedScopeDetector implements ScopeDetector {

    public static final String FREQUENCY = "frequency";
    public static final String FIRST_POSITION = "firstPosition";
    public static final String POPULATION = "population";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String DESCENDANTS = "descendants";
    public static final String TRUST = "trust";

    private final LocationExtractor extractor;
    private final QuickDtModel model;

    /**
     * @param extractor Extracts the locations of a text.
     * @param model The classifier.
     */
    public FeatureBasedScopeDetector(LocationExtractor extractor, QuickDtModel model) {
        this.extractor = extractor;
        this.model = model;
    }

    @Override
    public GeoCoordinate getScope(String text) {
        Map<Location, List<LocationAnnotation>> byLocation = new LinkedHashMap<>();
        int total = 0;
        for (LocationAnnotation annotation : extractor.getAnnotations(text)) {
            if (annotation.getLocation().getCoordinate() != null) {
                byLocation.computeIfAbsent(annotation.getLocation(), l -> new ArrayList<>()).add(annotation);
                total++;
            }
        }
        Location scope = null;
        double bestScore = -1;
        for (Map.Entry<Location, List<LocationAnnotation>> entry : byLocation.entrySet()) {
            Location location = entry.getKey();
            Map<String, Double> features = new HashMap<>();
            features.put(FREQUENCY, (double) entry.getValue().size() / total);
            features.put(FIRST_POSITION, (double) entry.getValue().get(0).getStartPosition() / text.length());
            features.put(POPULATION, Math.log10((location.getPopulation() != null ? location.getPopulation() : 0) + 1));
            features.put(COUNTRY, location.getType() == LocationType.COUNTRY ? 1.0 : 0.0);
            features.put(CITY, location.getType() == LocationType.CITY ? 1.0 : 0.0);
            long descendants = byLocation.keySet().stream().filter(other -> other.isDescendantOf(location)).count();
            features.put(DESCENDANTS, byLocation.size() > 1 ? (double) descendants / (byLocation.size() - 1) : 0);
            features.put(TRUST, entry.getValue().stream().mapToDouble(a -> Math.max(0, a.getTrust())).max().orElse(0));
            double score = model.getProbability(features);
            if (score > bestScore) {
                scope = location;
                bestScore = score;
            }
        }
        return scope != null ? scope.getCoordinate() : null;
    }

}
