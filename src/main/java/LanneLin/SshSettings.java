package LanneLin;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the SSH engines: the algorithm lists, the timeout in seconds, and named
 * settings read and written through config ("Name=value" sets, "Name" reads back, "" when unset).
 */
class SshSettings {
    private String compressionAlgorithms = "";
    private String encryptionAlgorithms = "";
    private String macAlgorithms = "";
    private String keyExchangeAlgorithms = "";
    private int timeout;
    private final Map<String, String> settings = new HashMap<>();

    public String getCompressionAlgorithms() {
        return compressionAlgorithms;
    }

    public void setCompressionAlgorithms(String algorithms) {
        this.compressionAlgorithms = algorithms;
    }

    public String getEncryptionAlgorithms() {
        return encryptionAlgorithms;
    }

    public void setEncryptionAlgorithms(String algorithms) {
        this.encryptionAlgorithms = algorithms;
    }

    public String getMacAlgorithms() {
        return macAlgorithms;
    }

    public void setMacAlgorithms(String algorithms) {
        this.macAlgorithms = algorithms;
    }

    public String getKeyExchangeAlgorithms() {
        return keyExchangeAlgorithms;
    }

    public void setKeyExchangeAlgorithms(String algorithms) {
        this.keyExchangeAlgorithms = algorithms;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    /** Sets a named setting with "Name=value" and returns ""; reads it back with "Name". */
    public String config(String line) {
        int i = line.indexOf('=');
        if (i < 0) {
            return settings.getOrDefault(line.trim(), "");
        }
        setting(line.substring(0, i).trim(), line.substring(i + 1));
        return "";
    }

    protected void setting(String name, Object value) {
        settings.put(name, String.valueOf(value));
    }
}
