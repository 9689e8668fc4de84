/*
 * FocusListener base that queues both focus callbacks on the ICE event queue. focusGained and
 * focusLost are final, and each schedules its own task type. That task later calls
 * iceEventFocusGained or iceEventFocusLost with the original event. Tasks are scheduled in the
 * order the events arrive.
 */
package net.lanmerex.menus.actions;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;

public abstract class IceEventFocusListener implements FocusListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * False by default and shared by both task types. Each task reads it when the queue asks, not
	 * when the task is scheduled.
	 */
	private boolean isSpawnedChildIceEventQueueExecAllow = false;

	@Override
	public final void focusGained(FocusEvent e)
	{
		ICEEventQueue.scheduleEvent(new IceFocusGainedEventQueueExec(e));
	}

	@Override
	public final void focusLost(FocusEvent e)
	{
		ICEEventQueue.scheduleEvent(new IceFocusLostEventQueueExec(e));
	}

	/**
	 * Subclasses must implement both methods; each one receives the event that triggered it.
	 */
	public abstract void iceEventFocusLost(FocusEvent e);
	public abstract void iceEventFocusGained(FocusEvent e);

	public void setSpawnedChildIceEventQueueExecAllow(boolean isSpawnedChildIceEventQueueExecAllow)
	{
		this.isSpawnedChildIceEventQueueExecAllow = isSpawnedChildIceEventQueueExecAllow;
	}
	
	private class IceFocusLostEventQueueExec extends IceQueueExecutable
	{
		FocusEvent e = null;
		
		public IceFocusLostEventQueueExec(FocusEvent e)
		{
			super(e.toString());
			this.e = e;
		}
		
		@Override
		public void executeTask()
		{
			iceEventFocusLost(e);
		}

		@Override
		public boolean isSpawnedChildIceEventQueueExecAllowed()
		{
			return isSpawnedChildIceEventQueueExecAllow;
		}
	}
	
	private class IceFocusGainedEventQueueExec extends IceQueueExecutable
	{
		FocusEvent e = null;
		
		public IceFocusGainedEventQueueExec(FocusEvent e)
		{
			super(e.toString());
			this.e = e;
		}
		
		@Override
		public void executeTask()
		{
			iceEventFocusGained(e);
		}

		@Override
		public boolean isSpawnedChildIceEventQueueExecAllowed()
		{
			return isSpawnedChildIceEventQueueExecAllow;
		}
	}
}
