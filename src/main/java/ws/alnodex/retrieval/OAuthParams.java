package ws.alnodex.retrieval;

/**
 * The credentials and options of an OAuth 1.0a signature: consumer key and secret, optional token
 * and token secret, the signature method and optional additional authorization parameters
 * (<code>key=value</code> pairs joined by <code>&amp;</code>, e.g. <code>realm=Photos</code>).
 */
public final class OAuthParams {

    /** The signature methods of OAuth 1.0a; <code>methodValue</code> is the oauth_signature_method value. */
    public enum SignatureMethod {
        HMAC_SHA1("HMAC-SHA1"), HMAC_SHA256("HMAC-SHA256"), PLAINTEXT("PLAINTEXT");

        public final String methodValue;

        SignatureMethod(String methodValue) {
            this.methodValue = methodValue;
        }
    }

    final String consumerKey;
    final String consumerSecret;
    final String token;
    final String tokenSecret;
    final SignatureMethod signatureMethod;
    final String additionalAuthParams;

    /**
     * Parameters signed with HMAC-SHA1.
     *
     * @param consumerKey The consumer key.
     * @param consumerSecret The consumer secret.
     * @param token The token, or <code>null</code>.
     * @param tokenSecret The token secret, or <code>null</code>.
     */
    public OAuthParams(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        this(consumerKey, consumerSecret, token, tokenSecret, SignatureMethod.HMAC_SHA1, null);
    }

    /**
     * @param consumerKey The consumer key.
     * @param consumerSecret The consumer secret.
     * @param token The token, or <code>null</code>.
     * @param tokenSecret The token secret, or <code>null</code>.
     * @param signatureMethod The signature method.
     * @param additionalAuthParams Further authorization parameters, or <code>null</code>.
     */
    public OAuthParams(String consumerKey, String consumerSecret, String token, String tokenSecret,
            SignatureMethod signatureMethod, String additionalAuthParams) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.token = token;
        this.tokenSecret = tokenSecret;
        this.signatureMethod = signatureMethod;
        this.additionalAuthParams = additionalAuthParams;
    }
}
