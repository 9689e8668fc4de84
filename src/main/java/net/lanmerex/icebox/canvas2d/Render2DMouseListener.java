/*
 * Turns every AWT mouse, motion and wheel callback into a Render2DQueueExecutable tagged with its
 * mode and schedules it on ICEEventQueue, so Render2D handles the event later from the queue
 * rather than inside the callback; each callback then records a mouse interaction through
 * ControlView3D.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;

public class Render2DMouseListener implements MouseListener, MouseMotionListener, MouseWheelListener
{
	Render2D render2d = null;

	public Render2DMouseListener(Render2D render2d)
	{
		// Null is refused here because every queued event later calls into this Render2D.
		if (render2d == null)
		{
			throw new UnRecoverableIceException("Render2D can't be null");
		}
		this.render2d = render2d;
	}

	public void mouseClicked(final MouseEvent e)
	{
		ICEEventQueue.scheduleEvent(new Render2DQueueExecutable(render2d, e, Render2DQueueExecutable.MouseMode.CLICKED));
		// The interaction is recorded after scheduling, at the time of the callback, not when the
		// queued task runs.
		ControlView3D.setLastMouseInteractionStatic();
	}

	public void mouseEntered(final MouseEvent e)
	{
		ICEEventQueue
				.scheduleEvent(new Render2DQueueExecutable(render2d, e, Render2DQueueExecutable.MouseMode.ENTERED));
		ControlView3D.setLastMouseInteractionStatic();
	}

	public void mouseExited(final MouseEvent e)
	{
		ICEEventQueue
				.scheduleEvent(new Render2DQueueExecutable(render2d, e, Render2DQueueExecutable.MouseMode.EXITED));
		ControlView3D.setLastMouseInteractionStatic();
	}

	public void mousePressed(final MouseEvent e)
	{
		ICEEventQueue
				.scheduleEvent(new Render2DQueueExecutable(render2d, e, Render2DQueueExecutable.MouseMode.PRESSED));
		ControlView3D.setLastMouseInteractionStatic();
	}

	public void mouseReleased(final MouseEvent e)
	{
		ICEEventQueue.scheduleEvent(new Render2DQueueExecutable(render2d, e, Render2DQueueExecutable.MouseMode.RELEASED));
		ControlView3D.setLastMouseInteractionStatic();
	}

	/**
	 * Drag and move events scheduled back to back may be collapsed by the executable's preAdd,
	 * which keeps only the newest.
	 */
	public void mouseDragged(final MouseEvent e)
	{
		ICEEventQueue
				.scheduleEvent(new Render2DQueueExecutable(render2d, e, Render2DQueueExecutable.MouseMode.DRAGGED));
		ControlView3D.setLastMouseInteractionStatic();
	}

	public void mouseMoved(final MouseEvent e)
	{
		ICEEventQueue.scheduleEvent(new Render2DQueueExecutable(render2d, e, Render2DQueueExecutable.MouseMode.MOVED));
		ControlView3D.setLastMouseInteractionStatic();
	}

	public void mouseWheelMoved(final MouseWheelEvent e)
	{
		// The wheel event travels as a plain MouseEvent; the executable checks its type before
		// calling mouseWheelMoved.
		ICEEventQueue.scheduleEvent(new Render2DQueueExecutable(render2d, e,
				Render2DQueueExecutable.MouseMode.WHEELMOVED));
		ControlView3D.setLastMouseInteractionStatic();
	}

}
