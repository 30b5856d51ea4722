package LanneLin;

/**
 * A helper which forwards the events of the hash engine to a listener.
 */
public class Hasher implements HashEvents {
    
    /** The hash engine. */
    private HashEngine digest = null;
    /** The listener to raise events. */
    private HashListener listener = null;
    
    /**
     * Constructor for an Hasher object.
     */
    public Hasher() {
        this(null);
    }
    
    /**
     * Constructor for an Hasher object.
     * 
     * @param listener a listener for events.
     */
    public Hasher(HashListener listener) {
        this(listener, null);
    }
    
    /**
     * Constructor for an Hasher object.
     * 
     * @param listener a listener for events.
     * @param callback a callback object for events.
     */
    public Hasher(HashListener listener, Object callback) {
        this.listener = listener;
        				
		try {
			digest = new HashEngine(this, callback == null ? this
						: callback);
			digest.configuring = true;
			digest.setThrowExceptions(false);
			digest.setUseHmac(false);
		} catch (ComponentException e) {
		}
		digest.configuring = false;
    }

    /**
     * hash the value.
     * 
     * @param value a string value.
     */
    public String hash(String value) {
		try {
			return digest.processText(value);
		} catch (ComponentException e) {
			throw new ComponentRuntimeException(e);
		}
    }
    
    @Override
    public void onEvent(int id, String message) {
		if (listener != null)
			listener.onEvent(id, message);
	}

	@Override
	public void onBlock(long position, int length, int lastSize, boolean[] dataSizes) {
		if (listener != null)
			listener.onBlock(position, length, lastSize, dataSizes);
	}

	@Override
	public void onText(String text) {
		if (listener != null)
			listener.onText(text);		
	}
}
