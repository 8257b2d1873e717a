package ws.alnodex.retrieval;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Creates {@link HttpRetriever}s, optionally accepting all TLS certificates (and host names), and
 * releases them on {@link #close()}.
 */
public class HttpRetrieverFactory {

    private final boolean acceptAllCertificates;

    private final List<HttpRetriever> retrievers = new CopyOnWriteArrayList<>();

    /** @param acceptAllCertificates Whether any server certificate is trusted, unchecked. */
    public HttpRetrieverFactory(boolean acceptAllCertificates) {
        this.acceptAllCertificates = acceptAllCertificates;
    }

    /** @return A new retriever with default settings. */
    public HttpRetriever create() {
        HttpRetriever retriever = new HttpRetriever(acceptAllCertificates ? trustAll() : null);
        retrievers.add(retriever);
        return retriever;
    }

    /** Releases the retrievers created so far. */
    public void close() {
        retrievers.forEach(HttpRetriever::close);
        retrievers.clear();
    }

    /** @return A new retriever with default settings, checking certificates. */
    public static HttpRetriever getHttpRetriever() {
        return new HttpRetrieverFactory(false).create();
    }

    private static SSLContext trustAll() {
        // An X509ExtendedTrustManager that checks nothing: JSSE then checks no host name either.
        TrustManager trustAll = new X509ExtendedTrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {trustAll}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not set up TLS", e);
        }
    }
}
