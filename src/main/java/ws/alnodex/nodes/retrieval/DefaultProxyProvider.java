/*
 * Base for proxy providers that only need to hand out proxies. Calls reporting that a proxy
 * failed, was answered with a status code, or worked are accepted and ignored, so subclasses need
 * not handle them.
 */
package ws.alnodex.nodes.retrieval;

import ws.alnodex.retrieval.Proxy;
import ws.alnodex.retrieval.ProxyProvider;

public abstract class DefaultProxyProvider implements ProxyProvider {
    @Override
    public void removeProxy(Proxy proxy, Throwable throwable) {
    }

    @Override
    public void removeProxy(Proxy proxy, int statusCode) {
    }

    @Override
    public void removeProxy(Proxy proxy) {
    }

    @Override
    public void promoteProxy(Proxy proxy) {
    }
}
