/*
 * Swing action base that defers its work to the ICE event queue. The final actionPerformed wraps
 * each event in a queue task, and that task later calls the subclass's iceEventActionPerformed
 * with the same event.
 */
package net.lanmerex.menus.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;

public abstract class IceEventAction extends AbstractAction
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * False by default. The queued task reads it only when the queue asks, so a change also
	 * affects tasks that are already scheduled.
	 */
	private boolean isSpawnedChildIceEventQueueExecAllow = false;

	public IceEventAction(String text)
	{
		super(text);
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		ICEEventQueue.scheduleEvent(new IceEventQueueExec(e));
	}
	
	public abstract void iceEventActionPerformed(ActionEvent e);

	public void setSpawnedChildIceEventQueueExecAllow(boolean isSpawnedChildIceEventQueueExecAllow)
	{
		this.isSpawnedChildIceEventQueueExecAllow = isSpawnedChildIceEventQueueExecAllow;
	}
	
	private class IceEventQueueExec extends IceQueueExecutable
	{
		ActionEvent e = null;
		
		public IceEventQueueExec(ActionEvent e)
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
