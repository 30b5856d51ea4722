package LanneLin;

/**
 * <p>Forwards status and progress of a processing engine to a listener.</p>
 * 
 */
public class SessionAdapter implements ProgressHandler
{
	
	private ProcessingEngine engine;
    private StatusListener listener;

    public SessionAdapter() {
        this(null);
	}

    public SessionAdapter(StatusListener listener) {
        this(listener, null);
	}
    
    /**
     * <p>Constructor of the class , initializes local variables.</p>
     * 
     * @param listener
     * @param engineListener
     */
	public SessionAdapter(StatusListener listener, Object engineListener) 
	{
		engine = null;
	    	this.listener = null;
	    	this.listener = listener;
	    try {
	    		// With no engineListener given, this adapter also serves as the engine's listener.
	    		engine = new ProcessingEngine(this, engineListener != null ? engineListener : this);
	    		// Set while the defaults are applied. It is cleared below whether or not one of
	    		// the setters threw.
	    		engine.initializing = true;
	    		engine.setOverwrite(false);
	    		engine.setInputFile("");
	    		engine.setKey(new byte[0]);
	    		engine.setInputData(new byte[0]);
	    		engine.setOutputData(new byte[0]);
	    		engine.setOutputFile("");
	    		engine.setKeyPassword("");
	    		engine.setUseHex(false);
	    		engine.setDetached(false);
	    	}
	    catch (ComponentException e) {
		    // failures while applying the defaults are ignored
	    	}
	    engine.initializing = false;
	}

    /**
     * <p>Get a configuration value.</p>
     * 
     *  @param name Configuration string.
     *  @return The value.
     */
    public String getString(String name)
    {
        try {
            return engine.config(name);
	    } catch (ComponentException e) {
            // Wrapped in a runtime exception so getString needs no throws clause.
            throw new ComponentRuntimeException(e);
	    }
    }

	@Override
	public void onStatus(int code, String message)
    {
	    	// Without a listener, status and progress events are dropped.
	    	if (listener != null) {
	    		listener.onMessage(code, message);
	    	}
	}

	@Override
	public void onProgress(long bytes, int percent)
    {
	    	if (listener != null) {
	    		listener.onProgress(bytes, percent);
	   }
  }
}
