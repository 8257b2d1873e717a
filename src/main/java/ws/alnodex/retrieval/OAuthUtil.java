/*
 * Builds the value of an OAuth 1.0a Authorization header. The public method draws a nonce and the
 * current time and hands them to the package method, which gathers the protocol parameters in a
 * sorted map, merges them with the request's parameters into the signature base string, signs that
 * with the secrets from the shared params, and writes the map out as the header. The SecureRandom
 * is static and shared by all instances.
 */
package ws.alnodex.retrieval;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Creates OAuth 1.0a Authorization headers (RFC 5849): the signature base string of method, base
 * URL and all parameters, signed with the consumer and token secrets by the chosen method.
 */
public final class OAuthUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final OAuthParams params;

    /** @param params The credentials and options. */
    public OAuthUtil(OAuthParams params) {
        this.params = params;
    }

    /**
     * @param method The request's method.
     * @param baseUrl The URL without query.
     * @param requestParams The query and form parameters of the request.
     * @return The value of the Authorization header, with a fresh nonce and the current time.
     */
    public String createAuthorization(HttpMethod method, String baseUrl, List<Pair<String, String>> requestParams) {
        // Two random longs in hex without padding, so the nonce is between 2 and 32 characters
        // long.
        String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        return createAuthorization(method, baseUrl, requestParams, nonce, System.currentTimeMillis() / 1000);
    }

    /**
     * Takes nonce and time as arguments, so the same inputs always give the same header.
     */
    String createAuthorization(HttpMethod method, String baseUrl, List<Pair<String, String>> requestParams,
            String nonce, long timestamp) {
        // The TreeMap keeps names sorted for the header, and a later put with the same name
        // replaces the earlier one; an additional "oauth_version=2" would overwrite "1.0".
        Map<String, String> oauth = new TreeMap<>();
        oauth.put("oauth_consumer_key", params.consumerKey);
        oauth.put("oauth_nonce", nonce);
        oauth.put("oauth_signature_method", params.signatureMethod.methodValue);
        oauth.put("oauth_timestamp", String.valueOf(timestamp));
        if (params.token != null) {
            oauth.put("oauth_token", params.token);
        }
        oauth.put("oauth_version", "1.0");
        if (params.additionalAuthParams != null && !params.additionalAuthParams.isBlank()) {
            // For "realm=Photos&x", realm maps to "Photos" and x to ""; split with limit 2 keeps
            // any further "=" inside the value.
            for (String pair : params.additionalAuthParams.trim().split("&")) {
                String[] keyValue = pair.split("=", 2);
                oauth.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }

        // all parameters but realm, encoded, sorted by name and value
        List<Pair<String, String>> all = new ArrayList<>();
        // A parameter with a null value is signed as an empty one.
        requestParams.forEach(p -> all.add(Pair.of(encode(p.getKey()), encode(p.getValue() != null ? p.getValue() : ""))));
        oauth.forEach((k, v) -> {
            // Realm stays in the header but is left out of the base string.
            if (!k.equals("realm")) {
                all.add(Pair.of(encode(k), encode(v)));
            }
        });
        // Sorting runs on the encoded names and values, so "a=2&a=1" is signed as "a=1&a=2".
        all.sort(Comparator.<Pair<String, String>, String>comparing(Pair::getKey).thenComparing(Pair::getValue));
        String paramString = all.stream().map(p -> p.getKey() + "=" + p.getValue()).collect(Collectors.joining("&"));
        String baseString = method.name() + "&" + encode(normalizeUrl(baseUrl)) + "&" + encode(paramString);

        // The key always ends in "&": with consumer secret "cs" and no token secret it is "cs&".
        String key = encode(params.consumerSecret) + "&" + encode(params.tokenSecret != null ? params.tokenSecret : "");
        // Added only after the base string is built, so the signature never signs itself.
        oauth.put("oauth_signature", sign(baseString, key));
        return "OAuth " + oauth.entrySet().stream().map(e -> encode(e.getKey()) + "=\"" + encode(e.getValue()) + "\"")
                .collect(Collectors.joining(", "));
    }

    private String sign(String baseString, String key) {
        String algorithm = switch (params.signatureMethod) {
            case HMAC_SHA1 -> "HmacSHA1";
            case HMAC_SHA256 -> "HmacSHA256";
            case PLAINTEXT -> null;
        };
        // PLAINTEXT uses the key itself as the signature.
        if (algorithm == null) {
            return key;
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot sign with " + algorithm, e);
        }
    }

    /** Scheme and host in lower case, without default port, query or fragment. */
    private static String normalizeUrl(String url) {
        URI uri = URI.create(url);
        String scheme = uri.getScheme().toLowerCase();
        int port = uri.getPort();
        boolean defaultPort = port == -1 || scheme.equals("http") && port == 80 || scheme.equals("https") && port == 443;
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return scheme + "://" + uri.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + path;
    }

    private static String decode(String value) {
        // Form decoding, so a "+" in the additional parameters turns into a space.
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    /** Percent-encoding of RFC 3986 (unreserved characters kept). */
    static String encode(String value) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            // Masking to 0..255 keeps the bytes of non-ASCII characters out of the unreserved set,
            // so "é" becomes "%C3%A9" and a space "%20".
            char c = (char) (b & 0xFF);
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-._~".indexOf(c) >= 0) {
                encoded.append(c);
            } else {
                encoded.append('%').append(String.format("%02X", b & 0xFF));
            }
        }
        return encoded.toString();
    }
}
