package ws.alnodex.extraction.location.disambiguation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ws.alnodex.classification.dt.QuickDtModel;
import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationAnnotation;
import ws.alnodex.extraction.location.LocationType;

/**
 * Chooses with a classifier: for each candidate location of a name, the model gives the probability
 * that it is the one meant, from the features below; the most probable candidate is kept when that
 * probability reaches the minimum trust, and the probability becomes the annotation's trust.
 * <p>
 * Features: {@value #POPULATION} (log10 of population + 1), {@value #POPULATION_RANK} (0 for the most
 * populous candidate of the name, 1 for the next, ...), {@value #COUNTRY} and {@value #CITY} (1 or
 * 0 by type), {@value #AMBIGUITY} (number of candidates of the name), {@value #RELATED} (number of
 * other names in the text with a location that lies in this one, encloses it or is near it) and
 * {@value #PRIMARY_NAME} (1 when the name as written is the location's primary name).
 */
public final class FeatureBasedDisambiguation implements LocationDisambiguation {

    public static final String POPULATION = "population";
    public static final String POPULATION_RANK = "populationRank";
    public static final String COUNTRY = "country";
    public static final String CITY = "city";
    public static final String AMBIGUITY = "ambiguity";
    public static final String RELATED = "related";
    public static final String PRIMARY_NAME = "primaryName";

    private final QuickDtModel model;
    private final double trust;

    /**
     * @param model The classifier.
     * @param trust The minimum probability for a name to be kept, in [0, 1].
     */
    public FeatureBasedDisambiguation(QuickDtModel model, double trust) {
        this.model = model;
        this.trust = trust;
    }

    @Override
    public List<LocationAnnotation> disambiguate(String text, List<Mention> mentions) {
        List<LocationAnnotation> annotations = new ArrayList<>();
        for (Mention mention : mentions) {
            List<Location> byPopulation = new ArrayList<>(mention.candidates());
            byPopulation.sort(Comparator.comparingLong((Location l) -> population(l)).reversed());
            Location best = null;
            double bestProbability = -1;
            for (Location candidate : mention.candidates()) {
                double probability = model.getProbability(features(candidate, mention, mentions, byPopulation));
                if (probability > bestProbability) {
                    best = candidate;
                    bestProbability = probability;
                }
            }
            if (best != null && bestProbability >= trust) {
                annotations.add(new LocationAnnotation(mention.startPosition(), mention.value(), best, bestProbability));
            }
        }
        return annotations;
    }

    private static Map<String, Double> features(Location candidate, Mention mention, List<Mention> mentions,
            List<Location> byPopulation) {
        Map<String, Double> features = new HashMap<>();
        features.put(POPULATION, Math.log10(population(candidate) + 1));
        features.put(POPULATION_RANK, (double) byPopulation.indexOf(candidate));
        features.put(COUNTRY, candidate.getType() == LocationType.COUNTRY ? 1.0 : 0.0);
        features.put(CITY, candidate.getType() == LocationType.CITY ? 1.0 : 0.0);
        features.put(AMBIGUITY, (double) mention.candidates().size());
        features.put(RELATED, (double) HeuristicDisambiguation.countRelated(candidate, mention, mentions));
        features.put(PRIMARY_NAME, candidate.getPrimaryName().equalsIgnoreCase(mention.value()) ? 1.0 : 0.0);
        return features;
    }

    private static long population(Location location) {
        return location.getPopulation() != null ? location.getPopulation() : 0;
    }

}
