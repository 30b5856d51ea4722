/*
 * Fixes the session listener's type arguments and hands it the receiver.
 */
package LanneLin;

class HandlerAdapter extends AbstractSessionListener<ConnectionSettings, SessionOptions, ProtocolState> implements SessionHandler
{
	public HandlerAdapter(EntryReceiver target)
	{
		super(target);
	}
}
