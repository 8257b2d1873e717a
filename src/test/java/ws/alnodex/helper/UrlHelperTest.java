/*
 * Checks by examples how UrlHelper extracts domains, canonicalises URLs, removes session ids and
 * finds URLs in text.
 */
package ws.alnodex.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class UrlHelperTest {

    @Test
    void domainWithAndWithoutProtocolAndSubdomain() {
        String url = "https://News.BBC.co.uk:8080/sport?x=1";
        // The host is lower-cased and the port and path are dropped; with both flags false, co.uk
        // counts as one suffix, so only bbc.co.uk remains.
        assertEquals("https://news.bbc.co.uk", UrlHelper.getDomain(url, true, true));
        assertEquals("bbc.co.uk", UrlHelper.getDomain(url, false, false));
        // A URL with no protocol gets http.
        assertEquals("http://example.com", UrlHelper.getDomain("www.example.com/a", true, false));
        assertEquals("192.168.0.1", UrlHelper.getDomain("http://192.168.0.1/x", false, false));
        // A URL that cannot be parsed yields the empty string.
        assertEquals("", UrlHelper.getDomain("http:// bad", false, false));
    }

    @Test
    void canonicalFormAndSessionIds() {
        // Scheme and host are lower-cased, the default port 80 and the dot segments go, the query
        // parameters are sorted and the fragment is removed.
        assertEquals("http://example.com/b/c?a=2&z=1",
                UrlHelper.getCanonicalUrl("HTTP://Example.COM:80/a/../b/./c?z=1&a=2#top"));
        // A non-default port stays, and an empty path becomes "/".
        assertEquals("https://example.com:8443/", UrlHelper.getCanonicalUrl("https://example.com:8443"));
        assertEquals("http://shop.com/cart?item=3#x",
                UrlHelper.removeSessionId("http://shop.com/cart;jsessionid=A1B2?PHPSESSID=9&item=3&sid=4#x"));
    }

    @Test
    void urlsInAText() {
        // Trailing punctuation and an unbalanced closing parenthesis are left out, while the
        // balanced "(bar)" stays part of the URL.
        assertEquals(List.of("https://example.com/x", "www.test.org", "http://en.wikipedia.org/wiki/Foo_(bar)"),
                UrlHelper.extractUrls("See https://example.com/x, and www.test.org (or http://en.wikipedia.org/wiki/Foo_(bar))."));
    }
}
