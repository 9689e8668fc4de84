package net.lanmerex.icecad.cadtree;

import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * A window event raised for CAD windows.
 */
public class CADWindowEvent extends WindowEvent
{

	/**
	 * Adds no state; the type alone marks the event as raised for a CAD window.
	 */
	public CADWindowEvent(Window source, int id)
	{
		super(source, id);
	}

}
