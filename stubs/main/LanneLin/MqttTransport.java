package LanneLin;

/**
 * Stand-in for the MQTT transport engine behind MqttClientDelegate, which cannot be had here. It
 * keeps the protocol settings it is given and connects nowhere, so no packet or event ever arrives
 * and doEvents has nothing to process. The event hooks are for subclasses; its own handling of
 * them is empty.
 */
class MqttTransport {
    protected final Object owner;
    protected final Object settings;
    protected String protocol = "";
    protected int protocolLevel;
    protected boolean autoReconnect;

    MqttTransport(Object owner, Object settings) {
        this.owner = owner;
        this.settings = settings;
    }

    public void doEvents() {
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setProtocolLevel(int level) {
        this.protocolLevel = level;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void onReceive(int messageId, String message) {
    }

    public void onPublish(int messageId, String message) {
    }

    public void onError(int code, String message) {
    }

    public void onDisconnect() {
    }

    public void onSubscribe(String topic) {
    }

    protected void onPacket(int messageId, byte[] data, boolean isDuplicate, boolean isRetained) {
    }

    public void onText(String topic, int id, String query, String text) {
    }

    public void onFileData(byte[] data, String socketId, String topic, String query, boolean[] binds) {
    }
}
