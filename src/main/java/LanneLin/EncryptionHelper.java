package LanneLin;

/**
 * Forwards the events of the cipher engine to a listener.
 */
public class EncryptionHelper implements EncryptionEvents {

    /** The cipher engine. */
    private CipherEngine engine = null;
    /** The listener to raise events. */
    private EncryptionListener listener = null;
    
    /**
     * Constructor for an EncryptionHelper object.
     */
    public EncryptionHelper() {
        this(null);
    }
    
    /**
     * Constructor for an EncryptionHelper object.
     * 
     * @param listener a listener for events.
     */
    public EncryptionHelper(EncryptionListener listener) {
        this(listener, null);
    }
    
    /**
     * Constructor for an EncryptionHelper object.
     * 
     * @param listener a listener for events.
     * @param callback a callback object for events.
     */
    public EncryptionHelper(EncryptionListener listener, Object callback) {
        this.listener = listener;
        
		try {
			engine = new CipherEngine(this, callback == null ? this
						: callback);
			engine.configuring = true;
			engine.setThrowExceptions(false);
			engine.setUseHex(true);
	        engine.setAlgorithm("3DES");
	        engine.setIncludeIV(true);
	        engine.setUseSalt(false);
	        engine.setUsePassword(false);
	        engine.setPassword("");
	        engine.setIVBytes(new byte[0]);
	        engine.setIV("");
	        engine.setSalt("");
	        engine.setUsePadding(true);
	        engine.setHashAlgorithm("SHA256");
	        engine.setPreferKeyBytes(false);
	        engine.setStripWhitespace(false);
	        
		} catch (ComponentException e) {
		}
        engine.configuring = false;
    }
    
    /**
     * process the value.
     * 
     * @param value a string value.
     */
    public String process(String value) {
		try {
			return engine.processText(value);
		} catch (ComponentException e) {
			throw new ComponentRuntimeException(e);
		}
    }

	@Override
	public void onLog(int level, String message) {
		if (listener != null)
			listener.onLog(level, message);
	}

	@Override
	public void onRecord(String channel, String pattern, String value, String comment) {
		if (listener != null)
			listener.onRecord(channel, pattern, value, comment);
	}

	@Override
	public void onBinaryRecord(String channel, String pattern, String helpText, byte[] value) {
		if (listener != null)
			listener.onBinaryRecord(channel, pattern, helpText, value);
	}
}
