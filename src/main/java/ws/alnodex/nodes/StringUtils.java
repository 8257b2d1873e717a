package ws.alnodex.nodes;

import java.util.Collection;

/**
 * String helpers of the plug-in.
 */
public final class StringUtils {

    private StringUtils() {
        // utility class
    }

    /**
     * @param string The string, may be <code>null</code>.
     * @return <code>true</code> when the string is <code>null</code> or has no characters.
     */
    public static boolean nullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    /**
     * @param string The string, may be <code>null</code>.
     * @return <code>true</code> when the string has at least one character.
     */
    public static boolean notNullOrEmpty(String string) {
        return !nullOrEmpty(string);
    }

    /**
     * @param string The string, may be <code>null</code>.
     * @return <code>true</code> when the string is <code>null</code> or has no characters.
     */
    public static boolean isEmpty(String string) {
        return nullOrEmpty(string);
    }

    /**
     * @param string The string, may be <code>null</code>.
     * @return The trimmed string, or <code>null</code> when it is <code>null</code> or blank.
     */
    public static String trimToNull(String string) {
        if (string == null) {
            return null;
        }
        String trimmed = string.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * @param items The items to join.
     * @param separator The separator between two items.
     * @return The items' string forms, separated.
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(item);
        }
        return builder.toString();
    }

}
