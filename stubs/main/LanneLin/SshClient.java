package LanneLin;

/**
 * Stand-in for the SFTP client engine behind SshEventForwarder, which cannot be had here. It keeps
 * the settings it is given (readable through config by the setter's name, e.g. "Port") and
 * connects nowhere, so it reports no event.
 */
class SshClient extends SshSettings {
    public boolean initializing;

    SshClient(SshEventSink events, Object owner) {
    }

    public void setFirewallAutoDetect(boolean autoDetect) {
        setting("FirewallAutoDetect", autoDetect);
    }

    public void setFirewallHost(String host) {
        setting("FirewallHost", host);
    }

    public void setFirewallType(int type) {
        setting("FirewallType", type);
    }

    public void setKeepAlive(boolean keepAlive) {
        setting("KeepAlive", keepAlive);
    }

    public void setFirewallPassword(String password) {
        setting("FirewallPassword", password);
    }

    public void setFirewallUser(String user) {
        setting("FirewallUser", user);
    }

    public void setAuthMode(int mode) {
        setting("AuthMode", mode);
    }

    public void setHost(String host) {
        setting("Host", host);
    }

    public void setPort(int port) {
        setting("Port", port);
    }

    public void setUser(String user) {
        setting("User", user);
    }

    public void setStartOffset(long offset) {
        setting("StartOffset", offset);
    }
}
