package ws.alnodex.retrieval;

import java.util.Collection;

/**
 * Holds the cookies the retriever sends and the ones servers set.
 */
public interface CookieStore {

    /** @return The cookies. */
    Collection<Cookie> getCookies();

    /** @param cookie A cookie; it replaces a cookie of the same name, domain and path. */
    void addCookie(Cookie cookie);
}
