package LanneLin;

/**
 * Proxy or firewall settings as text; null fields are not applied.
 */
class ProxySettings {
    public String autoDetect;
    public String server;
    public String user;
    public String password;
    public String port;
    public String authScheme;
    public String sslMode;
    public String type;
}
