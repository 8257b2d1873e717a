/*
 * Wraps another cookie store, and each call synchronizes on that wrapped store. getCookies hands
 * back a HashSet copy, so callers can iterate after the lock is released.
 */
package ws.alnodex.nodes.retrieval;

import java.util.Collection;
import java.util.HashSet;

import ws.alnodex.retrieval.Cookie;
import ws.alnodex.retrieval.CookieStore;
import ws.alnodex.retrieval.DefaultCookieStore;

public class ThreadSafeCookieStore implements CookieStore {

	private final CookieStore cookieStore;

	public ThreadSafeCookieStore(CookieStore cookieStore) {
		if (cookieStore == null) {
			throw new NullPointerException("cookieStore was null");
		}
		this.cookieStore = cookieStore;
	}

	/**
	 * The no-argument form wraps a new DefaultCookieStore.
	 */
	public ThreadSafeCookieStore() {
		this(new DefaultCookieStore());
	}

	@Override
	public Collection<Cookie> getCookies() {
		synchronized (cookieStore) {
			return new HashSet<>(cookieStore.getCookies());
		}
	}

	@Override
	public void addCookie(Cookie cookie) {
		synchronized (cookieStore) {
			cookieStore.addCookie(cookie);
		}
	}

	@Override
	public String toString() {
		// Takes the lock through getCookies.
		return "ThreadSafeCookieStore [" + getCookies() + "]";
	}

}
