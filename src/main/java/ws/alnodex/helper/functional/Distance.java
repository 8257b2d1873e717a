package ws.alnodex.helper.functional;

/**
 * A distance between two objects of one type.
 *
 * @param <T> The type of the compared objects.
 */
public interface Distance<T> {

    /**
     * @param t1 The first object.
     * @param t2 The second object.
     * @return The distance between them; zero for equal objects.
     */
    double getDistance(T t1, T t2);

}
