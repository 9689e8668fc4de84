package com.dalmedex.icebox.icecore.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;

public class CycleThicknessAction extends AbstractAction {

	public CycleThicknessAction() {	}

	public void actionPerformed(ActionEvent e) {

		ICEEventQueue.scheduleEvent(new IceQueueExecutable(
				"CycleThicknessAction") {

			@Override
			public void executeTask() {
				// If there is no 2D renderer, the task does nothing.
				Render2D r2d = IceBoxApp.getMainPanel().getRender2D();
				if (r2d != null) {
					// This event is the same one CycleSideAction sends, minus SHIFT. The modifier
					// is the only thing that tells the two synthetic events apart.
					if (r2d.getTool() == 39) {
						// ILINE tool is in effect so we use the keyboard
						// shortcuts
						KeyEvent ke1 = new KeyEvent(IceBoxApp.getMainPanel(),
								/* ID = */47,
								System.currentTimeMillis(),
								/* modifiers = */0, // no modifier keys
								/* keycode = */47,
								/* keychar = */KeyEvent.CHAR_UNDEFINED);
						r2d.fireKeyPressedEvents(ke1);
					} else {
						// in all other tools so far, we provide a dedicated
						// button
						r2d.cycleILineThickness();
					}
				}
			}

			// Always true for this task, allowing a spawned child queue execution.
			public boolean isSpawnedChildIceEventQueueExecAllowed() {
				return true;
			}
		});
	}

}
