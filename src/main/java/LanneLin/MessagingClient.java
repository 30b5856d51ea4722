package LanneLin;

/**
 * The messaging client that receives the MQTT transport's events through MqttClientDelegate. The
 * program that uses it implements the events; its settings go to the transport.
 */
abstract class MessagingClient {
    public Object settings;

    public abstract void onReceive(int messageId, String message);

    public abstract void onPublish(int messageId, String message);

    public abstract void onError(int code, String message);

    public abstract void onDisconnect();

    public abstract void onSubscribe(String topic);

    public abstract void onData(byte[] data, boolean isDuplicate);

    public abstract void onText(String topic, int id, String query, String text);

    public abstract void onFileData(byte[] data, String socketId, String topic, String query, boolean[] binds);
}
