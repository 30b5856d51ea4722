/*
 * Fetches a feed URL over HTTP for a FeedRequest and stores the reply in a FeedResponse. Each
 * fetchFeed call builds a new HttpRequester with this object as its event listener and applies the
 * per-host ProxyConfig (headers, timeout, method, proxy, TLS protocols). It then applies the
 * request's ProxySettings as either proxy or firewall settings and sends a GET or a form-encoded
 * body. Of the listener callbacks only onStatusReport keeps anything: it records the status code,
 * which the error handler reads to let a 304 reply pass. The http, response and responseCode
 * fields are overwritten on every call and shared by all calls on one instance.
 */
package LanneLin;

public class HttpFeedCaller implements FeedCaller, HttpEventListener
{
    private String feedSuffix = "";
    private String feedBase = "";
    private HttpRequester http;
    private FeedResponse response = null;
    private int responseCode;

    public HttpFeedCaller(String baseUrl)
    {
        this.feedBase = baseUrl;
    }

    /**
     * The parameters are form-encoded to text and then to bytes, and they must be set before post
     * is called.
     */
    private void sendRequestBody(FeedParameters payload) throws SettingException, ApiException
    {
        byte[] bytes = ByteStrings.toBytes(TextHelper.encodeParameters(payload));
        http.setPostData(bytes);
    }

    private void applyConnectionSettings(ProxySettings settings, HttpRequester http) throws SettingException
    {
        int port;
        // Only a null autoDetect or exactly false applies the settings by hand; any other text,
        // including FALSE, turns on proxy auto-detection and ignores the rest.
        if(settings.autoDetect == null || settings.autoDetect.equals("false")){
            if(settings.server!=null)
                http.setProxyServer(settings.server);
            
            if(settings.user!=null)
                http.setProxyUser(settings.user);
            
            if(settings.password!=null)
                http.setProxyPassword(settings.password);
            
            if(settings.port!=null){
                // A port that parses to 0 is not applied.
                port = TextHelper.parseInt(settings.port);
                if(port!=0)
                    http.setProxyPort(port);
            }
            
            if(settings.authScheme != null){
                // The scheme is chosen by name, ignoring case, or by its digit: basic or 0, digest
                // or 1, ntlm or 4; other values leave the scheme as it was.
                if(settings.authScheme.toLowerCase().equals("basic") || settings.authScheme.equals("0")){
                    http.setProxyAuthScheme(0);
                }else if(settings.authScheme.toLowerCase().equals("digest") || settings.authScheme.equals("1")){
                    http.setProxyAuthScheme(1);
                }else if(settings.authScheme.toLowerCase().equals("ntlm") || settings.authScheme.equals("4")){
                    http.setProxyAuthScheme(4);
                }
            }
            
            if(settings.sslMode != null){
                // Any value starting with auto, such as automatic, selects 0; otherwise always,
                // never and tunnel map to 1, 2 and 3, and unknown values change nothing.
                if(settings.sslMode.toLowerCase().startsWith("auto") || settings.sslMode.equals("0")){
                    http.setProxySsl(0);
                }else if(settings.sslMode.toLowerCase().equals("always") || settings.sslMode.equals("1")){
                    http.setProxySsl(1);
                }else if(settings.sslMode.toLowerCase().equals("never") || settings.sslMode.equals("2")){
                    http.setProxySsl(2);
                }else if(settings.sslMode.toLowerCase().equals("tunnel") || settings.sslMode.equals("3")){
                    http.setProxySsl(3);
                }
            }
        }else{
            http.setProxyAutoDetect(true);
        }
    }

    private void applyFirewallSettings(ProxySettings settings, HttpRequester http) throws SettingException
    {
        int port;
        // The same autoDetect rule as for the proxy applies here, turning on firewall
        // auto-detection instead.
        if(settings.autoDetect == null || settings.autoDetect.equals("false")){
            if(settings.server!=null)
                http.setFirewallHost(settings.server);
            
            if(settings.user!=null)
                http.setFirewallUser(settings.user);
            
            if(settings.password!=null)
                http.setFirewallPassword(settings.password);
            
            if(settings.port!=null){
                port = TextHelper.parseInt(settings.port);
                if(port!=0)
                    http.setFirewallPort(port);
            }
            
            if(settings.type != null){
                // The firewall type is chosen by name or by digit: tunnel 1, socks4 2, socks5 3;
                // other values change nothing.
                if(settings.type.toLowerCase().equals("tunnel") || settings.type.equals("1")){
                    http.setFirewallType(1);
                }else if(settings.type.toLowerCase().equals("socks4") || settings.type.equals("2")){
                    http.setFirewallType(2);
                }else if(settings.type.toLowerCase().equals("socks5") || settings.type.equals("3")){
                    http.setFirewallType(3);
                }
            }
        }else{
            http.setFirewallAutoDetect(true);
        }
    }

    /**
     * @see LanneLin.FeedCaller#fetchFeed(LanneLin.FeedRequest,
     * boolean)
     */
    @Override
    public void fetchFeed(FeedRequest request, boolean retried) throws ApiException
    {
        String url = feedBase + this.feedSuffix;
        ProxyConfig proxyConfig = null;

        try
        {
            String otherHeaders = "";

            // Settings are looked up by the URL's host and fall back to the entry under the empty
            // key; with neither, none of the per-host settings below are applied.
            proxyConfig = request.proxyConfigs.get(TextHelper.getHost(url));
            if(proxyConfig == null){
                proxyConfig = request.proxyConfigs.get("");
            }

            http = new HttpRequester(this);
            // These are the timeout and TLS protocol defaults, replaced below when the ProxyConfig
            // gives values other than -1.
            http.setTimeout(-1L);
            http.config("SSLEnabledProtocols=4032");
            if (proxyConfig!=null)
            {
                // Credentials become an Authorization header, and extra headers are appended after
                // a CRLF, for example Authorization: abc followed by X-A: 1 on its own line.
                if (proxyConfig.credentials != null)
                    otherHeaders = HeaderNames.AUTHORIZATION + ": " + proxyConfig.credentials;

                if (proxyConfig.accept != null)
                    http.setAccept(proxyConfig.accept);

                if (proxyConfig.ifModifiedSince != null)
                    http.setIfModifiedSince(proxyConfig.ifModifiedSince);

                if (proxyConfig.timeout != -1)
                    http.setTimeout(proxyConfig.timeout);

                if (proxyConfig.method != null)
                    http.setHttpMethod(proxyConfig.method);

                if(proxyConfig.headers!=null)
                    otherHeaders += "\r\n" + proxyConfig.headers;

                // Headers are set only when a ProxyConfig was found.
                http.setOtherHeaders(otherHeaders);

                if (proxyConfig.followRedirects>-1)
                    http.setFollowRedirects(proxyConfig.followRedirects);

                if (proxyConfig.proxyServer != null)
                {
                    http.setProxyServer(proxyConfig.proxyServer);

                    http.setProxyPort(proxyConfig.proxyPort);

                    if (proxyConfig.proxyAuthScheme == -1) {
                        // auto authentication
                        http.setProxyAuthScheme(3);
                    } else {
                        // An explicit scheme also sends the configured proxy user and password;
                        // with -1 they are not set.
                        http.setProxyAuthScheme(proxyConfig.proxyAuthScheme);
                        http.setProxyUser(proxyConfig.proxyUser);
                        http.setProxyPassword( proxyConfig.proxyPassword);
                    }

                    http.setProxySsl(proxyConfig.proxySsl);
                }

                if (proxyConfig.sslProtocols != -1)
                    http.config("SSLEnabledProtocols=" + proxyConfig.sslProtocols);
            }

            http.config("useragent=" + "FeedClient - http://www.feedclient.example");

            http.setTransferMode(1);

            String scheme = request.settings.type;
            if(scheme == null || scheme.equalsIgnoreCase("http")){
                // Runs after the ProxyConfig, so a server, port or credentials in request.settings
                // replace those set from it; a null or http type selects proxy settings, and any
                // other type selects firewall settings.
                applyConnectionSettings(request.settings, http);
            }else{
                applyFirewallSettings(request.settings, http);
            }
            
            // SSL provider 1 is selected unless the requester's UseManagedSecurityAPI setting
            // reads as true.
            if(!ConnectorUtils.toBoolean(http.config("UseManagedSecurityAPI"), false)){
                http.setSslProvider(1);
            }
            
            // A new response is made for each call and filled from the transferred data below.
            response = new FeedResponse(request);
            FeedParameters requestBody = request.getParameters();

            // Any method other than GET, ignoring case (for example PUT), sends the form-encoded
            // parameters through post with that method; otherwise the parameters are not sent and
            // a GET is made.
            if(proxyConfig!=null && proxyConfig.method!=null && !"get".equals(proxyConfig.method.toLowerCase())){
                sendRequestBody(requestBody);
                http.setHttpMethod(proxyConfig.method);
                http.setContentType("application/x-www-form-urlencoded");
                http.post(url);
            }else{
                http.get(url);
            }
            
            http.config("encoding=UTF-8/");
            // A non-empty encoding means the bytes are decoded with ByteStrings.decode before
            // being stored; otherwise the raw bytes are stored.
            if (!http.config("encoding").equals(""))
                response.setContent(ByteStrings.decode(http.getTransferredData()));
            else
                response.setContent(http.getTransferredData());

            // Report a feed error to the caller
            if (response.getErrorCode() != null)
                throw new ApiException(response.getErrorCode(), response.getErrorMessage());
        }
        catch (ComponentRuntimeException e)
        {
            // A 304 Not Modified reply is not an error when the configuration allows it.
            if (proxyConfig!=null && proxyConfig.allowNotModified && 
                    (!TextHelper.isEmpty(http.getIfModifiedSince())) && 304 == responseCode)
                return;
            
            // Any other ComponentRuntimeException becomes an ApiException whose message names the
            // URL and the cause's message.
            throw new ApiException("rsb:remote_feed_call", "Failed to get the feed '" + url + "' because of the following error. " + e.getMessage());
        }
    }

    /**
     * @see LanneLin.HttpEventListener#onMessage(int, java.lang.String)
     */
    @Override
    public void onMessage(int messageType, String msg)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onStatus(java.lang.String, int,
     * java.lang.String)
     */
    @Override
    public void onStatus(String httpVersion, int statusCode, String statusMessage)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onReply(int, java.lang.String)
     */
    @Override
    public void onReply(int type, String value)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onCode(int)
     */
    @Override
    public void onCode(int code)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onError(int, java.lang.String)
     */
    @Override
    public void onError(int code, String url)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onDirectory(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void onDirectory(String statusMessage, String statusCode)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onProgress(int, java.lang.String,
     * java.lang.String)
     */
    @Override
    public void onProgress(int max, String value, String status)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onAuthCheck(java.lang.String,
     * boolean[])
     */
    @Override
    public void onAuthCheck(String url, boolean[] cancel)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onHostKey(java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String, java.lang.String,
     * boolean)
     */
    @Override
    public void onHostKey(String currentHostKey, String storedHostKey, String name, String status, String cause, boolean ok)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onVerify(byte[], java.lang.String,
     * java.lang.String, java.lang.String, boolean[])
     */
    @Override
    public void onVerify(byte[] keyData, String keyName, String algorithm, String status, boolean[] trust)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onFileName(java.lang.String)
     */
    @Override
    public void onFileName(String fieldValue)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onSize(int)
     */
    @Override
    public void onSize(int totalSize)
    {
    }

    /**
     * @see LanneLin.HttpEventListener#onStatusReport(java.lang.String,
     * int, java.lang.String)
     */
    @Override
    public void onStatusReport(String httpVersion, int statusCode, String reasonPhrase)
    {
        // This is the only callback that keeps anything; fetchFeed's error handler compares this
        // code with 304.
        responseCode = statusCode;
    }

    /**
     * @see LanneLin.HttpEventListener#onChunk(int, long, int, byte[])
     */
    @Override
    public void onChunk(int totalLength, long offset, int chunkBytesRead, byte[] buffer)
    {
    }
}
