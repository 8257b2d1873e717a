package ws.alnodex.classification.featureselection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ws.alnodex.core.Instance;
import ws.alnodex.helper.ProgressReporter;

/**
 * Ranks features by their information gain (in bits) about the category: the class entropy less
 * the entropy left once the feature's value is known, instances counted by weight. A nominal
 * feature's values are taken as they are; a numeric feature is discretised into two bins at the
 * cut between neighbouring values that gains most. An instance without the feature has the value
 * "missing".
 */
public class InformationGainFeatureRanker implements FeatureRanker {

    @Override
    public FeatureRanking rankFeatures(Collection<? extends Instance> dataset, ProgressReporter progress) {
        Set<String> names = new LinkedHashSet<>();
        dataset.forEach(instance -> names.addAll(instance.getFeatures().keySet()));
        progress.startTask("Information gain", names.size());
        List<RankedFeature> ranked = new ArrayList<>();
        for (String name : names) {
            if (progress.isCancelled()) {
                throw new IllegalStateException("Cancelled");
            }
            boolean numeric = dataset.stream().map(i -> i.getFeatures().get(name)).allMatch(v -> v == null || v instanceof Double);
            ranked.add(new RankedFeature(name, numeric ? numericGain(dataset, name) : gain(dataset, i -> i.getFeatures().get(name))));
            progress.increment(1);
        }
        return new FeatureRanking(ranked);
    }

    private static double numericGain(Collection<? extends Instance> dataset, String name) {
        double best = gain(dataset, i -> i.getFeatures().get(name) == null);
        for (double cut : dataset.stream().map(i -> i.getFeatures().get(name)).filter(v -> v != null)
                .mapToDouble(v -> (Double) v).distinct().sorted().toArray()) {
            best = Math.max(best, gain(dataset, i -> {
                Object value = i.getFeatures().get(name);
                return value == null ? null : (Double) value > cut;
            }));
        }
        return best;
    }

    /** @return The information gain of the partition by the given value. */
    static double gain(Collection<? extends Instance> dataset, Function<Instance, Object> value) {
        Map<String, Double> classCounts = new HashMap<>();
        Map<Object, Map<String, Double>> partitions = new HashMap<>();
        double total = 0;
        for (Instance instance : dataset) {
            Object key = value.apply(instance);
            classCounts.merge(instance.getCategory(), (double) instance.getWeight(), Double::sum);
            partitions.computeIfAbsent(key == null ? "missing" : key, k -> new HashMap<>())
                    .merge(instance.getCategory(), (double) instance.getWeight(), Double::sum);
            total += instance.getWeight();
        }
        double gain = entropy(classCounts);
        for (Map<String, Double> partition : partitions.values()) {
            double size = partition.values().stream().mapToDouble(Double::doubleValue).sum();
            gain -= size / total * entropy(partition);
        }
        return gain;
    }

    private static double entropy(Map<String, Double> counts) {
        double total = counts.values().stream().mapToDouble(Double::doubleValue).sum();
        double entropy = 0;
        for (double count : counts.values()) {
            entropy -= count > 0 ? count / total * Math.log(count / total) / Math.log(2) : 0;
        }
        return entropy;
    }

}
