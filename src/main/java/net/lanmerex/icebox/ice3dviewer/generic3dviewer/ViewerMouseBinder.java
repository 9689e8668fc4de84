package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import javax.swing.JComponent;

/**
 * Binds the mouse of a viewer's component to the viewer; the viewer and component are those of
 * InputBinder.
 */
public class ViewerMouseBinder extends InputBinder
{
	public ViewerMouseBinder(JComponent parentContainer)
	{
		super(parentContainer);
	}
}
