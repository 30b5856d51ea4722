/*
 * Wraps a StorageClient behind unchecked setters and relays the client's events to an optional
 * StorageListener. Construction creates the client with this object as its event sink and applies
 * defaults. Each setter then forwards a value to the client or to its proxy or auth settings,
 * rethrowing ComponentException as ComponentRuntimeException. Enum-style string setters map names
 * case-insensitively to integer codes and call the integer overload, so both forms end in the same
 * client call. Each event callback forwards its arguments unchanged to the listener and is dropped
 * when no listener was given.
 */
package LanneLin;

public class ConnectionSettings implements StorageClientEvents {
    /**
     * Null when no listener was supplied; every event callback checks it before forwarding.
     */
    private StorageListener listener = null;
    /**
     * Created in the three-argument constructor; all setters and getters act on it.
     */
    private StorageClient client = null;

    /**
     * With no listener, events from the client are still received here but are not passed
     * anywhere.
     */
    public ConnectionSettings() {
        this((StorageListener)null);
    }

    public ConnectionSettings(StorageListener var1) {
        this(var1, (Object)null);
    }

    /**
     * var2 is handed to StorageClient as its second argument and defaults to this object when
     * null.
     */
    public ConnectionSettings(StorageListener var1, Object var2) {
        this.listener = null;
        this.client = null;
        this.listener = var1;

        // The defaults are applied with initializing set to true, and it is reset to false
        // afterwards even when a setter throws, because the ComponentException is swallowed here
        // rather than rethrown.
        try {
            this.client = new StorageClient(this, var2 == null ? this : var2);
            this.client.initializing = true;
            this.client.setActive(false);
            this.client.setBucket("");
            this.client.setAccessPolicy(0);
            this.client.setAccessKey("");
            this.client.setEncryptionAlgorithm(0);
            this.client.setStartByte(0);
            this.client.setLocalFile("");
            this.client.setUseSsl(false);
            // Region defaults to us-east-1 and the client timeout to 60; bucket, access key,
            // secret key and local file start as empty strings.
            this.client.setRegion("us-east-1");
            this.client.setSecretKey("");
            this.client.setMaxConnections(0);
            this.client.setTimeout(60);
        } catch (ComponentException var4) {
            ;
        }

        this.client.initializing = false;
    }

    /**
     * Passes the key to the client; a ComponentException from it surfaces as the unchecked
     * ComponentRuntimeException, the pattern every setter below follows.
     */
    public void setAccessKey(String value) {
        try {
            this.client.setAccessKey(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Sets the proxy type code directly on the client's proxy settings; the string overload below
     * maps names to these codes.
     */
    public void setProxyType(int var1) {
        try {
            this.client.getProxySettings().setProxyType(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Case-insensitive names map to codes: NONE 0, TUNNEL 1, SOCKS4 2, SOCKS5 3, SOCKS4A 10. For
     * example "socks5" calls setProxyType(3). Null or any other name raises ComponentException,
     * which the catch converts to ComponentRuntimeException.
     */
    public void setProxyType(String var1) {
        try {
            if (var1 == null) {
                throw new ComponentException("The Enum string value can't be null.");
            } else {
                if (var1.equalsIgnoreCase("NONE")) {
                    this.setProxyType(0);
                } else if (var1.equalsIgnoreCase("TUNNEL")) {
                    this.setProxyType(1);
                } else if (var1.equalsIgnoreCase("SOCKS4")) {
                    this.setProxyType(2);
                } else if (var1.equalsIgnoreCase("SOCKS5")) {
                    this.setProxyType(3);
                } else {
                    // SOCKS4A is checked last, so an unknown name reaches this test and is
                    // rejected here.
                    if (!var1.equalsIgnoreCase("SOCKS4A")) {
                        throw new ComponentException("The Enum string value '" + var1 + "' is invalid.");
                    }

                    this.setProxyType(10);
                }

            }
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Server, user, port and password each go to the proxy settings object returned by the client,
     * not to the client itself.
     */
    public void setProxyServer(String value) {
        try {
            this.client.getProxySettings().setServer(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setProxyUser(String value) {
        try {
            this.client.getProxySettings().setUser(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setProxyPort(int var1) {
        try {
            this.client.getProxySettings().setPort(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setProxyPassword(String value) {
        try {
            this.client.getProxySettings().setPassword(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Returns the client's array as is; unlike setData, no copy is made here.
     */
    public byte[] getData() {
        return this.client.getData();
    }

    /**
     * The array is cloned before it reaches the client, so later changes to the caller's array do
     * not affect the stored data; null is passed through as null.
     */
    public void setData(byte[] value) {
        try {
            this.client.setData(value != null ? value.clone() : null);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Sets SSL on the client itself; the constructor default is false.
     */
    public void setUseSsl(boolean var1) {
        try {
            this.client.setUseSsl(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * The auth scheme, verbose, host, timeout, endpoint, retry count and certificate setters all
     * write to the client's auth settings object.
     */
    public void setAuthScheme(int var1) {
        try {
            this.client.getAuthSettings().setAuthScheme(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Names map case-insensitively: BASIC 0, DIGEST 1, PROPRIETARY 2, NONE 3, NTLM 4, NEGOTIATE 5.
     * Null or another name ends in ComponentRuntimeException.
     */
    public void setAuthScheme(String var1) {
        try {
            if (var1 == null) {
                throw new ComponentException("The Enum string value can't be null.");
            } else {
                if (var1.equalsIgnoreCase("BASIC")) {
                    this.setAuthScheme(0);
                } else if (var1.equalsIgnoreCase("DIGEST")) {
                    this.setAuthScheme(1);
                } else if (var1.equalsIgnoreCase("PROPRIETARY")) {
                    this.setAuthScheme(2);
                } else if (var1.equalsIgnoreCase("NONE")) {
                    this.setAuthScheme(3);
                } else if (var1.equalsIgnoreCase("NTLM")) {
                    this.setAuthScheme(4);
                } else {
                    if (!var1.equalsIgnoreCase("NEGOTIATE")) {
                        throw new ComponentException("The Enum string value '" + var1 + "' is invalid.");
                    }

                    this.setAuthScheme(5);
                }

            }
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setVerbose(boolean var1) {
        try {
            this.client.getAuthSettings().setVerbose(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setHost(String value) {
        try {
            this.client.getAuthSettings().setHost(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * This timeout goes to the auth settings; setTimeout2 sets the client's own timeout, whose
     * default is 60.
     */
    public void setTimeout(int var1) {
        try {
            this.client.getAuthSettings().setTimeout(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setEndpoint(String value) {
        try {
            this.client.getAuthSettings().setEndpoint(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Also the target of setCredentialMode, which passes its mapped code here.
     */
    public void setRetryCount(int var1) {
        try {
            this.client.getAuthSettings().setRetryCount(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Maps AUTOMATIC 0, ALWAYS 1, NEVER 2 and TUNNEL 3 case-insensitively and passes the code to
     * setRetryCount. For example "never" results in setRetryCount(2). Null or another name raises
     * ComponentRuntimeException.
     */
    public void setCredentialMode(String var1) {
        try {
            if (var1 == null) {
                throw new ComponentException("The Enum string value can't be null.");
            } else {
                if (var1.equalsIgnoreCase("AUTOMATIC")) {
                    this.setRetryCount(0);
                } else if (var1.equalsIgnoreCase("ALWAYS")) {
                    this.setRetryCount(1);
                } else if (var1.equalsIgnoreCase("NEVER")) {
                    this.setRetryCount(2);
                } else {
                    if (!var1.equalsIgnoreCase("TUNNEL")) {
                        throw new ComponentException("The Enum string value '" + var1 + "' is invalid.");
                    }

                    this.setRetryCount(3);
                }

            }
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setCertificate(String value) {
        try {
            this.client.getAuthSettings().setCertificate(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Replaces the us-east-1 default set by the constructor.
     */
    public void setRegion(String value) {
        try {
            this.client.setRegion(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setStorageProvider(int var1) {
        try {
            this.client.setStorageProvider(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Names map case-insensitively to codes 0 through 12 in the order listed, from AMAZON_S3 to
     * OORT_DSS, and CUSTOM maps to 255. For example "wasabi" calls setStorageProvider(3). Null or
     * any other name raises ComponentRuntimeException.
     */
    public void setStorageProvider(String var1) {
        try {
            if (var1 == null) {
                throw new ComponentException("The Enum string value can't be null.");
            } else {
                if (var1.equalsIgnoreCase("AMAZON_S3")) {
                    this.setStorageProvider(0);
                } else if (var1.equalsIgnoreCase("DIGITAL_OCEAN")) {
                    this.setStorageProvider(1);
                } else if (var1.equalsIgnoreCase("GOOGLE_STORAGE")) {
                    this.setStorageProvider(2);
                } else if (var1.equalsIgnoreCase("WASABI")) {
                    this.setStorageProvider(3);
                } else if (var1.equalsIgnoreCase("BACKBLAZE_B2")) {
                    this.setStorageProvider(4);
                } else if (var1.equalsIgnoreCase("HUAWEI")) {
                    this.setStorageProvider(5);
                } else if (var1.equalsIgnoreCase("ALIBABA")) {
                    this.setStorageProvider(6);
                } else if (var1.equalsIgnoreCase("IBM")) {
                    this.setStorageProvider(7);
                } else if (var1.equalsIgnoreCase("ORACLE")) {
                    this.setStorageProvider(8);
                } else if (var1.equalsIgnoreCase("LINODE")) {
                    this.setStorageProvider(9);
                } else if (var1.equalsIgnoreCase("CLOUDFLARE_R2")) {
                    this.setStorageProvider(10);
                } else if (var1.equalsIgnoreCase("SEAGATE_LYVE_CLOUD")) {
                    this.setStorageProvider(11);
                } else if (var1.equalsIgnoreCase("OORT_DSS")) {
                    this.setStorageProvider(12);
                } else {
                    if (!var1.equalsIgnoreCase("CUSTOM")) {
                        throw new ComponentException("The Enum string value '" + var1 + "' is invalid.");
                    }

                    this.setStorageProvider(255);
                }

            }
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Sets the client's connection limit, which the constructor starts at 0.
     */
    public void setMaxConnections(int var1) {
        try {
            this.client.setMaxConnections(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Sets the client's own timeout, not the auth settings timeout handled by setTimeout.
     */
    public void setTimeout2(int var1) {
        try {
            this.client.setTimeout(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Reads a named setting from the client, wrapping a ComponentException as unchecked.
     */
    public String getSetting(String var1) {
        try {
            return this.client.getSetting(var1);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    public void setCustomHeader(String value) {
        try {
            this.client.setCustomHeader(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Read from the client on each call; nothing is cached here.
     */
    public String getSessionToken() {
        try {
            return this.client.getSessionToken();
        } catch (ComponentException var2) {
            throw new ComponentRuntimeException(var2);
        }
    }

    public void setEncryptionKey(String value) {
        try {
            this.client.setEncryptionKey(value);
        } catch (ComponentException var3) {
            throw new ComponentRuntimeException(var3);
        }
    }

    /**
     * Each callback from here on forwards to the listener only when one is set; otherwise the
     * event is dropped without error.
     */
    @Override
    public void onConnectionEvent(String var1, String var2, String var3, String var4) {
        if (this.listener != null) {
            this.listener.onConnectionEvent(var1, var2, var3, var4);
        }

    }

    @Override
    public void onStatusCode(int var1) {
        if (this.listener != null) {
            this.listener.onStatusCode(var1);
        }

    }

    @Override
    public void onError(int var1, String var2) {
        if (this.listener != null) {
            this.listener.onError(var1, var2);
        }

    }

    /**
     * The boolean array is passed by reference, so a listener that writes into it changes the
     * array the client holds after the call.
     */
    @Override
    public void onPartRequest(int var1, int var2, boolean[] var3) {
        if (this.listener != null) {
            this.listener.onPartRequest(var1, var2, var3);
        }

    }

    @Override
    public void onHeader(String var1, String var2) {
        if (this.listener != null) {
            this.listener.onHeader(var1, var2);
        }

    }

    @Override
    public void onLog(int var1, String var2, String var3) {
        if (this.listener != null) {
            this.listener.onLog(var1, var2, var3);
        }

    }

    @Override
    public void onMetadata(String var1, String var2) {
        if (this.listener != null) {
            this.listener.onMetadata(var1, var2);
        }

    }

    /**
     * All eleven arguments are passed on in their original order.
     */
    @Override
    public void onObjectListed(String var1, String var2, String var3, long var4, String var6, String var7, String var8, String var9, String var10, boolean var11, boolean var12) {
        if (this.listener != null) {
            this.listener.onObjectListed(var1, var2, var3, var4, var6, var7, var8, var9, var10, var11, var12);
        }

    }

    @Override
    public void onPartListed(int var1, String var2, String var3, long var4, String var6, String var7, String var8) {
        if (this.listener != null) {
            this.listener.onPartListed(var1, var2, var3, var4, var6, var7, var8);
        }

    }

    @Override
    public void onPrefixListed(String var1, String var2) {
        if (this.listener != null) {
            this.listener.onPrefixListed(var1, var2);
        }

    }

    @Override
    public void onProgress(int var1, long var2, long var4, int var6) {
        if (this.listener != null) {
            this.listener.onProgress(var1, var2, var4, var6);
        }

    }

    /**
     * The same array reference reaches the listener, so its writes to var5 are visible to the
     * client.
     */
    @Override
    public void onServerCertificate(byte[] var1, String var2, String var3, String var4, boolean[] var5) {
        if (this.listener != null) {
            this.listener.onServerCertificate(var1, var2, var3, var4, var5);
        }

    }

    @Override
    public void onRedirect(String var1) {
        if (this.listener != null) {
            this.listener.onRedirect(var1);
        }

    }

    @Override
    public void onEndTransfer(int var1) {
        if (this.listener != null) {
            this.listener.onEndTransfer(var1);
        }

    }

    /**
     * Forwards transfer data as given; the byte array is not copied.
     */
    @Override
    public void onTransfer(int var1, long var2, int var4, byte[] var5) {
        if (this.listener != null) {
            this.listener.onTransfer(var1, var2, var4, var5);
        }

    }
}
