/*
 * Declares how listeners register and how a Message is broadcast or sent to one recipient.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

public interface MessageDispatcher
{
	public void registerMessageListener(MessageDataListener instantiatedListener);
	public void broadcastMessage(Message messageObject);
	public void sendMessage(MessageDataListener recipient, Message messageObject);
}
