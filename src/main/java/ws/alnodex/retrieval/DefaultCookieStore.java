package ws.alnodex.retrieval;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cookie store in memory, keeping the cookies in the order they were first set; its methods are
 * synchronized.
 */
public class DefaultCookieStore implements CookieStore {

    private final Map<List<String>, Cookie> cookies = new LinkedHashMap<>();

    @Override
    public synchronized Collection<Cookie> getCookies() {
        return new ArrayList<>(cookies.values());
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        cookies.put(List.of(cookie.getName(), cookie.getDomain().toLowerCase(), cookie.getPath()), cookie);
    }

    @Override
    public String toString() {
        return "DefaultCookieStore " + getCookies();
    }
}
