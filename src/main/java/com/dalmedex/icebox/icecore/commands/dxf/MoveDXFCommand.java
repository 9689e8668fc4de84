/*
 * Interactive command that shifts an imported DXF/DWG entity so that a point the user clicks lands
 * at the origin. doAction blocks the three IceBoxMainPanel actions, puts Render2D into tool 39
 * with a precise cursor and a prompt, registers itself as a listener and waits through
 * ICEEventQueue. While it waits, the mouse callbacks record the left-button point and
 * continueWaitingForPoint decides when the wait ends. After a Swing confirmation, the entity and
 * its DXFImportInfo offsets are moved by the negated point, the solution is re-solved, and the
 * tool and actions are restored.
 */
package com.dalmedex.icebox.icecore.commands.dxf;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.PlanHandlerable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFImportInfo;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class MoveDXFCommand extends Command implements Render2DEventListener, PlanHandlerable {

	private final String FIRST_STAGE_TEXT = "Click at desired point in imported DXF/DWG to move to 0,0";
	private final String CONFIRMATION_TEXT = "Are you sure you want to move the selected point to 0,0 in ICE?";
	
	/**
	 * Required to be non-null; the constructor rejects null before render2D is stored.
	 */
	private final DXFEntity entityToMove;
	private Render2D render2D;
	private boolean cancelled = false;
	/**
	 * World point of the last left-button press or click; it stays null until then, and a non-null
	 * value ends the wait.
	 */
	private Point3f worldPointChosen = null;
	
	public MoveDXFCommand(Solution src, DXFEntity entity, Render2D render2D) {
		super(src, true);
		
		this.entityToMove = entity;
		if (entityToMove == null) {
			throw new IllegalStateException("Won't be able to move a null DXFEntity");
		}
		
		this.render2D = render2D;
	}

	@Override
	protected boolean doAction() throws CommandException {
		
		// When any of the three actions is null, nothing is set up, nothing is restored, and the
		// command still returns true.
		if (setActionControl(true)) {
			render2D.clearCursor();
			render2D.resetMouseOverEntity();
			render2D.setTool(39);
			render2D.setCursor(CursorConstants.cursorPrecise);
			render2D.repaint();
			render2D.addEventListener(this);
			
			updateSolutionText();
			
			// add command to event queue and wait for a point click event to occur
	        ICEEventQueue.waitForPoint(this);
	        
	        if (!this.cancelled && this.worldPointChosen != null) {
	        	// stays NO_OPTION if the dialog could not be shown
	        	final AtomicInteger selectionValue=new AtomicInteger(JOptionPane.NO_OPTION);
	        	try{
	        		// invokeAndWait shows the dialog on the Swing event thread and blocks this
	        		// thread until the user answers, so selectionValue is read only after it has
	        		// been set.
	        		SwingUtilities.invokeAndWait(new Runnable(){
	
						@Override
						public void run() {
			        		selectionValue.set(JOptionPane.showConfirmDialog(IceBoxApp.getMainPanel().getMainFrame(),
	        	        		CONFIRMATION_TEXT, "Move Imported DXF/DWG", JOptionPane.YES_NO_OPTION));
						}
	        		});
	        	}catch (InvocationTargetException ite){
	        	}
	        	catch (InterruptedException ie){
	        	}
	        		        	
	        	if (selectionValue.get() == JOptionPane.YES_OPTION) {
	        		DXFImportInfo dxfInfo = this.entityToMove.getDXFImportInfo();
	        		
					float currentOffsetX = dxfInfo.getOffsetX();
					float currentOffsetY = dxfInfo.getOffsetY();
					
					// Offsets are negated so the chosen point maps to 0,0. For example, choosing
					// (3.5, -2) with stored offsets (10, 4) translates the entity by (-3.5, 2) and
					// stores offsets (6.5, 6).
					float offsetXtoAdd = -worldPointChosen.x;
					float offsetYtoAdd = -worldPointChosen.y;
					
					this.entityToMove.translate(offsetXtoAdd, offsetYtoAdd);
					dxfInfo.setOffsetX(currentOffsetX + offsetXtoAdd);
					dxfInfo.setOffsetY(currentOffsetY + offsetYtoAdd);
					// Because the geometry changed, derived data and the quadtree are rebuilt and
					// the entity is flagged modified before the solution is solved and events are
					// fired.
					this.entityToMove.calculate();
					this.entityToMove.recreateQTree();
					this.entityToMove.setModified(true);
					
					getSolution().solve();
					getSolution().fireModelEvents();
					render2D.reset2DCamera();
	        	}
	        }
			
	        // Teardown runs whether the user picked, cancelled or declined, undoing each setup
	        // step and re-enabling the actions.
	        render2D.setStampableSolutionString(null);
	        render2D.removeEventListener(this);
			render2D.resetTool();
			setActionControl(false);
		}

		return true;
	}
	
	/**
	 * @param allow - will allow if true, disallows if false
	 * @return true if child IceEventQueue's were set properly, false if not 
	 */
	protected boolean setActionControl(boolean allow) {
		if (IceBoxMainPanel.eraseAction != null &&
				IceBoxMainPanel.raiseHeightAction != null &&
				IceBoxMainPanel.lowerHeightAction != null) {
			IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(allow);
			IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(allow);
			IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(allow);
			return true;
		}
		return false;
	}
	
	@Override
	public void cancelFromQueue() {
		cancelled = true;
	}
	
	@Override
	public boolean continueWaitingForPoint() {
		return userStillInCommand();
	}

	public boolean userStillInCommand() {
		// Waiting continues only while the tool is still 39 or 1, the command is not cancelled and
		// no point has been taken; switching to any other tool ends it.
		return (render2D.getTool() == 39 || 
				render2D.getTool() == 1) &&
				!cancelled && worldPointChosen == null;
	}


	@Override
	public void actionCanceled() {
	}

	@Override
	public void mouseClicked(Point3f worldPointChosen, MouseEvent e) {
		if (SwingUtilities.isLeftMouseButton(e)) {
			this.worldPointChosen = worldPointChosen;
		}
	}

	@Override
	public void mousePressed(Point3f worldPointChosen, MouseEvent e) {
		
		// Press and click both record the point, so the press alone is enough to end the wait.
		if (SwingUtilities.isLeftMouseButton(e)) {
			this.worldPointChosen = worldPointChosen;
		}
	}

	@Override
	public void mouseReleased(Point3f worldPoint, MouseEvent e) {
	}

	@Override
	public void paintComponent(Point3f worldPoint, Graphics2D g,
			Transform3D negZ) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void boxSelectReleased(MouseEvent e, Rectangle2D bounds2D) {
	}

	@Override
	public void confirmMove(Point3f refPoint) {
	}

	@Override
	public void handleKeyPressedHeightChange(boolean increase) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(Point3f worldPoint, MouseEvent e) {
		// Re-applies the precise cursor on every move, so it stays in place while the command
		// waits.
		render2D.setCursor(CursorConstants.cursorPrecise);
	}
	
	/**
	 * MUST BE IMPLEMENTED TO COMPLY WITH INTERFACE
	 */
	@Override
	public void delete() {
		
	}
	
	public void updateSolutionText() {
		render2D.setStampableSolutionString(FIRST_STAGE_TEXT);
	}	
}
