package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

public abstract class MessageData
{
	protected MessageDataListener listener = null;
	public final void setMessageDataListener(MessageDataListener listener)
	{
		// The listener's runtime class must be the declared type or a subtype of it. A null
		// listener throws NullPointerException here.
		if (!getMessageDataListenerType().isAssignableFrom(listener.getClass()))
			throw new IllegalArgumentException("listener is of wrong type.  Must be " + getMessageDataListenerType());
		this.listener = listener;
	}
	public abstract boolean processMessage();
	/**Gets the type of the MessageDataListener that this data must send itself to.
	 * @return a specific class extending MessageDataListener that this Data object must send itself to.*/
	public abstract Class<? extends MessageDataListener> getMessageDataListenerType();
}
