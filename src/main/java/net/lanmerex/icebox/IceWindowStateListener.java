/*
 * Callback interface that passes a ComponentEvent to implementers through updateState.
 */
package net.lanmerex.icebox;

import java.awt.event.ComponentEvent;

public interface IceWindowStateListener
{
	public void updateState(ComponentEvent event);
}
