/*
 * Answers proxy lookups for a URL from the Eclipse platform proxy service, which it reaches
 * through an OSGi service tracker. The single shared INSTANCE opens the tracker once, when the
 * class is initialized. Each getProxy call asks the current service which proxies apply to the
 * URL. It returns the first entry if that entry has a host, and null otherwise.
 */
package ws.alnodex.nodes.retrieval;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.knime.core.node.NodeLogger;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;

import ws.alnodex.retrieval.HttpException;
import ws.alnodex.retrieval.ImmutableProxy;
import ws.alnodex.retrieval.Proxy;

/**
 * A proxy provider using proxy settings from Eclipse.
 *
 */
public final class EclipseProxyProvider extends DefaultProxyProvider {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(EclipseProxyProvider.class);

	public static final EclipseProxyProvider INSTANCE = new EclipseProxyProvider();

	private final ServiceTracker<IProxyService, IProxyService> proxyTracker;

	private EclipseProxyProvider() {
		BundleContext context = FrameworkUtil.getBundle(EclipseProxyProvider.class).getBundleContext();
		// The tracker is opened at once, so getService can return the service as soon as it is
		// registered.
		proxyTracker = new ServiceTracker<>(context, IProxyService.class, null);
		proxyTracker.open();
	}

	@Override
	public Proxy getProxy(String url) throws HttpException {
		IProxyService proxyService = proxyTracker.getService();
		// Throwing here, rather than returning null, keeps a missing service from being taken as
		// the no-proxy case.
		if (proxyService == null) {
			throw new IllegalStateException("Could not acquire proxy service");
		}

		final IProxyData[] proxyData;
		try {
			// Only the first selected entry is looked at below.
			proxyData = proxyService.select(new URI(url));
		} catch (URISyntaxException e) {
			throw new HttpException("Invalid url " + url);
		}

		if (proxyData.length > 0) {
			String host = proxyData[0].getHost();
			if (host != null) {
				int port = proxyData[0].getPort();
				String userId = proxyData[0].getUserId();
				String password = proxyData[0].getPassword();

				// The password goes into the returned proxy but is left out of the log line.
				if (userId != null) {
					LOGGER.debug("Using authenticated proxy: host=" + host + ":" + port + ", login=" + userId);
				} else {
					LOGGER.debug("Using proxy: host=" + host + ":" + port);
				}

				return new ImmutableProxy(host, port, userId, password);
			}
		}

		LOGGER.debug("Using no proxy");
		// Callers must treat null as the no-proxy case.
		return null;
	}
}
