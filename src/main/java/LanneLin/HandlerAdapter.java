package LanneLin;

/**
 * Adds no behaviour; only binds the listener to the session types.
 */
class HandlerAdapter extends AbstractSessionListener<SessionRequest, SessionResponse, SessionContext> implements SessionHandler
{
	public HandlerAdapter(SessionConfig config)
	{
		super(config);
	}
}
