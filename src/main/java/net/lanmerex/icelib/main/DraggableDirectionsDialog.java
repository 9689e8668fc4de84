/*
 * Shows a modal dialog with three checkboxes that edit an entity's per-axis drag permissions. When
 * the window opens, the boxes are filled from the entity's drag-direction aspect. When it closes,
 * a Command writes the boxes back, creating a default aspect on a MutableTreeNodeEntity that has
 * none, and solves and fires model events only if a flag actually changed. The command is handed
 * to the application event queue instead of running inside the window callback.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.DefaultDragDirectionAspect;
import com.dalmedex.icebox.icecore.aspects.IceDragDirectionAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.ModificationAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class DraggableDirectionsDialog extends JDialog implements WindowListener {

	private Solution solution;
	private IceEntity entity;
	
	private JCheckBox xBox = new JCheckBox("Draggable in +/- X", false);
	private JCheckBox yBox = new JCheckBox("Draggable in +/- Y", false);
	private JCheckBox zBox = new JCheckBox("Draggable in +/- Z", false);
	
	public DraggableDirectionsDialog(Solution solution, IceEntity entity) {
		
		this.solution = solution;
		this.entity = entity;
		
		// The second call overrides the first: a 1200x800 frame puts the dialog's top-left corner
		// at (600,400), whatever the frame's own position.
		this.setLocationRelativeTo(IceApp.getAAppFrame());
		this.setLocation(new Point(IceApp.getAAppFrame().getWidth()/2, IceApp.getAAppFrame().getHeight()/2));
		
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
		this.getContentPane().add(Box.createRigidArea(new Dimension(0, 20)));
		
		this.getContentPane().add(xBox);
		this.getContentPane().add(Box.createRigidArea(new Dimension(0, 20)));
		
		this.getContentPane().add(yBox);
		this.getContentPane().add(Box.createRigidArea(new Dimension(0, 20)));
		
		this.getContentPane().add(zBox);
		this.getContentPane().add(Box.createRigidArea(new Dimension(0, 20)));

		// The dialog listens to its own window events; pack sizes it to the checkboxes and
		// spacers.
		this.addWindowListener(this);
		this.pack();
		// windowClosed fires only once the dialog is disposed, so this close operation is what
		// makes closing from the title bar save the boxes.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	}
	
	@Override
	public void windowOpened(WindowEvent arg0) {
		// Without an aspect the boxes keep their initial unchecked state.
		IceDragDirectionAspect dragDirectionAspect = entity.findAspect(IceDragDirectionAspect.class);
		if (dragDirectionAspect != null) {
			xBox.setSelected(dragDirectionAspect.isDraggableX());
			yBox.setSelected(dragDirectionAspect.isDraggableY());
			zBox.setSelected(dragDirectionAspect.isDraggableZ());
		}
	}
	
	@Override
	public void windowClosing(WindowEvent arg0) {
		// don't need to do anything
	}

	@Override
	public void windowClosed(WindowEvent arg0) {
		
		Command command = new Command(solution,true) {
			@Override
			protected boolean doAction() throws CommandException {
				boolean doSolveAndFire = false;
				IceDragDirectionAspect dragDirectionAspect = entity.findAspect(IceDragDirectionAspect.class);
				// A new default aspect is created and attached only for MutableTreeNodeEntity; for
				// any other entity lacking one, nothing is written.
				if (dragDirectionAspect == null && entity instanceof MutableTreeNodeEntity) {
					dragDirectionAspect = new DefaultDragDirectionAspect();
					((MutableTreeNodeEntity) entity).putAspect(IceDragDirectionAspect.class, dragDirectionAspect);
				}
				if (dragDirectionAspect != null) {
					// The comparison runs before the setters, so it is true only when at least one
					// axis differs from the stored value.
					doSolveAndFire = (dragDirectionAspect.isDraggableX() != xBox.isSelected()
							|| dragDirectionAspect.isDraggableY() != yBox.isSelected()
							|| dragDirectionAspect.isDraggableZ() != zBox.isSelected());
					dragDirectionAspect.setDraggableX(xBox.isSelected());
					dragDirectionAspect.setDraggableY(yBox.isSelected());
					dragDirectionAspect.setDraggableZ(zBox.isSelected());
				}
				
				if (doSolveAndFire) {
					ModificationAspectUtilities.setModified(entity, true);
					this.getSolution().solve();
					this.getSolution().fireModelEvents();
				}
				return false;
			}
		};
		
		// Scheduling on the event queue delays running the command until the queue processes it,
		// after this window callback has returned.
		IceQueueExecutable executable = new IceQueueExecutable("CompoundSplitter add splitter") {
			@Override
			public void executeTask() {
				command.scheduleExecute(CommandModule.getIceConsole());
			}
		};
		ICEEventQueue.scheduleEvent(executable);
		
	}

	@Override
	public void windowIconified(WindowEvent arg0) {
		// don't need to do anything
	}

	@Override
	public void windowDeiconified(WindowEvent arg0) {
		// don't need to do anything
	}

	@Override
	public void windowActivated(WindowEvent arg0) {
		// don't need to do anything
	}

	@Override
	public void windowDeactivated(WindowEvent arg0) {
		// don't need to do anything
	}

}
