/*
 * Carries a pick request at a screen position; processMessage casts the inherited listener to the
 * nested MessageListener, as getMessageDataListenerType reports, and passes it the stored
 * coordinates.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

public class Pick extends MessageData
{
	int mouseX, mouseY;
	
	public Pick(int mouseX, int mouseY)
	{
		this.mouseX = mouseX;
		this.mouseY = mouseY;
	}
	
	@Override
	public boolean processMessage()
	{
		return ((Pick.MessageListener)listener).handlePickMessage(mouseX, mouseY);
	}

	@Override
	public Class<? extends MessageDataListener> getMessageDataListenerType()
	{
		return MessageListener.class;
	}
	
	public static interface MessageListener extends MessageDataListener
	{
		/**
		 * Receives the screen position to pick at; the returned boolean becomes processMessage's
		 * result.
		 */
		public boolean handlePickMessage(int mouseScreenX, int mouseScreenY);
	}
}
