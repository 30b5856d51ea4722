/*
 * Adapts MqttTransport to a MessagingClient by forwarding each event callback to it, once the
 * transport is set to mqtt at protocol level 2 without automatic reconnection. onPublish runs the
 * transport's own handling before forwarding, and packet data reaches the client only outside
 * doEvents.
 */
package LanneLin;

class MqttClientDelegate extends MqttTransport {
	private MessagingClient target = null;
	
	// Set while events are processed; packets are not forwarded meanwhile.
	private boolean inCallback = false;

	public MqttClientDelegate(MessagingClient target) {
		// target must be non-null, because its settings are read before the field is assigned.
		super(null, target.settings);
		this.target = target;
		
		configure();
	}
	
	@Override
	public void doEvents() {
		inCallback = true;

		try {
			super.doEvents();
		}
		finally {
			inCallback = false;
		}
	}
	
	@Override
	public void onReceive(int messageId, String message) {
		target.onReceive(messageId, message);
	}
	
	@Override
	public void onPublish(int messageId, String message) {
		super.onPublish(messageId, message);
		
		target.onPublish(messageId, message);
	}
	
	@Override
	public void onError(int httpCode, String errorMessage) {
		target.onError(httpCode, errorMessage);
	}
	
	@Override
	public void onDisconnect() {
		target.onDisconnect();
	}
	
	@Override
	public void onSubscribe(String topic) {
		target.onSubscribe(topic);
	}
	
	@Override
	protected void onPacket(int messageId, byte[] data, boolean isDuplicate, boolean isRetained) {
		if (!inCallback)
		{
			target.onData(data, isDuplicate);
		}
	}
	
	@Override
	public void onText(String topic, int id, String query, String txtData) {
		target.onText(topic, id, query, txtData);
	}
	
	@Override
	public void onFileData(byte[] fileData, String socketId, String topic, String query, boolean[] binds) {
		target.onFileData(fileData, socketId, topic, query, binds);
	}	
	
	private void configure() {
		setProtocol("mqtt");
		
		setProtocolLevel(2);
		
		setAutoReconnect(false);
		
	}
}
