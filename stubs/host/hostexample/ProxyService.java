/* Part of the host example, which does KNIME's part here: the proxy service Eclipse gives, from the JDK's ProxySelector. */
package hostexample;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.internal.net.ProxyData;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;

/**
 * The {@link IProxyService} the host registers in the bundle context: system proxies are the JDK's
 * default {@link ProxySelector} (no proxy unless the usual <code>http.proxyHost</code>, ... system
 * properties name one); proxy data set here take precedence.
 */
final class ProxyService implements IProxyService {

    /**
     * Listeners are kept but no setter here tells them of a change, unlike Eclipse, which sends
     * them a proxy change event when proxy settings change.
     */
    private final List<IProxyChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean proxiesEnabled = true;
    private volatile boolean systemProxiesEnabled = true;
    private volatile IProxyData[] proxyData = new IProxyData[0];
    private volatile String[] nonProxiedHosts = new String[0];

    @Override
    public IProxyData[] select(URI uri) {
        String type = "https".equalsIgnoreCase(uri.getScheme()) ? IProxyData.HTTPS_PROXY_TYPE : IProxyData.HTTP_PROXY_TYPE;
        // Non-proxied hosts match here only by exact name; Eclipse also accepts wildcard patterns
        // such as a leading asterisk.
        if (!proxiesEnabled || uri.getHost() == null || Arrays.asList(nonProxiedHosts).contains(uri.getHost())) {
            return new IProxyData[0];
        }
        IProxyData configured = getProxyData(type);
        if (configured != null && configured.getHost() != null) {
            return new IProxyData[] {configured};
        }
        List<IProxyData> selected = new ArrayList<>();
        if (systemProxiesEnabled) {
            for (Proxy proxy : ProxySelector.getDefault().select(uri)) {
                if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress address) {
                    selected.add(new ProxyData(type, address.getHostString(), address.getPort(), false, "system"));
                }
            }
        }
        return selected.toArray(IProxyData[]::new);
    }

    @Override
    public void setProxiesEnabled(boolean enabled) {
        proxiesEnabled = enabled;
    }

    @Override
    public boolean isProxiesEnabled() {
        return proxiesEnabled;
    }

    @Override
    public boolean hasSystemProxies() {
        // A fixed true in this stub; Eclipse answers whether the platform gives native system
        // proxy settings.
        return true;
    }

    @Override
    public void setSystemProxiesEnabled(boolean enabled) {
        systemProxiesEnabled = enabled;
    }

    @Override
    public boolean isSystemProxiesEnabled() {
        return systemProxiesEnabled;
    }

    @Override
    public IProxyData[] getProxyData() {
        return proxyData.clone();
    }

    @Override
    public IProxyData[] getProxyDataForHost(String host) {
        return select(URI.create("http://" + host));
    }

    @Override
    public IProxyData getProxyData(String type) {
        return Arrays.stream(proxyData).filter(d -> d.getType().equals(type)).findFirst().orElse(null);
    }

    @Override
    public IProxyData getProxyDataForHost(String host, String type) {
        return Arrays.stream(getProxyDataForHost(host)).filter(d -> d.getType().equals(type)).findFirst().orElse(null);
    }

    @Override
    public void setProxyData(IProxyData[] proxies) {
        proxyData = proxies.clone();
    }

    @Override
    public String[] getNonProxiedHosts() {
        return nonProxiedHosts.clone();
    }

    @Override
    public void setNonProxiedHosts(String[] hosts) {
        nonProxiedHosts = hosts.clone();
    }

    @Override
    public void addProxyChangeListener(IProxyChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeProxyChangeListener(IProxyChangeListener listener) {
        listeners.remove(listener);
    }
}
