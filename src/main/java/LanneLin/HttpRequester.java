/*
 * Handles one request at a time. Setters and config fill the fields, and get or post calls send.
 * send opens the connection through open, writes any body, gives the listener each header and then
 * the status line, and streams the body through readBody into transferredData. Only after the body
 * has been read does it turn a status outside 2xx into an exception. open chooses the route in
 * this order: a set proxy server, then a firewall host, then the system proxy when either
 * auto-detect flag is on, and otherwise a direct connection. The listener must not be null, since
 * it is called without a check.
 */
package LanneLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP client over the JDK's HttpURLConnection. It sends GET or POST requests through an
 * optional HTTP proxy (auth scheme 0 basic, 1 digest, 3 auto, 4 NTLM) or firewall (type 1 tunnel,
 * 2 SOCKS4, 3 SOCKS5), reports each response header, the status line and each body block to its
 * listener, and keeps the body. A status outside 2xx, 304 included, is thrown as a
 * ComponentRuntimeException carrying the status code.
 */
class HttpRequester {
    private final HttpEventListener listener;
    /**
     * Keys are stored trimmed and lower-cased, so "UserAgent" and "useragent" share one entry.
     */
    private final Map<String, String> settings = new HashMap<>();
    /**
     * A value of 0 or less, including the default of -1, leaves the connection's timeouts unset.
     */
    private long timeout = -1;
    private String accept = "";
    private String ifModifiedSince = "";
    private String httpMethod = "";
    private String otherHeaders = "";
    private String contentType = "";
    private int followRedirects = 1;
    private int transferMode;
    private int sslProvider;
    private byte[] postData = new byte[0];
    /**
     * Cleared at the start of each send, so a failed request never leaves the previous body here.
     */
    private byte[] transferredData = new byte[0];

    private String proxyServer = "";
    private String proxyUser = "";
    private String proxyPassword = "";
    private int proxyPort = 80;
    private int proxyAuthScheme;
    private int proxySsl;
    private boolean proxyAutoDetect;

    private String firewallHost = "";
    private String firewallUser = "";
    private String firewallPassword = "";
    private int firewallPort;
    private int firewallType;
    private boolean firewallAutoDetect;

    HttpRequester(HttpEventListener listener) {
        this.listener = listener;
    }

    /** Sets a named setting with "Name=value" and returns ""; reads it back with "Name". */
    public String config(String line) {
        // Without '=', the line is a lookup and returns "" for an unknown name. With '=', the
        // value is kept verbatim: "UserAgent= x" stores " x" under "useragent".
        int i = line.indexOf('=');
        if (i < 0) {
            return settings.getOrDefault(line.trim().toLowerCase(), "");
        }
        settings.put(line.substring(0, i).trim().toLowerCase(), line.substring(i + 1));
        return "";
    }

    public void setPostData(byte[] data) {
        postData = data;
    }

    /** The timeout in seconds; 0 or less waits without limit. */
    public void setTimeout(long seconds) {
        timeout = seconds;
    }

    public void setAccept(String accept) {
        this.accept = accept;
    }

    public void setIfModifiedSince(String date) {
        ifModifiedSince = date;
    }

    public String getIfModifiedSince() {
        return ifModifiedSince;
    }

    public void setHttpMethod(String method) {
        httpMethod = method;
    }

    /** Extra request headers, one "Name: value" a line. */
    public void setOtherHeaders(String headers) {
        otherHeaders = headers;
    }

    /** 0 never follows redirects; other values follow them. */
    public void setFollowRedirects(int mode) {
        followRedirects = mode;
    }

    public void setTransferMode(int mode) {
        transferMode = mode;
    }

    public void setSslProvider(int provider) {
        sslProvider = provider;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    public void setProxyServer(String server) {
        proxyServer = server;
    }

    public void setProxyUser(String user) {
        proxyUser = user;
    }

    public void setProxyPassword(String password) {
        proxyPassword = password;
    }

    /** A port of 0 or less is the HTTP default, 80. */
    public void setProxyPort(int port) {
        proxyPort = port > 0 ? port : 80;
    }

    public void setProxyAuthScheme(int scheme) {
        proxyAuthScheme = scheme;
    }

    public void setProxySsl(int mode) {
        proxySsl = mode;
    }

    /** Takes the proxy from the system settings instead. */
    public void setProxyAutoDetect(boolean autoDetect) {
        proxyAutoDetect = autoDetect;
    }

    public void setFirewallHost(String host) {
        firewallHost = host;
    }

    public void setFirewallUser(String user) {
        firewallUser = user;
    }

    public void setFirewallPassword(String password) {
        firewallPassword = password;
    }

    public void setFirewallPort(int port) {
        firewallPort = port;
    }

    public void setFirewallType(int type) {
        firewallType = type;
    }

    /** Takes the firewall from the system settings instead. */
    public void setFirewallAutoDetect(boolean autoDetect) {
        firewallAutoDetect = autoDetect;
    }

    /** The body of the last response. */
    public byte[] getTransferredData() {
        return transferredData;
    }

    public void get(String url) {
        // Passes a null body, so send opens no output stream and sets no Content-Type.
        send(url, ConnectorUtils.coalesce(httpMethod, "GET"), null);
    }

    public void post(String url) {
        // The body is always non-null here, so even an empty postData opens the output stream.
        send(url, ConnectorUtils.coalesce(httpMethod, "POST"), postData);
    }

    private void send(String url, String method, byte[] body) {
        transferredData = new byte[0];
        int status;
        String reason;
        try {
            HttpURLConnection c = open(new URL(url));
            c.setRequestMethod(method.toUpperCase());
            if (body != null) {
                c.setDoOutput(true);
                if (!contentType.isEmpty()) {
                    c.setRequestProperty("Content-Type", contentType);
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            status = c.getResponseCode();
            reason = ConnectorUtils.coalesce(c.getResponseMessage(), "");
            // Header field 0 is the status line, for example "HTTP/1.1 200 OK"; the split at 580
            // keeps "HTTP/1.1" as the version.
            String statusLine = ConnectorUtils.coalesce(c.getHeaderField(0), "HTTP/1.1");
            // The null key is the status line and is skipped. Each value of a repeated header is
            // reported separately.
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    for (String value : h.getValue()) {
                        listener.onDirectory(h.getKey(), value);
                    }
                }
            }
            listener.onStatusReport(statusLine.split(" ")[0], status, reason);
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in != null) {
                // getContentLength returns -1 when the length is unknown, and each onChunk
                // receives it unchanged as its first argument.
                transferredData = readBody(in, c.getContentLength());
            }
        } catch (IOException e) {
            throw new ComponentRuntimeException(e);
        }
        // This check comes after the body has been read, so the body of a failed reply stays
        // available from getTransferredData.
        if (status < 200 || status > 299) {
            throw new ComponentRuntimeException(status, status + " " + reason);
        }
    }

    private byte[] readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] block = new byte[8192];
        try (in) {
            for (int n; (n = in.read(block)) > 0; ) {
                // all.size() before the write is the count of earlier bytes, which makes it the
                // chunk's offset. The copy lets the listener keep the bytes while block is reused.
                listener.onChunk(length, all.size(), n, java.util.Arrays.copyOf(block, n));
                all.write(block, 0, n);
            }
        }
        return all.toByteArray();
    }

    private HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection c;
        if (!proxyServer.isEmpty()) {
            c = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort)));
            // With scheme 0, a Basic header of user:password in Base64 goes out preemptively; the
            // other schemes answer the proxy's challenge through an Authenticator.
            if (proxyAuthScheme == 0 && !ConnectorUtils.isEmpty(proxyUser)) {
                String token = proxyUser + ":" + ConnectorUtils.coalesce(proxyPassword, "");
                c.setRequestProperty(HeaderNames.PROXY_AUTHORIZATION, "Basic " + Base64.getEncoder().encodeToString(ByteStrings.toBytes(token)));
            } else if (!ConnectorUtils.isEmpty(proxyUser)) {
                c.setAuthenticator(new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(proxyUser, ConnectorUtils.coalesce(proxyPassword, "").toCharArray());
                    }
                });
            }
        } else if (!firewallHost.isEmpty()) {
            // Firewall type 1 tunnels through an HTTP proxy; every other type uses SOCKS.
            Proxy.Type type = firewallType == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
            c = (HttpURLConnection) url.openConnection(new Proxy(type, new InetSocketAddress(firewallHost, firewallPort)));
        } else if (proxyAutoDetect || firewallAutoDetect) {
            // openConnection without arguments follows the JVM's proxy selector, and NO_PROXY
            // below bypasses it.
            c = (HttpURLConnection) url.openConnection();
        } else {
            c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        }
        if (timeout > 0) {
            // The timeout is converted from seconds to milliseconds for both the connect and the
            // read timeout; 30 gives 30000.
            c.setConnectTimeout((int) (timeout * 1000));
            c.setReadTimeout((int) (timeout * 1000));
        }
        c.setInstanceFollowRedirects(followRedirects != 0);
        c.setUseCaches(false);
        // The User-Agent header comes only from the "useragent" config setting and is skipped
        // while that setting is empty.
        setHeader(c, "User-Agent", config("useragent"));
        setHeader(c, "Accept", accept);
        setHeader(c, "If-Modified-Since", ifModifiedSince);
        // Lines may end in LF or CRLF. A line with no colon, or one that starts with a colon, is
        // skipped. Because these headers are set last, they override Accept or If-Modified-Since
        // of the same name.
        for (String line : otherHeaders.split("\r?\n")) {
            int i = line.indexOf(':');
            if (i > 0) {
                c.setRequestProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return c;
    }

    /**
     * Empty or null values are skipped, so no blank header is ever sent.
     */
    private static void setHeader(HttpURLConnection c, String name, String value) {
        if (!ConnectorUtils.isEmpty(value)) {
            c.setRequestProperty(name, value);
        }
    }
}
