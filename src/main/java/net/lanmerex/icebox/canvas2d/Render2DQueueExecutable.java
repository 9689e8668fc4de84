/*
 * Carries one mouse event and its mode to Render2D as a queued task: executeTask dispatches on the
 * mode, and preAdd thins out runs of movement events before they pile up.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.LinkedList;

import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;

import org.apache.log4j.Logger;

public class Render2DQueueExecutable extends IceQueueExecutable
{
	private static Logger logger = Logger.getLogger(Render2DQueueExecutable.class);
	private Render2D render2D = null;
	public MouseEvent mEvent = null;

	enum MouseMode
	{
		CLICKED, PRESSED, RELEASED, ENTERED, EXITED, MOVED, DRAGGED, WHEELMOVED
	};

	public final MouseMode mode;

	public Render2DQueueExecutable(Render2D render2D, MouseEvent e, MouseMode mode)
	{
		super("2D Queue - " + mode);
		if (render2D == null || e == null || mode == null)
		{
			throw new UnRecoverableIceException("Render2DQueueExecutable args are null");
		}
		this.render2D = render2D;
		mEvent = e;
		this.mode = mode;
	}

	@Override
	public void executeTask()
	{
		// Whether mouse events are enabled is tested when the task runs, not when it was queued,
		// so events queued before disabling are discarded.
		if (render2D.isEnableMouseEvents())
		{
			switch (mode)
			{
				case CLICKED:
					render2D.mouseClicked(mEvent);
					break;
				case PRESSED:
					render2D.mousePressed(mEvent);
					break;
				case RELEASED:
					render2D.mouseReleased(mEvent);
					break;
				case ENTERED:
					render2D.mouseEntered(mEvent);
					break;
				case EXITED:
					render2D.mouseExited(mEvent);
					break;
				case MOVED:
					render2D.mouseMoved(mEvent);
					break;
				case DRAGGED:
					render2D.mouseDragged(mEvent);
					break;
				case WHEELMOVED:
					// A WHEELMOVED task whose event is not a MouseWheelEvent does nothing.
					if (mEvent instanceof MouseWheelEvent)
						render2D.mouseWheelMoved((MouseWheelEvent) mEvent);
					break;
			}
		}
	}

	@Override
	public void preAdd(LinkedList<IceQueueExecutable> queue)
	{
		// If the newest queued task is also a move or drag, it is removed, so a burst keeps only
		// the latest; with [PRESSED, DRAGGED] queued, a new DRAGGED removes that DRAGGED, leaving
		// [PRESSED]. Clicks, presses and the other modes never remove anything.
		if (mode == MouseMode.MOVED || mode == MouseMode.DRAGGED)
		{
			IceQueueExecutable current = queue.peekLast();
			if(current instanceof Render2DQueueExecutable)
			{
				Render2DQueueExecutable mouseMove = (Render2DQueueExecutable) current;

				if (mouseMove != null && (mouseMove.mode == MouseMode.MOVED || mouseMove.mode == MouseMode.DRAGGED))
				{
					queue.removeLast();
				}
			}
		}
	}
	
	@Override
	public boolean allowStaticTimer()
	{
		return true;
	}

	@Override
	public boolean isSpawnedChildIceEventQueueExecAllowed()
	{
		return true;
	}

}
