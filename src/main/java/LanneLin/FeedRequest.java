package LanneLin;

import java.util.Hashtable;

/**
 * A feed request: the HTTP settings by host ("" for any host), the proxy or firewall settings, the
 * form parameters, and the response once fetched.
 */
class FeedRequest {
    public Hashtable<String, ProxyConfig> proxyConfigs = new Hashtable<>();
    public ProxySettings settings = new ProxySettings();
    public FeedResponse response;
    private final FeedParameters parameters = new FeedParameters();

    public FeedParameters getParameters() {
        return parameters;
    }
}
