package ws.alnodex.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an {@link Instance}: features and weight first, then {@link #create(String)} with its
 * category.
 */
public final class InstanceBuilder {

    private final Map<String, Object> features = new LinkedHashMap<>();

    private int weight = 1;

    /** @return This builder, with the numeric feature set. */
    public InstanceBuilder set(String name, double value) {
        features.put(name, value);
        return this;
    }

    /** @return This builder, with the nominal feature set. */
    public InstanceBuilder set(String name, String value) {
        features.put(name, value);
        return this;
    }

    /** @return This builder, with the text feature set. */
    public InstanceBuilder setText(String text) {
        return set(Instance.TEXT, text);
    }

    /** @return This builder, with the weight set (1 by default). */
    public InstanceBuilder weight(int weight) {
        this.weight = weight;
        return this;
    }

    /** @return The instance with the features set so far and the given category. */
    public Instance create(String category) {
        return new Instance(new LinkedHashMap<>(features), category, weight);
    }

}
