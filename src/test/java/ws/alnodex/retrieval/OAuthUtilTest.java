/*
 * Tests OAuthUtil.createAuthorization with a fixed nonce and timestamp, so the header is
 * deterministic and can be compared whole. One case signs with HMAC-SHA1 over a URL with query
 * parameters; the other signs with PLAINTEXT and adds a realm.
 */
package ws.alnodex.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ws.alnodex.helper.UrlHelper;

class OAuthUtilTest {

    /** The example of the OAuth Core 1.0 specification, appendix A.5. */
    @Test
    void signsThePublishedTestVector() {
        String url = "http://photos.example.net/photos?file=vacation.jpg&size=original";
        OAuthUtil util = new OAuthUtil(new OAuthParams("dpf43f3p2l4k3l03", "kd94hf93k423kf44", "nnpp935s01sl7vtp", "pfkkdhi9sl3r4s00"));
        // parseBaseUrl and parseParams split the query off, so its parameters go in as signed
        // parameters next to the bare URL.
        String authorization = util.createAuthorization(HttpMethod.GET, UrlHelper.parseBaseUrl(url), UrlHelper.parseParams(url),
                "kllo9940pd9333jh", 1191242096);
        assertEquals("OAuth oauth_consumer_key=\"dpf43f3p2l4k3l03\", oauth_nonce=\"kllo9940pd9333jh\", "
                + "oauth_signature=\"tR3%2BTy81lMeYAr%2FFid0kMTYa%2FWM%3D\", oauth_signature_method=\"HMAC-SHA1\", "
                + "oauth_timestamp=\"1191242096\", oauth_token=\"nnpp935s01sl7vtp\", oauth_version=\"1.0\"", authorization);
    }

    @Test
    void plaintextSignsWithTheSecretsAndRealmIsNotSigned() {
        // No token or token secret; "realm=Photos" is the extra parameter.
        OAuthUtil util = new OAuthUtil(new OAuthParams("key", "s&cret", null, null, OAuthParams.SignatureMethod.PLAINTEXT, "realm=Photos"));
        String authorization = util.createAuthorization(HttpMethod.POST, "https://example.com/", List.of(), "n", 1);
        // PLAINTEXT joins the encoded secrets with &: "s&cret" becomes s%26cret, then & and an
        // empty token secret follow. The whole is encoded once more in the header, giving
        // s%2526cret%26. The realm comes last and is not signed.
        assertEquals("OAuth oauth_consumer_key=\"key\", oauth_nonce=\"n\", oauth_signature=\"s%2526cret%26\", "
                + "oauth_signature_method=\"PLAINTEXT\", oauth_timestamp=\"1\", oauth_version=\"1.0\", realm=\"Photos\"", authorization);
    }
}
