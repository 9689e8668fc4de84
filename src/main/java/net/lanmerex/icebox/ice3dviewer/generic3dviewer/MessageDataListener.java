/*
 * Implemented by receivers of message data, which register themselves for messages with
 * registerForMessages.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

public interface MessageDataListener
{
	public void registerForMessages();

}
