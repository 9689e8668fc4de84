/*
 * Carries a mouse-hover screen position as a message; processMessage forwards it to the inherited
 * listener, which must implement the nested MessageListener type that getMessageDataListenerType
 * reports, or the cast fails.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.messages;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageData;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.MessageDataListener;

public class MouseHover extends MessageData
{
	/**
	 * Screen coordinates captured at construction and passed unchanged to the listener.
	 */
	int mouseX, mouseY;
	
	public MouseHover(int mouseX, int mouseY)
	{
		this.mouseX = mouseX;
		this.mouseY = mouseY;
	}
	
	@Override
	public boolean processMessage()
	{
		return ((MouseHover.MessageListener)listener).handleMouseHoverMessage(mouseX, mouseY);
	}

	@Override
	public Class<? extends MessageDataListener> getMessageDataListenerType()
	{
		return MessageListener.class;
	}
	
	public static interface MessageListener extends MessageDataListener
	{
		/**
		 * handleMouseHoverMessage is responsible for processing the mouse hover logic.
		 */
		public boolean handleMouseHoverMessage(int mouseScreenX, int mouseScreenY);
	}
}
