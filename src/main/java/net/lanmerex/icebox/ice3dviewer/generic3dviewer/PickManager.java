package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.messages.Pick;

import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;

/*****************************************************************************************************************************
 * An abstract base class for handling picking things in the 3D viewer.  Extend this class and pass an instance
 * to a Basic3dViewer to have picking functionality.  
 *
 ****************************************************************************************************************************/
public abstract class PickManager implements NearestPickListener, AllPickListener, Pick.MessageListener, Updatable
{
	protected Basic3dViewer viewer;
	
	public PickManager(Basic3dViewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * Registration waits until start, so no Pick messages arrive before the viewer starts this
	 * Updatable.
	 */
	public void start(long now)
	{
		registerForMessages();
	}

	public void registerForMessages()
	{
		viewer.registerMessageListener(this);
	}

	public int getPriority()
	{
		return UpdatablePriorities.VERY_LOW;
	}

	public void update(long now) {}

	/**
	 * update does nothing, so subclasses react through pick listeners and Pick messages instead.
	 */
	public boolean requiresUpdate()
	{
		return false;
	}
	
	/**Drops references to heavyweight objects that this PickManager handles.*/
	public void cleanUpReferences()
	{
		// After this call, registerForMessages throws NullPointerException.
		viewer = null;
	}

}
