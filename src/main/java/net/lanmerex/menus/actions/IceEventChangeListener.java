/*
 * ChangeListener base that moves its handling onto the ICE event queue. stateChanged first calls
 * setValuesForAction on the caller's thread, then schedules a task that later calls
 * iceEventActionPerformed with the same event.
 */
package net.lanmerex.menus.actions;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;

public abstract class IceEventChangeListener implements ChangeListener
{
	private static final long serialVersionUID = 1L;
	
	private boolean isSpawnedChildIceEventQueueExecAllow = false;

	public IceEventChangeListener()
	{
	}

	@Override
	public final void stateChanged(ChangeEvent e)
	{
		setValuesForAction(e);
		
		ICEEventQueue.scheduleEvent(new IceEventQueueExec(e));
	}
	
	/**
	 * Hook for capturing values from the event before the queued handler runs; it does nothing
	 * unless overridden.
	 */
	public void setValuesForAction(ChangeEvent e)
	{
		//no op
	}
	
	public abstract void iceEventActionPerformed(ChangeEvent e);

	public void setSpawnedChildIceEventQueueExecAllow(boolean isSpawnedChildIceEventQueueExecAllow)
	{
		this.isSpawnedChildIceEventQueueExecAllow = isSpawnedChildIceEventQueueExecAllow;
	}
	
	private class IceEventQueueExec extends IceQueueExecutable
	{
		ChangeEvent e = null;
		
		public IceEventQueueExec(ChangeEvent e)
		{
			super(e.toString());
			this.e = e;
		}
		
		@Override
		public void executeTask()
		{
			iceEventActionPerformed(e);
		}

		@Override
		public boolean isSpawnedChildIceEventQueueExecAllowed()
		{
			return isSpawnedChildIceEventQueueExecAllow;
		}
	}
}
