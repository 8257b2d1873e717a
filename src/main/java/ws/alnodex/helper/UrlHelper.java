package ws.alnodex.helper;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;

/**
 * Helpers for URLs: their domain, the URLs in a text, and a canonical form.
 */
public final class UrlHelper {

    /** A URL in a text: with a scheme, or starting with "www."; ends before white space, quotes or angle brackets. */
    private static final Pattern URL_IN_TEXT = Pattern.compile("\\b(?:https?://|ftp://|www\\.)[^\\s\"'<>]+",
            Pattern.CASE_INSENSITIVE);

    /** Punctuation that ends a sentence rather than the URL. */
    private static final String TRAILING_PUNCTUATION = ".,;:!?)]}";

    /** Query parameters and path parameters that hold a session id. */
    private static final Pattern SESSION_ID_NAME = Pattern.compile(
            "(?i)jsessionid|phpsessid|aspsessionid\\w*|sid|sessionid|session_id|session-id|cfid|cftoken");

    private UrlHelper() {
        // no instances
    }

    /**
     * @param url A URL, with or without scheme (then "http" is assumed).
     * @param includeProtocol Whether the result starts with the scheme, e.g. "http://".
     * @param includeSubdomain Whether the result keeps the whole host name (e.g. "www.example.co.uk"),
     *            or only the registered domain (e.g. "example.co.uk").
     * @return The domain, or an empty string when the URL has no host.
     */
    public static String getDomain(String url, boolean includeProtocol, boolean includeSubdomain) {
        URI uri = parse(url);
        if (uri == null || uri.getHost() == null) {
            return "";
        }
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        if (!includeSubdomain && !InetAddresses.isUriInetAddress(host) && InternetDomainName.isValid(host)) {
            InternetDomainName domainName = InternetDomainName.from(host);
            if (domainName.isUnderPublicSuffix()) {
                host = domainName.topPrivateDomain().toString();
            }
        }
        return includeProtocol ? uri.getScheme().toLowerCase(Locale.ROOT) + "://" + host : host;
    }

    /**
     * @param text A text.
     * @return The URLs in the text, in order, without sentence punctuation that follows them (a
     *         closing bracket stays when the URL holds its opening one).
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        Matcher matcher = URL_IN_TEXT.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            while (!url.isEmpty() && TRAILING_PUNCTUATION.indexOf(url.charAt(url.length() - 1)) >= 0
                    && !closesBracket(url)) {
                url = url.substring(0, url.length() - 1);
            }
            if (url.contains(".") && !url.endsWith("://")) {
                urls.add(url);
            }
        }
        return urls;
    }

    /** Whether the URL's last character closes a bracket that the URL opens. */
    private static boolean closesBracket(String url) {
        int kind = ")]}".indexOf(url.charAt(url.length() - 1));
        if (kind < 0) {
            return false;
        }
        char open = "([{".charAt(kind);
        char close = ")]}".charAt(kind);
        return url.chars().filter(c -> c == open).count() >= url.chars().filter(c -> c == close).count();
    }

    /**
     * @param url A URL.
     * @return The URL without session ids: path parameters such as ";jsessionid=..." and query
     *         parameters such as "PHPSESSID", "sid" or "sessionid".
     */
    public static String removeSessionId(String url) {
        int fragmentStart = url.indexOf('#');
        String fragment = fragmentStart < 0 ? "" : url.substring(fragmentStart);
        String rest = fragmentStart < 0 ? url : url.substring(0, fragmentStart);
        int queryStart = rest.indexOf('?');
        String query = queryStart < 0 ? null : rest.substring(queryStart + 1);
        String path = queryStart < 0 ? rest : rest.substring(0, queryStart);
        path = path.replaceAll("(?i);(?:jsessionid|phpsessid|sessionid|sid)=[^/;?#]*", "");
        if (query != null) {
            query = Arrays.stream(query.split("&"))
                    .filter(param -> !SESSION_ID_NAME.matcher(param.split("=", 2)[0]).matches())
                    .collect(Collectors.joining("&"));
        }
        return path + (query == null || query.isEmpty() ? "" : "?" + query) + fragment;
    }

    /**
     * @param url A URL.
     * @return Its canonical form: scheme and host in lower case, without the scheme's default
     *         port, the fragment, and "." and ".." path segments, with "/" as the empty path and
     *         the query parameters sorted; the URL itself when it cannot be parsed.
     */
    public static String getCanonicalUrl(String url) {
        URI uri = parse(url);
        if (uri == null || uri.getHost() == null) {
            return url;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.ROOT);
        int port = uri.getPort();
        boolean defaultPort = port == 80 && scheme.equals("http") || port == 443 && scheme.equals("https");
        String path = uri.normalize().getRawPath().replaceAll("/{2,}", "/").replaceAll("^(/\\.\\.)+", "");
        String query = uri.getRawQuery() == null ? "" : Arrays.stream(uri.getRawQuery().split("&"))
                .filter(param -> !param.isEmpty()).sorted().collect(Collectors.joining("&"));
        return scheme + "://" + (uri.getRawUserInfo() != null ? uri.getRawUserInfo() + "@" : "")
                + uri.getHost().toLowerCase(Locale.ROOT) + (port < 0 || defaultPort ? "" : ":" + port)
                + (path.isEmpty() ? "/" : path) + (query.isEmpty() ? "" : "?" + query);
    }

    /** The URI of a URL, with "http://" put in front when it has no scheme; null when it cannot be parsed. */
    private static URI parse(String url) {
        String trimmed = url.trim();
        if (!trimmed.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            trimmed = "http://" + trimmed;
        }
        try {
            return new URI(trimmed);
        } catch (URISyntaxException e) {
            return null;
        }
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
