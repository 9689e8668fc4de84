/*
 * Wraps a mirror operation as a Swing action that, when fired, queues a task on ICEEventQueue. The
 * task later runs the panel's mirror command only if the panel is set and the mirror reports
 * itself valid at that time.
 */
package net.lanmerex.icebox;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.dalmedex.icecore.basemodule.util.XYMirror;

import org.apache.log4j.Logger;

public class MirrorAction extends AbstractAction
{
	private static final Logger logger = Logger.getLogger(MirrorAction.class);
	XYMirror mirror;
	private Ice2dPanel panel2d = null;
	
	public MirrorAction(XYMirror mirror, Ice2dPanel panel2d)
	{
		this.mirror = mirror;
		this.panel2d = panel2d;
	}

	public void actionPerformed(ActionEvent e)
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Mirror")
		{
			public void executeTask() 
			{
				// Checked when the queued task runs, not when it was scheduled.
				if (panel2d != null && mirror.isValid())
				{
					panel2d.getMainView2D().getCommandModule().executeMirrorCommand(panel2d, mirror);
				}
			}
		});

	}
}
