package ws.alnodex.retrieval;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpCookie;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.knime.core.node.NodeLogger;

/**
 * Retrieves web resources with the JDK's HTTP client: retries after network errors, connection and
 * socket (answer) timeouts, a user agent, a proxy per URL from a {@link ProxyProvider}, a maximum
 * content size, and a {@link CookieStore} whose cookies are sent and which takes the cookies servers
 * set. Redirects are followed here, each one's location recorded in the result. One instance may be
 * shared by worker threads; set it up before.
 */
public class HttpRetriever {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(HttpRetriever.class);

    /** The default connection timeout in milliseconds. */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10_000;

    /** The default socket timeout (time to the answer) in milliseconds. */
    public static final int DEFAULT_SOCKET_TIMEOUT = 180_000;

    private static final int MAX_REDIRECTS = 10;

    private final SSLContext sslContext;

    /** One client per proxy (an empty key for direct connections). */
    private final Map<Optional<Proxy>, HttpClient> clients = new ConcurrentHashMap<>();

    private volatile int numRetries;
    private volatile int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
    private volatile int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
    private volatile String userAgent;
    private volatile ProxyProvider proxyProvider;
    private volatile long maxFileSize = -1;
    private volatile CookieStore cookieStore = new DefaultCookieStore();

    /** @param sslContext The TLS setup, or <code>null</code> for the JDK's default. */
    HttpRetriever(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /** @param numRetries The number of retries after a network error. */
    public void setNumRetries(int numRetries) {
        this.numRetries = numRetries;
    }

    /** @param connectionTimeout The connection timeout in milliseconds (0: none). */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        clients.clear();
    }

    /** @param socketTimeout The time to wait for an answer in milliseconds (0: no limit). */
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /** @param userAgent The User-Agent header sent. */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** @param proxyProvider The provider of the proxy for each URL; <code>null</code>: direct. */
    public void setProxyProvider(ProxyProvider proxyProvider) {
        this.proxyProvider = proxyProvider;
    }

    /** @param maxFileSize The maximum number of content bytes read; the rest is not downloaded. */
    public void setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /** @param cookieStore The cookies sent, which also takes the cookies servers set. */
    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    /**
     * Sends a request, following redirects.
     *
     * @param request The request.
     * @return The final answer, with the redirect locations.
     * @throws HttpException When the request cannot be sent or answered.
     */
    public HttpResult execute(HttpRequest2 request) throws HttpException {
        byte[] body = null;
        if (request.entity() != null) {
            try (InputStream in = request.entity().getInputStream()) {
                body = in.readAllBytes();
            } catch (IOException e) {
                throw new HttpException("Could not read the entity: " + e, e);
            }
        }
        return follow(request, body, true);
    }

    /**
     * @param url A URL.
     * @return The locations of the redirects a GET of the URL follows, in order; the last is the
     *         final URL (empty when the URL answers directly).
     * @throws HttpException When the URL cannot be requested.
     */
    public List<String> getRedirectUrls(String url) throws HttpException {
        return new ArrayList<>(follow(new HttpRequest2Builder(HttpMethod.GET, url).create(), null, false).getLocations());
    }

    /** Releases the clients. */
    void close() {
        clients.clear();
    }

    private HttpResult follow(HttpRequest2 request, byte[] body, boolean readContent) throws HttpException {
        HttpMethod method = request.method();
        String url = request.url();
        List<String> locations = new ArrayList<>();
        while (true) {
            HttpResponse<InputStream> response = send(method, url, request, body);
            int status = response.statusCode();
            Optional<String> location = response.headers().firstValue("Location");
            if (status >= 300 && status <= 308 && status != 304 && status != 305 && location.isPresent()) {
                close(response.body());
                if (locations.size() == MAX_REDIRECTS) {
                    throw new HttpException("More than " + MAX_REDIRECTS + " redirects from " + request.url());
                }
                url = URI.create(url).resolve(location.get().trim()).toString();
                locations.add(url);
                // 303 (and, as browsers do, 301 and 302 after a POST) continue with a GET
                if (status == 303 && method != HttpMethod.HEAD || status <= 302 && method == HttpMethod.POST) {
                    method = HttpMethod.GET;
                    body = null;
                }
                continue;
            }
            byte[] content = new byte[0];
            if (readContent) {
                content = read(response.body(), url);
            } else {
                close(response.body());
            }
            Map<String, List<String>> headers = new LinkedHashMap<>(response.headers().map());
            return new HttpResult(request.url(), content, headers, status, content.length, locations);
        }
    }

    private HttpResponse<InputStream> send(HttpMethod method, String url, HttpRequest2 request, byte[] body)
            throws HttpException {
        URI uri;
        HttpRequest.Builder builder;
        try {
            uri = new URI(url);
            builder = HttpRequest.newBuilder(uri).method(method.name(),
                    body != null ? BodyPublishers.ofByteArray(body) : BodyPublishers.noBody());
        } catch (Exception e) {
            throw new HttpException("Invalid URL " + url + ": " + e.getMessage(), e);
        }
        if (socketTimeout > 0) {
            builder.timeout(Duration.ofMillis(socketTimeout));
        }
        for (Map.Entry<String, String> header : request.headers()) {
            try {
                builder.header(header.getKey(), header.getValue());
            } catch (IllegalArgumentException e) {
                // an invalid name or value, or a header the JDK's client sets itself (Host, ...)
                LOGGER.warn("The header " + header.getKey() + " is not sent: " + e.getMessage());
            }
        }
        if (userAgent != null && !hasHeader(request, "User-Agent")) {
            builder.header("User-Agent", userAgent);
        }
        if (body != null && request.entity().getContentType() != null && !hasHeader(request, "Content-Type")) {
            builder.header("Content-Type", request.entity().getContentType());
        }
        String cookies = cookieStore.getCookies().stream().filter(c -> matches(uri, c))
                .map(c -> c.getName() + "=" + c.getValue()).collect(Collectors.joining("; "));
        if (!cookies.isEmpty()) {
            builder.header("Cookie", cookies);
        }
        HttpRequest httpRequest = builder.build();

        ProxyProvider provider = proxyProvider;
        Proxy proxy = provider != null ? provider.getProxy(url) : null;
        HttpClient client = clients.computeIfAbsent(Optional.ofNullable(proxy), key -> createClient(proxy));
        HttpException failure = null;
        for (int attempt = 0; attempt <= numRetries; attempt++) {
            try {
                HttpResponse<InputStream> response = client.send(httpRequest, BodyHandlers.ofInputStream());
                storeCookies(uri, response.headers());
                if (proxy != null && response.statusCode() == 407) {
                    provider.removeProxy(proxy, response.statusCode());
                } else if (proxy != null) {
                    provider.promoteProxy(proxy);
                }
                return response;
            } catch (IOException e) {
                LOGGER.debug("Attempt " + (attempt + 1) + " for " + url + " failed: " + e);
                if (proxy != null) {
                    provider.removeProxy(proxy, e);
                }
                failure = new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new HttpException("Interrupted while requesting " + url, e);
            }
        }
        throw failure;
    }

    private static boolean hasHeader(HttpRequest2 request, String name) {
        return request.headers().stream().anyMatch(h -> h.getKey().equalsIgnoreCase(name));
    }

    private static boolean domainMatches(String host, String domain) {
        String d = domain.toLowerCase().replaceFirst("^\\.", "");
        return host.equals(d) || host.endsWith("." + d);
    }

    private static boolean matches(URI uri, Cookie cookie) {
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return uri.getHost() != null && domainMatches(uri.getHost().toLowerCase(), cookie.getDomain())
                && path.startsWith(cookie.getPath());
    }

    /** Takes the cookies of Set-Cookie headers for the URL's host (domain and path default to the URL's). */
    private void storeCookies(URI uri, HttpHeaders headers) {
        String host = uri.getHost().toLowerCase();
        for (String header : headers.allValues("Set-Cookie")) {
            try {
                for (HttpCookie cookie : HttpCookie.parse(header)) {
                    String domain = cookie.getDomain() != null ? cookie.getDomain().replaceFirst("^\\.", "") : host;
                    String path = cookie.getPath();
                    if (path == null) {
                        String uriPath = uri.getRawPath() == null ? "" : uri.getRawPath();
                        path = uriPath.lastIndexOf('/') > 0 ? uriPath.substring(0, uriPath.lastIndexOf('/')) : "/";
                    }
                    if (domainMatches(host, domain)) {
                        cookieStore.addCookie(new ImmutableCookie(cookie.getName(), cookie.getValue(), domain, path));
                    }
                }
            } catch (IllegalArgumentException e) {
                LOGGER.debug("Ignoring invalid cookie " + header);
            }
        }
    }

    private byte[] read(InputStream in, String url) throws HttpException {
        long limit = maxFileSize;
        try (in) {
            return limit >= 0 ? in.readNBytes((int) Math.min(limit, Integer.MAX_VALUE - 8)) : in.readAllBytes();
        } catch (IOException e) {
            throw new HttpException("Could not read the content of " + url + ": " + e, e);
        }
    }

    private static void close(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            // nothing more is read
        }
    }

    private HttpClient createClient(Proxy proxy) {
        HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
                .followRedirects(HttpClient.Redirect.NEVER);
        if (sslContext != null) {
            builder.sslContext(sslContext);
        }
        if (connectionTimeout > 0) {
            builder.connectTimeout(Duration.ofMillis(connectionTimeout));
        }
        if (proxy == null) {
            builder.proxy(HttpClient.Builder.NO_PROXY);
        } else {
            builder.proxy(ProxySelector.of(InetSocketAddress.createUnresolved(proxy.getAddress(), proxy.getPort())));
            if (proxy.getUsername() != null) {
                builder.authenticator(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(
                                proxy.getUsername(), String.valueOf(proxy.getPassword()).toCharArray()) : null;
                    }
                });
            }
        }
        return builder.build();
    }
}
