package ws.alnodex.helper;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Helpers for URLs.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * @param url A URL.
     * @return The URL without query and fragment, e.g. <code>http://example.com/a</code> for
     *         <code>http://example.com/a?b=c#d</code>.
     */
    public static String parseBaseUrl(String url) {
        return url.replaceFirst("[?#].*", "");
    }

    /**
     * @param url A URL.
     * @return The query's parameters in order, decoded (a parameter without "=" has an empty
     *         value); a new, mutable list.
     */
    public static List<Pair<String, String>> parseParams(String url) {
        List<Pair<String, String>> params = new ArrayList<>();
        int query = url.indexOf('?');
        if (query < 0) {
            return params;
        }
        for (String param : url.substring(query + 1).replaceFirst("#.*", "").split("&")) {
            if (!param.isEmpty()) {
                String[] keyValue = param.split("=", 2);
                params.add(Pair.of(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : ""));
            }
        }
        return params;
    }
}
