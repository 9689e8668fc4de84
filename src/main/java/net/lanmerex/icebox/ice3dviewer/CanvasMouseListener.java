/*
 * Turns mouse input on the 3D canvas of a ControlView3D into camera motion, entity edits, picking
 * and a right-click context menu. Each event goes first to stacked listeners, newest first, and
 * any of them can consume it; the desktop HUD gets the next chance. Press, drag and release share
 * state: the press records the button flags and start point, each drag measures from that start
 * point, and the release clears the flags and returns the view to NO_INTERACTION. The popup field
 * is rebuilt on a right-button press and shown on the matching release. The class also holds menu
 * actions and toggles that act on the same view.
 */
package net.lanmerex.icebox.ice3dviewer;

import com.dalmedex.connectors.ui.CreateConnectionAction;
import com.dalmedex.connectors.ui.ShowConnectionsDialog;
import com.dalmedex.icebox.icecore.icerender.commands.ShadeEntityGeometryCommand;
import com.dalmedex.icebox.icecore.kingmaker.actions.LaunchKingMakerCustomizationEditorAction;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.TargaImage;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.custom.CustomImageTexturable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.menus.Menus;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.ui.gl.IvHud;

import org.apache.log4j.Logger;

/**
 * Installed on the canvas as its mouse, motion, wheel and popup-menu listener; all work is
 * delegated to the ControlView3D given to the constructor.
 */
public class CanvasMouseListener implements MouseMotionListener,
		MouseListener, MouseWheelListener,PopupMenuListener {
	private static Logger logger = Logger.getLogger(CanvasMouseListener.class);
	private ControlView3D view3D;
	/**
	 * The start point is written on a button 1 or 3 press, and the end point on each walk/pan
	 * drag.
	 */
	private int startX = 0, startY = 0, endX = 0, endY = 0;
	/**
	 * Half-width in pixels of the dead zone around the press point; a drag must pass it on an axis
	 * before that axis moves the camera or changes the cursor.
	 */
	private int noActionRadius = 45;
	/**
	 * Signed drag offsets from the start point: X is positive to the right, and Y is positive
	 * upward because it is measured as startY minus endY.
	 */
	private int distanceX = 0, distanceY = 0;
	private Cursor curN, curS, curW, curE, curNW, curNE, curSW, curSE;
	private Cursor stdCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	/**
	 * Set on press and cleared on release; drag handling reads them to pick which camera motion to
	 * schedule.
	 */
	private boolean mouseOnePressed = false, mouseTwoPressed = false, mouseThreePressed = false;
	/**
	 * Listeners are stored in push order and called from the end back, so the newest one sees each
	 * event first.
	 */
	private List<MouseListener> mouseListenerStack = new ArrayList<MouseListener>();
	private List<MouseMotionListener> mouseMotionListenerStack = new ArrayList<MouseMotionListener>();
	private List<MouseWheelListener> mouseWheelListenerStack = new ArrayList<MouseWheelListener>();
	/**
	 * Set when a right-button drag leaves the dead zone on either axis; the right-button release
	 * reads it to choose between showing the popup and stopping the camera, then resets it.
	 */
	private boolean mouseThreeNavigate = false;
	private JPopupMenu popup;
	public AbstractAction mergeFurnitureTilesAction = new AbstractAction("Merge Tiles") {
		public void actionPerformed(ActionEvent evt) {
			// The merge runs as a queued task, so the solution is read when the task executes, not
			// when the menu item is clicked.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable("Merge Tiles") {
				public void executeTask() {
					Solution soln = view3D.getSolution();
					CommandModule.getInstance(soln).executeMergeTilesCommand(soln);
				}
			});
		}
	};
	public AbstractAction unmergeFurnitureTilesAction = new AbstractAction("UnMerge Tiles") {
		public void actionPerformed(ActionEvent evt) {
			ICEEventQueue.scheduleEvent(new IceQueueExecutable("UnMerge Tiles") {
				public void executeTask() {
					Solution soln = view3D.getSolution();
					CommandModule.getInstance(soln).executeUnmergeFurnitureTilesCommand(soln);
				}
			});
		}
	};

	/**
	 * Reports whether any of the three tracked buttons is currently held.
	 */
	public boolean mousePressed() {
		boolean retval = false;
		retval = mouseOnePressed || mouseTwoPressed || mouseThreePressed;
		return retval;
	}

	private void initializeCursors() {
    // Builds the first popup; view3D must already be set, which the constructor ensures by
    // assigning it before calling this method.
    createEntityPopup();
		BufferedImage image = TargaImage
				.targaToBufferedImage(Path.THREE_D_CURSORS + "NE.tga");
		// Each direction cursor is loaded from its own image file and uses the point (15, 0) in
		// that image as its hotspot.
		curNE = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "Northeast cursor");
		image = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS
				+ "NW.tga");
		curNW = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "Northwest cursor");
		image = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS
				+ "SE.tga");
		curSE = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "Southeast cursor");
		image = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS
				+ "SW.tga");
		curSW = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "Southwest cursor");
		image = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "N.tga");
		curN = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "North cursor");
		image = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "E.tga");
		curE = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "East cursor");
		image = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "W.tga");
		curW = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "West cursor");
		image = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "S.tga");
		curS = Toolkit.getDefaultToolkit().createCustomCursor(image,
				new Point(15, 0), "South cursor");
	}

	public void mouseWheelMoved(MouseWheelEvent event) {
		// Stacked listeners are offered the event newest first; if one consumes it, the canvas
		// does no camera work for this notch.
		for (int i = mouseWheelListenerStack.size() - 1; i >= 0; i--) {
			mouseWheelListenerStack.get(i).mouseWheelMoved(event);
			if (event.isConsumed())
				return;
		}
		view3D.setLastMouseInteraction();
		int wheel = event.getWheelRotation();

		view3D.setUsingMouse(true);
		// While spin is on, the wheel changes nothing; in any view state other than perspective or
		// top view it does nothing either.
		if (!view3D.isSpinOn()) {
			// the perspective view tilts the camera, the top view lifts it
			if (view3D.getViewState() == ControlView3D.VIEW_PERSPVIEW_STATE) {
				// A negative rotation tilts the camera down in perspective view and lifts it down
				// in top view; zero or positive does the opposite.
				if (wheel < 0) {
					view3D.cameraTiltDown();
				} else {
					view3D.cameraTiltUp();
				}
			} else if (view3D.getViewState() == ControlView3D.VIEW_TOPVIEW_STATE) {
				if (wheel < 0) {
					view3D.cameraLiftDown();
				} else {
					view3D.cameraLiftUp();
				}
			}
		}
		// Clears the using-mouse flag set just before, so the flag covers only this wheel step.
		view3D.setUsingMouse(false);
	}

	public CanvasMouseListener(ControlView3D controlView3D) {
		view3D = controlView3D;
		initializeCursors();
	}

	/**
	 * Only one of the eight tests can match: an axis counts only when its offset is strictly
	 * beyond noActionRadius. For example, (80, 10) gives the east cursor and (80, 80) gives
	 * north-east. An offset of exactly 45 or less on both axes leaves the cursor as it was.
	 */
	public void changeCursor(int distanceX, int distanceY) {
		if ((distanceX > noActionRadius)
				&& (distanceY < noActionRadius && distanceY > -noActionRadius)) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curE);
		}
		if ((distanceX < -noActionRadius)
				&& (distanceY < noActionRadius && distanceY > -noActionRadius)) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curW);
		}
		if ((distanceX > -noActionRadius && distanceX < noActionRadius)
				&& distanceY > noActionRadius) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curN);
		}
		if ((distanceX > -noActionRadius && distanceX < noActionRadius)
				&& distanceY < -noActionRadius) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curS);
		}
		if (distanceX < -noActionRadius && distanceY > noActionRadius) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curNW);
		}
		if (distanceX > noActionRadius && distanceY > noActionRadius) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curNE);
		}
		if (distanceX < -noActionRadius && distanceY < -noActionRadius) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curSW);
		}
		if (distanceX > noActionRadius && distanceY < -noActionRadius) {
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(curSE);
		}
	}

	public void mouseDragged(MouseEvent event) {
		// Motion listeners on the stack get the drag first; a consumed event stops all handling
		// here.
		for (int i = mouseMotionListenerStack.size() - 1; i >= 0; i--) {
			mouseMotionListenerStack.get(i).mouseDragged(event);
			if (event.isConsumed())
				return;
		}
		if (view3D.getIvDesktopHud() != null) {
			// While a HUD element is being dragged, it follows the pointer within the canvas width
			// and height, and the event goes no further.
			if (IvHud.dragging) {
				IvHud.handleDragging(event.getX(), event.getY(), ControlView3D
						.getControlView3D().getWidth(), ControlView3D
						.getControlView3D().getHeight());
				event.consume();
				return;
			}

			// Dragging over the HUD only asks for a redraw and is consumed, so the scene does not
			// react.
			if (view3D.getIvDesktopHud().checkHover(event.getX(), event.getY())) {
				ControlView3D.setNeedToRender();
				event.consume();
				return;
			}
		}
		try {
			// Each drag pauses this handler for 10 ms; if interrupted, the warning is logged and
			// handling goes on.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			logger.warn("3D Mouse Thread Interrupted - " + Thread.currentThread().getName(), e);
		}
		// The pointer position and the old mouse and XZ marks are updated before any branch, so
		// every mode below reads the current drag point.
		view3D.setMousePos(event.getPoint());
		view3D.setMouseInteraction();
		view3D.markOldMouseXY();
		view3D.markOldXZPoint();
		// Priority order: an active tweaker first, then an active controller, then scribing, then
		// camera navigation only in VIEW_WALK_PAN without a stampable solution.
		if (view3D.getClientTweakerManager().hasActiveTweaker()) {
			view3D.setMouse(event.getX(), event.getY());
			view3D.setInteractionMode(ControlView3D.TWEAKER);
			view3D.getClientTweakerManager().mouseDragged3D(event.getPoint());
		} else if (view3D.getActiveController() != null) {
			view3D.setMouse(event.getX(), event.getY());
			Point3f tempTransford = view3D.getXZPoint();
			// The XZ point is handed over with y and z swapped and the new y negated, followed by
			// a second call that gives the controller the pick ray.
			view3D.getActiveController().applyControl(
					new Point3f(tempTransford.x, -tempTransford.z,
							tempTransford.y), view3D.getSolution(), event);
			view3D.getActiveController().applyControl(
					view3D.getMouseMovedRay());
		} else if (view3D.getInteractionMode() == ControlView3D.ENT_SCRIBE
				&& view3D.getScribable() != null
				&& IceBoxConfiguration.isIceLabsEnabled()) {
			view3D.setMouse(event.getX(), event.getY());
			view3D.getScribable().scribe(view3D.getMouseMovedRay());
		} else if (view3D.getInteractionMode() == ControlView3D.VIEW_WALK_PAN
				&& null == view3D.getStampableSolution()) {
			// Worked example: pressing at (100, 200) and dragging to (180, 120) gives distanceX =
			// 80 and distanceY = 200 - 120 = 80. That makes rotationStepX = (80 - 45) * 0.00002 =
			// 0.0007, and both move steps 35 * 0.003 = 0.105.
			endX = event.getX();
			endY = event.getY();
			distanceX = calculateDistance(startX, endX);
			distanceY = calculateDistance(endY, startY);
			// This value can be negative inside the dead zone, but it is used only when
			// |distanceX| is beyond noActionRadius.
			double rotationStepX = ((double) Math.abs(distanceX) -
					((double) noActionRadius)) * 0.00002;
			double moveStepY = ((double) Math.abs(distanceY) -
					((double) noActionRadius)) * 0.003;
			double moveStepX = ((double) Math.abs(distanceX) -
					((double) noActionRadius)) * 0.003;

			// With the left button in perspective view, a horizontal drag turns the camera and a
			// vertical drag walks it forward or back.
			if (mouseOnePressed && view3D.getViewState() == ControlView3D.VIEW_PERSPVIEW_STATE) {
				changeCursor(distanceX, distanceY);

				// All multipliers are zeroed on each drag, so an axis back inside the dead zone
				// stops contributing at once.
				view3D.setStepMultiplierX(0.0f);
				view3D.setStepMultiplierY(0.0f);
				view3D.setRotationMultiplier(0.0f);

				if (distanceX > noActionRadius) {
					// The turn rate is capped at 0.005, reached once |distanceX| passes 295
					// pixels, because (295 - 45) * 0.00002 = 0.005.
					if (rotationStepX <= 0.005f) {
						view3D.setRotationMultiplier((float) rotationStepX);
					} else {
						view3D.setRotationMultiplier(0.005f);
					}
					// The opposite direction is unscheduled before this one is scheduled, so left
					// and right never run together; the same pattern holds for every motion pair
					// below.
					view3D.unscheduleRotationLeft();
					view3D.scheduleRotationRight();
				} else {
					view3D.unscheduleRotationRight();
				}
				if (distanceX < -noActionRadius) {
					
					if (rotationStepX <= 0.005f) {
						view3D.setRotationMultiplier((float) rotationStepX);
					} else {
						view3D.setRotationMultiplier(0.005f);
					}
					view3D.unscheduleRotationRight();
					view3D.scheduleRotationLeft();
				} else {
					view3D.unscheduleRotationLeft();
				}
				
				// An upward drag beyond the dead zone moves forward, because distanceY grows as
				// the pointer rises.
				if (distanceY > noActionRadius) {
					view3D.setStepMultiplierY((float) moveStepY);
					view3D.unscheduleMoveReverse();
					view3D.scheduleMoveForward();
				} else {
					view3D.unscheduleMoveForward();
				}
				if (distanceY < -noActionRadius) {
					view3D.setStepMultiplierY((float) moveStepY);
					view3D.unscheduleMoveForward();
					view3D.scheduleMoveReverse();
				} else {
					view3D.unscheduleMoveReverse();
				}
			} else if ((mouseTwoPressed || mouseOnePressed)
					&& view3D.getViewState() == ControlView3D.VIEW_TOPVIEW_STATE) {
				// In top view, button 1 or 2 only updates the mouse position, and the view does
				// the panning from there.
				view3D.setMouse(event.getX(), event.getY());
			} else if (mouseThreePressed && view3D.getViewState() == ControlView3D.VIEW_PERSPVIEW_STATE) {
				changeCursor(distanceX, distanceY);

				view3D.setStepMultiplierX(0.0f);
				view3D.setStepMultiplierY(0.0f);
				view3D.setRotationMultiplier(0.0f);

				if (distanceX > noActionRadius) {
					mouseThreeNavigate = true;
					view3D.setStepMultiplierX((float)moveStepX);
					view3D.unscheduleMoveLeft();
					view3D.scheduleMoveRight();
				} else {
					view3D.unscheduleMoveRight();
				}
				if (distanceX < -noActionRadius) {
					mouseThreeNavigate = true;
					view3D.setStepMultiplierX((float)moveStepX);
					view3D.unscheduleMoveRight();
					view3D.scheduleMoveLeft();
				} else {
					view3D.unscheduleMoveLeft();
				}

				if (distanceY > noActionRadius) {
					mouseThreeNavigate = true;
					view3D.setStepMultiplierY((float) moveStepY);
					view3D.unscheduleLiftDown();
					view3D.scheduleLiftUp();
				} else {
					view3D.unscheduleLiftUp();
				}
				if (distanceY < -noActionRadius) {
					mouseThreeNavigate = true;
					view3D.setStepMultiplierY((float) moveStepY);
					view3D.unscheduleLiftUp();
					view3D.scheduleLiftDown();
				} else {
					view3D.unscheduleLiftDown();
				}
			}
		} else {
			// Modes not matched above, such as picking, only track the mouse position.
			view3D.setMouse(event.getX(), event.getY());
		}
	}

	public void mouseMoved(MouseEvent event) {
		for (int i = mouseMotionListenerStack.size() - 1; i >= 0; i--) {
			mouseMotionListenerStack.get(i).mouseMoved(event);
			if (event.isConsumed())
				return;
		}
		// Hovering over the HUD asks for a redraw and stops here without consuming the event, so
		// the scene's mouse position is not updated.
		if ((view3D.getIvDesktopHud() != null)
				&& (view3D.getIvDesktopHud().checkHover(event.getX(),
						event.getY()))) {
			ControlView3D.setNeedToRender();
			return;
		}

		view3D.setMouse(event.getX(), event.getY());
		view3D.setLastMouseInteraction();
	}

	public void mouseClicked(MouseEvent event) {
		for (int i = mouseListenerStack.size() - 1; i >= 0; i--) {
			mouseListenerStack.get(i).mouseClicked(event);
			if (event.isConsumed())
				return;
		}

		// A click on the HUD is consumed so the scene ignores it.
		if ((view3D.getIvDesktopHud() != null)
				&& (view3D.getIvDesktopHud().checkHover(event.getX(),
						event.getY()))) {
			event.consume();
			return;
		}

		if (event.getButton() == MouseEvent.BUTTON1) {
			// A left click switches to picking only when nothing is being stamped and there is a
			// solution that is not solving; the Ctrl state is stored so the pick can tell whether
			// Ctrl was held.
			if (view3D.getStampableSolution() == null) {
				// There is no stampable solution.
				if (view3D.getSolution() != null && !view3D.getSolution().isMainSolutionSolving() ) {
					view3D.setCtrlPressed(event.isControlDown());
					view3D.setInteractionMode(ControlView3D.ENT_PICK);
				}
			}
			// Every left click that gets this far is consumed, whether or not picking was started.
			event.consume();
		}
	}

	public void mouseEntered(MouseEvent event) {
		for (int i = mouseListenerStack.size() - 1; i >= 0; i--) {
			mouseListenerStack.get(i).mouseEntered(event);
			if (event.isConsumed())
				return;
		}
		// The HUD is shown while the pointer is over the canvas and hidden again when it leaves.
		view3D.showIvDesktopHud();
		view3D.setMouseInteraction();
	}

	public void mouseExited(MouseEvent event) {
		for (int i = mouseListenerStack.size() - 1; i >= 0; i--) {
			mouseListenerStack.get(i).mouseExited(event);
			if (event.isConsumed())
				return;
		}
		view3D.hideIvDesktopHud();
		view3D.setMouseInteraction();
	}

	public void mousePressed(MouseEvent event) {
		for (int i = mouseListenerStack.size() - 1; i >= 0; i--) {
			mouseListenerStack.get(i).mousePressed(event);
			if (event.isConsumed())
				return;
		}

		if (view3D.getIvDesktopHud() != null) {
			// Press state is passed to the HUD before the hover test, so the HUD sees presses that
			// land outside its elements as well.
			view3D.getIvDesktopHud().checkPressed();

			if (view3D.getIvDesktopHud().checkHover(event.getX(), event.getY())) {
				ControlView3D.setNeedToRender();
				event.consume();
				return;
			}
		}
		
		view3D.setUsingMouse(true);
		view3D.setMousePos(event.getPoint());
		view3D.markOldMouseXY();
		view3D.setControlDown(event.isControlDown());
		view3D.setMouseInteraction();

		// Marks the view as animating while a button is held; the release clears this flag.
		view3D.getAnimatingManager().setAnimatingState(AnimatingStateManager.AnimatingStates.CANVAS_MOUSE_PRESSED, true);

		if (event.getButton() == MouseEvent.BUTTON1) {
			mouseOnePressed = true;
			startX = event.getX();
			startY = event.getY();
			view3D.setMousePressed(startX, startY);
			// For button 1, a hovered Scribable3D wins when labs are enabled; otherwise
			// perspective or top view starts walk/pan. Because the view-state test comes first,
			// the controller mode is set only in other view states, and only when no tweaker is
			// active.
			if (view3D.getMouseOverSelEnt() != null && 
					view3D.getMouseOverSelEnt() instanceof Scribable3D &&
					IceBoxConfiguration.isIceLabsEnabled()) {
				view3D.setInteractionMode(ControlView3D.ENT_SCRIBE);
				view3D.setScribable((Scribable3D)view3D.getMouseOverSelEnt());
				view3D.setMouse(event.getX(), event.getY());
	    		((Scribable3D)view3D.getMouseOverSelEnt()).initScribe(view3D.getMouseMovedRay());
			}else if (view3D.getViewState() == ControlView3D.VIEW_PERSPVIEW_STATE || view3D.getViewState() == ControlView3D.VIEW_TOPVIEW_STATE) {
				view3D.setInteractionMode(ControlView3D.VIEW_WALK_PAN);
			} else if (!view3D.getClientTweakerManager().hasActiveTweaker()
					&& view3D.getActiveController() != null) {
				view3D.setInteractionMode(ControlView3D.ENT_ILINE_CONTROLER);
			} else {
				view3D.setInteractionMode(ControlView3D.NO_INTERACTION);
			}
		}
		// The middle button starts panning only in top view; in other views it just sets its flag.
		if (event.getButton() == MouseEvent.BUTTON2){
			mouseTwoPressed = true;
			if(view3D.getViewState()==ControlView3D.VIEW_TOPVIEW_STATE){
				view3D.setInteractionMode(ControlView3D.VIEW_WALK_PAN);
			}
		} 
		if (event.getButton() == MouseEvent.BUTTON3) {
			mouseThreePressed = true;
			// Button 3 records its own start point, sharing the fields with button 1, so a right
			// drag is measured from the right press.
			startX = event.getX();
			startY = event.getY();
			view3D.setMousePressed(startX, startY);
			if (view3D.getViewState() == ControlView3D.VIEW_PERSPVIEW_STATE) {
				view3D.setInteractionMode(ControlView3D.VIEW_WALK_PAN);
			}
			// The context menu is rebuilt on each right press, when mouseThreePressed is already
			// true, so the selected-entity items can be included; the menu is shown on release.
			createEntityPopup();
		}
	}


	public void mouseReleased(MouseEvent event) {
		for (int i = mouseListenerStack.size() - 1; i >= 0; i--) {
			mouseListenerStack.get(i).mouseReleased(event);
			if (event.isConsumed())
				return;
		}

		// Any HUD element being dragged is let go before the HUD hover test, so the drag ends even
		// when the release is consumed over the HUD.
		IvHud.releaseCurrentlyDraggedUI();

		if (view3D.getIvDesktopHud() != null) {
			view3D.getIvDesktopHud().checkReleased();

			if (view3D.getIvDesktopHud().checkHover(event.getX(), event.getY())) {
				ControlView3D.setNeedToRender();
				event.consume();
				return;
			}
		}
		view3D.getAnimatingManager().setAnimatingState(
				AnimatingStateManager.AnimatingStates.CANVAS_MOUSE_PRESSED,
				false);
		view3D.setMousePos(event.getPoint());
		// Movement multipliers are reset and any tweaker or controller is finished and then
		// cleared, so the next press starts with no active editor.
		view3D.resetMovementMutlipliers();
		view3D.markXZReleased();
		view3D.setMouseInteraction();
		if (view3D.getClientTweakerManager().hasActiveTweaker()) {
			view3D.getClientTweakerManager().dragFinished3D(event.getPoint());
			view3D.getClientTweakerManager().setActiveTweaker(null);
		}
		if (view3D.getActiveController() != null) {
			view3D.getActiveController().completeControl(view3D.getSolution());
			view3D.setActiveController(null);
		}
		if (view3D.getInteractionMode() == ControlView3D.ENT_TRANSLATION
				|| view3D.getInteractionMode() == ControlView3D.ENT_Z_TRANS) {
			view3D.completeMove();
		}
		// Releasing the left button completes a pending stamp, stops all scheduled camera motion,
		// and restores the default cursor.
		if (event.getButton() == MouseEvent.BUTTON1) {
			mouseOnePressed = false;
			if (view3D.getStampableSolution() != null) {
				view3D.completeStamp();
			}
			unscheduleAllPossibleCameraViews();
			((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(stdCursor);
		}
		if (event.getButton() == MouseEvent.BUTTON2) {
			mouseTwoPressed = false;
		}
		if (event.getButton() == MouseEvent.BUTTON3) {
			mouseThreePressed = false;
			// A right release cancels a pending stamp; otherwise it shows the menu if the right
			// drag never left the dead zone, or stops the camera if it did.
			if (view3D.getStampableSolution() != null) {
				view3D.handleCancel();
			} else if(!mouseThreeNavigate) {
				if (BasicTile.isSelectedTileSpannable(view3D.getSolution().getSelectedEntities())) {
					// Each tile action is removed before it is added again, so it appears in the
					// menu at most once.
					IEExpertUtilities.removeActionFromPopup(popup, mergeFurnitureTilesAction);	
					popup.add(mergeFurnitureTilesAction);
				}
				if (BasicTile.isSelectedTileUnmergeable(view3D.getSolution().getSelectedEntities())) {
					IEExpertUtilities.removeActionFromPopup(popup, unmergeFurnitureTilesAction);
					popup.add(unmergeFurnitureTilesAction);
				}
				
				Utility3D.loadPopupFromPlugins(view3D, popup);
				// The menu opens at the release point on the canvas component.
				popup.show((Component) view3D.getCanvas().getPeer().getComponent(), event.getX(),	event.getY());
			} else {
			    unscheduleAllPossibleCameraViews();
				((Component) view3D.getCanvas().getPeer().getComponent()).setCursor(stdCursor);
			}
			mouseThreeNavigate = false;
		}
		// Every release that gets this far returns to NO_INTERACTION and clears the hovered
		// entity, whatever mode the press set.
		view3D.setInteractionMode(ControlView3D.NO_INTERACTION);
		// The hovered entity is cleared so the next press picks up a fresh one.
		view3D.setMouseOverSelEnt(null);
		view3D.markOldMouseXY();
		view3D.setUsingMouse(false);
	}


	public JPopupMenu createEntityPopup() {
		// This makes new popups heavyweight, which Swing needs in order to show a menu above
		// heavyweight components; it affects every JPopupMenu created afterwards, not just this
		// one.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		popup = new JPopupMenu("Entity");
		// Registers this class as the menu's listener so that rendering is paused while the menu
		// is open.
		popup.addPopupMenuListener(this);
		return createEntityPopup(popup);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent moo) {
		// Stops the render clock while the menu is visible; both the close handler and the cancel
		// handler start it again.
		view3D.setDisableRenderClock(true);
	}
	public void popupMenuWillBecomeInvisible(PopupMenuEvent moo) {
		view3D.setMouseInteraction();
		view3D.setDisableRenderClock(false);
	}

	public void popupMenuCanceled(PopupMenuEvent moo) {
		view3D.setMouseInteraction();
		view3D.setDisableRenderClock(false);
	}

	/**
	 * The parameter shadows the field; the items are added to whatever menu is passed in. The
	 * solution must be non-null. With no selection, the menu gets save, resolve and reset view.
	 * With a selection, the entity items are added only during a right press and only when an app
	 * view exists. In every case the solution's own right-click actions are added last.
	 */
	public JPopupMenu createEntityPopup(JPopupMenu popup) {
		Solution solution = view3D.getSolution();
		AppView currentView = IceApp.findAppView();
		if (solution.getSelectedEntities().size() == 0) {
			// These actions come from the parent frame, which is cast to Render3D, so the parent
			// frame must be a Render3D.
			popup.add(((Render3D)view3D.getParentFrame()).saveAction);
			popup.addSeparator();
			popup.add(((Render3D)view3D.getParentFrame()).resolveAction);
			popup.add(((Render3D)view3D.getParentFrame()).resetViewAction);
			popup.addSeparator();
			
		} else if (mouseThreePressed && solution.getSelectedEntities().size() != 0 && currentView != null) {
			if (IceBoxConfiguration.isIceLabsEnabled()) {
				popup.add(Menus.getInstance().animateAction.getIceSwingAction(currentView));
			}

			if (Menus.getInstance().propertiesV1.isVisible()) {
				popup.add(Menus.getInstance().propertiesV1.getIceSwingAction(currentView));
			}
			
			if (Menus.getInstance().propertiesV2.isVisible()) {
				popup.add(Menus.getInstance().propertiesV2.getIceSwingAction(currentView));
			}
			
			if (Menus.getInstance().propertiesV3.isVisible()) {
				popup.add(Menus.getInstance().propertiesV3.getIceSwingAction(currentView));
			}
			
			if (Menus.getInstance().finishEditorV2.isVisible()) {
				popup.add(Menus.getInstance().finishEditorV2.getIceSwingAction(currentView));
			}
			
			if (Menus.getInstance().finishEditorV3.isVisible()) {
				popup.add(Menus.getInstance().finishEditorV3.getIceSwingAction(currentView));
			}
			
			if (KingMakerCustomUtilities.selectedEntitySupportsCustomization(currentView.getSolution()) != null) {
					popup.add(new LaunchKingMakerCustomizationEditorAction(currentView.getMainFrame(), currentView.getSolution()));
			}

			popup.addSeparator();

			// One custom-image item is added if any selected entity supports it, and a remove item
			// if at least one selected entity uses a custom file. A separator follows only if
			// either item was added.
			boolean foundCustomImageItems = false;
			List<CustomImageTexturable> customImageSelectedEntities = IEExpertUtilities.getCustomImageTexturableSelectedEntities(solution);
			if (customImageSelectedEntities.size() > 0) {
				popup.add(Menus.getInstance().customImage.getIceSwingAction(currentView));
				foundCustomImageItems = true;
			}
			for (CustomImageTexturable c : customImageSelectedEntities) {
				if (c.isUsingCustomImageFile()) {
					popup.add(Menus.getInstance().removeCustomImage.getIceSwingAction(currentView));
					foundCustomImageItems = true;
					break;
				}
			}
			if (foundCustomImageItems) {
				popup.addSeparator();
			}

			if ( IEExpertUtilities.isTileSelected(solution)) {
				popup.add(((Render3D)view3D.getParentFrame()).deleteAction);
				popup.addSeparator();
			}

			popup.add(((Render3D)view3D.getParentFrame()).resolveAction);

			if(IEExpertUtilities.isFlippableSelected(solution)){
				popup.addSeparator();
				popup.add(Menus.getInstance().switchSidesAction.getIceSwingAction(currentView));
			}
			
			if(IceBoxApp.getMainPanel() != null) {
				IceBoxApp.getMainPanel().getRender2D().checkAddStackingPanelMenu(popup);
				// The split actions are gathered first so their separator is added only when at
				// least one of them applies.
				List<AbstractAction> splitables = new ArrayList<AbstractAction>();
				if (IEExpertUtilities.isHorisontallySplitableSelected(solution)) {
					splitables.add(IceBoxApp.getMainPanel().horizontalSplitAction);
				}
				if (IEExpertUtilities.isVerticallySplitableSelected(solution)) {
					splitables.add(IceBoxApp.getMainPanel().verticalSplitAction);
				}
				if (!splitables.isEmpty()) {
					popup.addSeparator();
					for (AbstractAction a : splitables) {
						popup.add(a);
					}
				}
			}

			popup.addSeparator();
			JMenuItem mi = new JMenuItem("Focus Depth of Field on selected");
			mi.addActionListener(((Render3D)view3D.getParentFrame()).dofFocusOnSelected);
			popup.add(mi);
			// The depth-of-field item is always listed, but it is disabled when there is no effect
			// or rendering is off.
			if (ControlView3D.getDepthOfFieldEffect() == null ||
					!IceBoxConfiguration.isRendererEnabled()) {
				mi.setEnabled(false);
			}

			popup.addSeparator();
			if (IceBoxApp.getMainPanel() != null) {
				popup.add(IceBoxApp.getMainPanel().zoomToIn2D);
				popup.add(IceBoxApp.getMainPanel().zoomToIn3D);
			}

			if (view3D.getSolution().getSelectedEntityCount() > 0) {
				popup.addSeparator();
				popup.add(Menus.getInstance().exportI3DXSelected.
						getIceBoxMainPanelAction(IceBoxApp.getMainPanel()));
			}
			
			// enable catalog content and connectors only for catalog authors
			if (IceBoxConfiguration.isCatalogAuthorsEnabledAndAuthorsRightNotRevoked()) {
				popup.addSeparator();
				
				ShowConnectionsDialog showConnectionsDialog = new ShowConnectionsDialog(view3D.getSolution());
				popup.add(showConnectionsDialog);

				// Creating a connection needs at least two selected entities, while showing
				// connections works with any selection.
				if (solution.getSelectedEntities().size() >= 2) { 
					popup.add(new CreateConnectionAction(view3D.getSolution()));
				}
			}
			
			if (ShadeEntityGeometryCommand.hasShadeablesSelected(view3D
					.getSolution())) {
				popup.addSeparator();
				popup.add(ShadeEntityGeometryCommand.getShadeAction(view3D.getSolution(), view3D
						.getParentFrame()));
			}
		}
		solution.gatherRightClickActions(solution, popup);
		return popup;
	}
	
	/**
	 * Static, so the pick-info setting is shared by every instance; togglePickInfo keeps the view
	 * and the checkbox in step with it.
	 */
	public static boolean SHOW_LAST_PICKED_INFO = false;
	/**
	 * Initialised from the static flag, so a listener created after a toggle starts with the
	 * current state.
	 */
	public JCheckBoxMenuItem toggleShowLastPickedInfo = new JCheckBoxMenuItem("Show Pick Info", SHOW_LAST_PICKED_INFO);
	public AbstractAction toggleShowLastPickedInfoAction = new AbstractAction("Show Pick Info") {
		public void actionPerformed(ActionEvent evt) {
			togglePickInfo();
		}
	};
	/**
	 * Static fields are set before any instance field, so this checkbox starts out ticked.
	 */
	public JCheckBoxMenuItem toggleFloorGridMenuItem = new JCheckBoxMenuItem("Show floor grid", FLOOR_GRID_ENABLED);
	private static boolean FLOOR_GRID_ENABLED = true;
	public AbstractAction toggleFloorGridAction = new AbstractAction("Show floor grid") {
		public void actionPerformed(ActionEvent evt) {
			toggleGrid();
		}
	};
	public AbstractAction changeSkyAction = new AbstractAction("Sky/Background...") {
		public void actionPerformed(ActionEvent evt) {
			BackgroundsDialog.showDialog();
		}
	};	
	public AbstractAction changeFloorTextureSizeAction = new AbstractAction("Change Floor Texture Size") {
		public void actionPerformed(ActionEvent evt) {
			view3D.changeFloorTextureSize();
		}
	};

	public void togglePickInfo() {
		// Flips the shared flag first, then passes the new value to the view and the checkbox.
		SHOW_LAST_PICKED_INFO = !SHOW_LAST_PICKED_INFO;
		view3D.togglePickInfo(SHOW_LAST_PICKED_INFO);
		toggleShowLastPickedInfo.setSelected(SHOW_LAST_PICKED_INFO);
	}
	public void toggleGrid() {
		// The view toggles its own grid, and the static flag and checkbox are flipped to match, so
		// the two stay in step only if all grid toggling goes through this method.
		view3D.toggleGrid();
		FLOOR_GRID_ENABLED = !FLOOR_GRID_ENABLED;
		toggleFloorGridMenuItem.setSelected(FLOOR_GRID_ENABLED);
	}

	public AbstractAction searchAttributeAction = new AbstractAction("Add/Delete Search Attribute") {
		public void actionPerformed (ActionEvent evt) {
			getSearchAttribute();
		}
	};

	public void getSearchAttribute() {
		// Queued like the tile actions; the solution and parent frame are read when the task runs.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("Search Attribute") {
			public void executeTask() {
				Solution soln = view3D.getSolution();
				CommandModule.getInstance(soln).executeSearchAttributeCommand(soln, view3D.getParentFrame());
			}
		});
	}

	/**
	 * Stops all ten scheduled camera motions: move in four directions, lift, tilt and rotate; used
	 * when a navigating drag ends.
	 */
	private void unscheduleAllPossibleCameraViews() {
		view3D.unscheduleMoveForward();
		view3D.unscheduleMoveLeft();
		view3D.unscheduleMoveReverse();
		view3D.unscheduleMoveRight();
		view3D.unscheduleLiftDown();
		view3D.unscheduleLiftUp();
		view3D.unscheduleTiltDown();
    	view3D.unscheduleTiltUp();
		view3D.unscheduleRotationLeft();
		view3D.unscheduleRotationRight();
	}
	
	/**
	 * Returns dest minus origin; for example, (100, 180) gives 80. Passing the arguments in
	 * reverse flips the sign, which is how distanceY is made positive upward.
	 */
	private int calculateDistance(int origin, int dest) {
		int distance = 0;
		distance = dest - origin;
		return distance;
	}
	
	@Deprecated
	public void changeSkyTexture(String sky) {
		view3D.changeSkyTexture(sky);
	}

	/**
	 * Passes every argument to the view unchanged.
	 */
	public void changeFloorTexture(String customPath, float scaleX, float scaleY, String textureFile, int image_resolution, boolean isCustom) {
		view3D.changeFloorTexture(customPath, scaleX, scaleY, textureFile, image_resolution, isCustom);
	}

    /**
     * Pushed listeners see events before those pushed earlier and can consume an event to hide it
     * from the rest and from the canvas.
     */
    public void pushMouseListener(MouseListener toBePut) {
        mouseListenerStack.add(toBePut);
    }

    public void popMouseListener() {
        // Popping an empty stack does nothing.
        if (!mouseListenerStack.isEmpty())
        	mouseListenerStack.remove(mouseListenerStack.size() - 1);
    }
    
    public void pushMouseMotionListener(MouseMotionListener toBePut) {
        mouseMotionListenerStack.add(toBePut);
    }

    public void popMouseMotionListener() {
        if (!mouseMotionListenerStack.isEmpty())
        	mouseMotionListenerStack.remove(mouseMotionListenerStack.size() - 1);
    }
    
    public void pushMouseWheelListener(MouseWheelListener toBePut) {
        mouseWheelListenerStack.add(toBePut);
    }
    
    public void popMouseWheelListener() {
        if (!mouseWheelListenerStack.isEmpty())
        	mouseWheelListenerStack.remove(mouseWheelListenerStack.size() - 1);
    }

    /**
     * Adds to the same list as pushMouseListener, so an added listener is called in the same
     * newest-first order as a pushed one.
     */
    public void addMouseListener(MouseListener e) {
		mouseListenerStack.add(e);
	}

    public void removeMouseListener(MouseWheelListener l) {
		mouseListenerStack.remove(l);
	}

    public void addMouseMotionListener(MouseMotionListener e) {
		mouseMotionListenerStack.add(e);
	}

    public void removeMouseMotionListener(MouseWheelListener l) {
		mouseMotionListenerStack.remove(l);
	}
    
    public void addMouseWheelListener(MouseWheelListener e) {
		mouseWheelListenerStack.add(e);
	}

    public void removeMouseWheelListener(MouseWheelListener e) {
		mouseWheelListenerStack.remove(e);
	}    
}
