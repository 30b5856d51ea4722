/*
 * Every setter, including those of the inner Proxy and Auth objects, stores its value as a string
 * in one shared map under its lowercased name, so getSetting ignores case. Proxy keys start with
 * "Proxy" and Auth keys with "Auth", while setData keeps its bytes outside the map.
 */
package LanneLin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cloud storage client engine behind ConnectionSettings, which cannot be had
 * here. It keeps the settings it is given, readable by name through getSetting ("Region",
 * "ProxyType", "AuthTimeout", ...; "" when unset). It connects nowhere, so it fires no event.
 */
class StorageClient {
    boolean initializing;
    private final Map<String, String> settings = new HashMap<>();
    private byte[] data;
    private final Proxy proxy = new Proxy();
    private final Auth auth = new Auth();

    StorageClient(StorageClientEvents events, Object owner) {
    }

    private void put(String name, Object value) {
        settings.put(name.toLowerCase(), String.valueOf(value));
    }

    String getSetting(String name) {
        return settings.getOrDefault(name.toLowerCase(), "");
    }

    void setActive(boolean value) { put("Active", value); }
    void setBucket(String value) { put("Bucket", value); }
    void setAccessPolicy(int value) { put("AccessPolicy", value); }
    void setAccessKey(String value) { put("AccessKey", value); }
    void setEncryptionAlgorithm(int value) { put("EncryptionAlgorithm", value); }
    void setStartByte(long value) { put("StartByte", value); }
    void setLocalFile(String value) { put("LocalFile", value); }
    void setUseSsl(boolean value) { put("UseSsl", value); }
    void setRegion(String value) { put("Region", value); }
    void setSecretKey(String value) { put("SecretKey", value); }
    void setMaxConnections(int value) { put("MaxConnections", value); }
    void setTimeout(int value) { put("Timeout", value); }
    void setStorageProvider(int value) { put("StorageProvider", value); }
    void setCustomHeader(String value) { put("CustomHeader", value); }
    void setEncryptionKey(String value) { put("EncryptionKey", value); }
    String getSessionToken() { return getSetting("SessionToken"); }
    byte[] getData() { return data; }
    void setData(byte[] value) { data = value; }
    Proxy getProxySettings() { return proxy; }
    Auth getAuthSettings() { return auth; }

    class Proxy {
        void setProxyType(int value) { put("ProxyType", value); }
        void setServer(String value) { put("ProxyServer", value); }
        void setUser(String value) { put("ProxyUser", value); }
        void setPort(int value) { put("ProxyPort", value); }
        void setPassword(String value) { put("ProxyPassword", value); }
    }

    class Auth {
        void setAuthScheme(int value) { put("AuthScheme", value); }
        void setVerbose(boolean value) { put("AuthVerbose", value); }
        void setHost(String value) { put("AuthHost", value); }
        void setTimeout(int value) { put("AuthTimeout", value); }
        void setEndpoint(String value) { put("AuthEndpoint", value); }
        void setRetryCount(int value) { put("AuthRetryCount", value); }
        void setCertificate(String value) { put("AuthCertificate", value); }
    }
}
