package ws.alnodex.helper.functional;

/**
 * A distance between two objects.
 *
 * @param <T> The type of the objects.
 */
public interface Distance<T> {

    /**
     * @param i1 The first object.
     * @param i2 The second object.
     * @return The distance; 0 for equal objects.
     */
    double getDistance(T i1, T i2);

}
