package ws.alnodex.core;

import java.util.Collections;
import java.util.Map;

/**
 * A labelled item for training: its features by name (numeric values as {@link Double}, nominal
 * ones and texts as {@link String}), its category and its weight. Create it with
 * {@link InstanceBuilder}.
 */
public final class Instance {

    /** The name of the text feature. */
    public static final String TEXT = "text";

    private final Map<String, Object> features;

    private final String category;

    private final int weight;

    Instance(Map<String, Object> features, String category, int weight) {
        this.features = Collections.unmodifiableMap(features);
        this.category = category;
        this.weight = weight;
    }

    /** @return The features by name, in the order they were set. */
    public Map<String, Object> getFeatures() {
        return features;
    }

    /** @return The text feature, or <code>null</code>. */
    public String getText() {
        return (String) features.get(TEXT);
    }

    public String getCategory() {
        return category;
    }

    /** @return How many times the instance counts. */
    public int getWeight() {
        return weight;
    }

}
