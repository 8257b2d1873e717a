/*
 * Checks that InformationGainFeatureRanker orders features by information gain on six instances,
 * and checks each score. The three features are a numeric one that separates the classes, a
 * nominal one that separates them partly, and one that separates them not at all.
 */
package ws.alnodex.classification.featureselection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.knime.core.node.ExecutionContext;

import ws.alnodex.core.Instance;
import ws.alnodex.core.InstanceBuilder;
import ws.alnodex.nodes.KnimeProgressAdapter;

class InformationGainFeatureRankerTest {

    private static Instance instance(String outlook, double temperature, String noise, String category) {
        return new InstanceBuilder().set("outlook", outlook).set("temperature", temperature).set("noise", noise)
                .create(category);
    }

    @Test
    void informativeFeatureRanksFirst() {
        // temperature splits the classes at 20 (numeric, discretised), outlook half of them, noise none
        List<Instance> instances = List.of(instance("sunny", 25, "a", "play"), instance("sunny", 30, "b", "play"),
                instance("rain", 22, "a", "play"), instance("sunny", 10, "a", "stay"), instance("rain", 12, "b", "stay"),
                instance("rain", 5, "a", "stay"));
        FeatureRanking ranking = new InformationGainFeatureRanker().rankFeatures(instances,
                new KnimeProgressAdapter(new ExecutionContext()));
        assertEquals(List.of("temperature", "outlook", "noise"), ranking.getAll().stream().map(RankedFeature::getName).toList());
        // 1 bit; 1 - (3/6 H(2/3) + 3/6 H(1/3)) bits; none
        assertEquals(1, ranking.getAll().get(0).getScore(), 1e-9);
        // Outlook: sunny holds 2 play and 1 stay, rain 1 play and 2 stay, each with entropy H(1/3)
        // ≈ 0.9183, so the gain is 1 − 0.9183 = 0.0817.
        assertEquals(0.0817, ranking.getAll().get(1).getScore(), 1e-4);
        // Noise: "a" holds 2 play and 2 stay, "b" 1 and 1, both with entropy 1 bit, so the gain is
        // 1 − 1 = 0.
        assertEquals(0, ranking.getAll().get(2).getScore(), 1e-9);
    }

}
