package ws.alnodex.nodes.testing;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches a model's private steps, for tests that do what <code>execute</code> does after the
 * licence check.
 */
public final class Internals {

    private Internals() {
    }

    /** @return The result of the object's declared method of that name and argument count. */
    public static Object call(Object object, String name, Object... args) throws Exception {
        for (Method method : object.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(object, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Sets the object's declared field of that name. */
    public static void set(Object object, String name, Object value) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /** @return The object's declared field of that name. */
    public static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
