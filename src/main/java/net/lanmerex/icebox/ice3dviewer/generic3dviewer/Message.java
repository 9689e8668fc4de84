/*
 * Wraps one MessageData with an optional intended recipient. processMessage hands the work to the
 * data and throws an Error when none is set, so the no-argument constructor needs setMessageData
 * first.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

public final class Message
{
	private MessageData data;
	private MessageDataListener intendedRecipient;
	public Message()
	{
	}
	public Message(MessageData data)
	{
		setMessageData(data);
	}
	public final MessageData getMessageData()
	{
		return data;
	}
	public final void setMessageData(MessageData data)
	{
		this.data = data;
	}
	public final boolean processMessage()
	{
		if (data == null)
			throw new Error("data must not be null");
		return data.processMessage();
	}
	public final MessageDataListener getIntendedRecipient()
	{
		return intendedRecipient;
	}
	public final void setIntendedRecipient(MessageDataListener intendedRecipient)
	{
		this.intendedRecipient = intendedRecipient;
	}
}
