/*
 * An immutable value pairing a category name with a probability and a count; CategoryEntries
 * builds and holds these.
 */
package ws.alnodex.core;

import java.io.Serializable;

/**
 * A category with its probability and its count (e.g. of documents or of term occurrences).
 */
public final class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final double probability;

    private final long count;

    public Category(String name, double probability, long count) {
        this.name = name;
        this.probability = probability;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public double getProbability() {
        return probability;
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        // Prints name=probability (count), e.g. arts=0.25 (3).
        return name + "=" + probability + " (" + count + ")";
    }

}
