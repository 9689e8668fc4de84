/*
 * Lets the user place a ray into a frame tool's polygons by clicking in the 2D plan view. doAction
 * registers this object as a render listener and then loops, blocking on the event queue until a
 * mouse handler sets needsUpdate. On each move, mouseMoved snaps the cursor and shifts the ray to
 * it. If the cursor is inside a polygon, it collects the points where that ray crosses the
 * polygon's outline, and paintComponent draws them as segments. A left press stores a snapped
 * insertion point only while such a preview exists. The loop then adds the ray to the editor's
 * polygon host aspect, solves, fires model events and starts a new undo turn.
 */
package com.dalmedex.frametool.commands;

import com.dalmedex.frametool.FrameTool;
import com.dalmedex.frametool.FrameToolPolygonHostAspect;
import com.dalmedex.frametool.FrameToolUtilities;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.PlanHandlerable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MathUtilities.LineIntersectionType;

public class AddRaysToFrameToolCommand extends Command implements Render2DEventListener, PlanHandlerable {

	/**
	 * Set by cancelFromQueue; once true, userStillInCommand returns false and the doAction loop
	 * ends.
	 */
	boolean cancelled = false;
	/**
	 * The two ray points are offsets from the cursor. Shifting them by cursor (5,2) turns
	 * ray[0]=(1,0) into the point (6,2).
	 */
	private Point3d[] ray;
	private FrameTool editor;
	private Render2D render2D;

	/**
	 * Constructor. Sets the attributes.
	 * @param solution
	 * @param editor
	 * @param ray
	 * @param raySnapPoints
	 */
	public AddRaysToFrameToolCommand(Solution solution, FrameTool editor, Point3d[] ray, List<Point3f[]> raySnapPoints) {
		super(solution, false);
		this.ray = ray;
		this.editor = editor;
		render2D = IceBoxApp.getMainPanel().getRender2D();
		this.raySnapPoints = raySnapPoints;
	}

	/**
	 * Allows or disallows spawned child event queue execution for the erase and height actions.
	 * Returns false if any of those actions is not available.
	 */
	protected boolean setActionControl(boolean allowActions) {
		// All three actions must exist. Otherwise none is toggled and doAction skips the whole
		// command but still returns true.
		if (IceBoxMainPanel.eraseAction != null && IceBoxMainPanel.raiseHeightAction != null && IceBoxMainPanel.lowerHeightAction != null) {
			IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(allowActions);
			IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(allowActions);
			IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(allowActions);
			return true;
		}
		return false;
	}

	 /**
	  * Set by mousePressed and cleared by the doAction loop. While true, continueWaitingForPoint
	  * returns false, so waitForPoint returns and the loop can handle the click.
	  */
	 private boolean needsUpdate = false;

	/**
	 * Sets the cursor and begins the command cycle. Begins a new turn for each added ray.
	 */
	protected boolean doAction() throws CommandException {
		if (setActionControl(true)) {
			render2D.setStampableSolutionString("Adding Rays - Click to add a ray");
			render2D.setTool(39);
			render2D.setCursor(CursorConstants.cursorDefault);
			render2D.repaint();
			render2D.addEventListener(this);
			editor.setSelected(false);
			// Each pass first applies any pending click, then blocks in waitForPoint. The loop
			// keeps running while the tool stays 39 or 1 and the command is not cancelled.
			while (userStillInCommand()) {
				if (needsUpdate) {
					if (insertionPoint != null) {
						PolygonHostAspect aspect = editor.getAspect(PolygonHostAspect.class);
						if (aspect instanceof FrameToolPolygonHostAspect) {
							FrameToolPolygonHostAspect ftpha =(FrameToolPolygonHostAspect)aspect;
							ftpha.addMoveableRayVector(new Point3d(insertionPoint), ray, editor);
							editor.getAspect(IceModificationProvisoryAspect.class).setModified(true);
							editor.solve();
							getSolution().fireModelEvents();
							// Cleared so the same click is not added again on the next pass.
							insertionPoint = null;
						}
						// A new turn starts for every pending insertion point, even when the
						// aspect is not a FrameToolPolygonHostAspect.
						TurnManager.getInstance().startNewTurn("Adding Frame Tool Rays");
					}
					needsUpdate = false;
				}
				ICEEventQueue.waitForPoint(this);
			}
			// Teardown reverses the setup: clears the status text, unregisters the listener,
			// resets the tool and turns the action permission off again.
			render2D.setStampableSolutionString(null);
			render2D.removeEventListener(this);
			render2D.resetTool();
			setActionControl(false);
		}
		return true;
	}

	@Override
	/**
	 * Tells the event queue to stop waiting for the last start point and cancel the command.
	 */ 
	public void cancelFromQueue() {
		cancelled = true;
	}

	/**
	 * Returns a false if a point has been retrieved that indicates that the command should
	 * be updated, or if the user is no longer actively in the command.
	 */
	public boolean continueWaitingForPoint() {
		return userStillInCommand() && !needsUpdate;
	}

	/**
	 * Returns false if the user has left the command path, either by hitting escape, or 
	 * switching tools or commands or something.
	 */
	public boolean userStillInCommand() {
		return (render2D.getTool() == 39 || render2D.getTool() == 1) && !cancelled;
	}

	/**
	 * Release, click, key, box-select, height-change and drag events are ignored; only mouse move
	 * and left press drive the command.
	 */
	@Override
	public void mouseReleased(Point3f aWorldSpaceCoordinate,
			MouseEvent anAWTEvent) {
		
	}

	/**
	 * World-space crossings of the ray with the hovered polygon's outline, rebuilt on every mouse
	 * move and drawn in consecutive pairs.
	 */
	private LinkedList<Point3d> previewPoints = new LinkedList<Point3d>();

	private List<Point3f[]> raySnapPoints = null;

	/**
	 * Snapped world point of the last accepted left press; cleared on every mouse move and after
	 * the ray is added.
	 */
	private Point3f insertionPoint;

	@Override
	/**
	 * Paints the mouse cursor representing the rays.
	 */
	public void paintComponent(Point3f aWorldSpaceCoordinate, Graphics2D g,
			Transform3D view2image) {
		// The points are sorted by x, then by y; because Collections.sort is stable, points whose
		// y differs by under 0.001 keep their x order. Example: (3,1),(1,1),(2,5) becomes
		// (1,1),(3,1),(2,5).
		Collections.sort(previewPoints, new Comparator<Point3d>() {
			@Override
			public int compare(Point3d o1, Point3d o2) {
				if(MathUtilities.isSameDouble(o1.x, o2.x, 0.001f)){
					return 0;
				} else if (o1.x < o2.x){
					return -1;
				}
				return 1;
			}
		});
		Collections.sort(previewPoints, new Comparator<Point3d>() {
			@Override
			public int compare(Point3d o1, Point3d o2) {
				if(MathUtilities.isSameDouble(o1.y, o2.y, 0.001f)){
					return 0;
				} else if (o1.y < o2.y){
					return -1;
				}
				return 1;
			}
		});
		Stroke original = g.getStroke();
		Color originalColor = g.getColor();
		g.setColor(Color.BLUE);
		if(previewPoints.size() > 0){
			// The index steps by two, drawing the pairs (0,1), (2,3) and so on; an odd last point
			// is not drawn.
			for(int i = 0; i < previewPoints.size() - 1; ++i, ++i){
				Point3f from = new Point3f(previewPoints.get(i));
				Point3f to = new Point3f(previewPoints.get(i+1));
				view2image.transform(from);
				view2image.transform(to);
				g.drawLine((int)from.x, (int)from.y, (int)to.x, (int)to.y);
			}
		} else {
			// With no preview, the ray is drawn shifted so its offsets start at the cursor. The
			// identity times the translation is just that translation.
			Point3f mouseP = new Point3f(ray[0]);
			Point3f mouseP2 = new Point3f(ray[1]);
			Matrix4f mouseinfluence = new Matrix4f();
			mouseinfluence.setIdentity();
			Matrix4f rotation =  new Matrix4f();
			rotation.setIdentity();
			Vector3f vector = new Vector3f(aWorldSpaceCoordinate.x, aWorldSpaceCoordinate.y, 0);
			rotation.setTranslation(vector);
			mouseinfluence.mul(rotation);
			mouseinfluence.transform(mouseP);
			mouseinfluence.transform(mouseP2);
			view2image.transform(mouseP);
			view2image.transform(mouseP2);
			g.drawLine((int)mouseP.x, (int)mouseP.y, (int)mouseP2.x, (int)mouseP2.y);
		}
		g.setColor(originalColor);
		g.setStroke(original);
	}

	@Override
	public void actionCanceled() {
	}

	@Override
	public void mouseClicked(Point3f aWorldSpaceCoordinate, MouseEvent anAWTEvent) {
		
	}

	@Override
	public void mousePressed(Point3f aWorldSpaceCoordinate, MouseEvent anAWTEvent) {
		// Only the left button counts, and only when the last mouse move produced preview points,
		// so clicks with no preview are ignored.
		if (anAWTEvent.getButton() == MouseEvent.BUTTON1) {
			if(previewPoints.size() > 0){
				double angle = FrameToolUtilities.calculateRayAngle(ray, new Point3d(aWorldSpaceCoordinate));
				// Uses the same snapping by ray angle as mouseMoved, so the stored point matches
				// the previewed position.
				insertionPoint = FrameToolUtilities.adjustPoint(aWorldSpaceCoordinate, raySnapPoints, angle);
				needsUpdate = true;
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent event) {
		
	}

	@Override
	public void boxSelectReleased(MouseEvent anAWTEvent,
			Rectangle2D aWorldRect) {
		
	}

	@Override
	public void handleKeyPressedHeightChange(boolean anUp) {
		
	}

	@Override
	public void mouseDragged(MouseEvent anAWTEvent) {
		
	}

	@Override
	public void mouseMoved(Point3f aWorldSpaceCoordinate, MouseEvent anAWTEvent) {
		insertionPoint = null;
		render2D.setCursor(CursorConstants.cursorDefault);
		previewPoints.clear();
		double angle = FrameToolUtilities.calculateRayAngle(ray, new Point3d(aWorldSpaceCoordinate));
		
		Point3f adjustPoint = FrameToolUtilities.adjustPoint(aWorldSpaceCoordinate, raySnapPoints, angle);
		// Containment and intersection tests run in the editor's local space; hits are converted
		// back to world space for drawing.
		Point3f localPoint = editor.convertPointToLocal(adjustPoint);
		PolygonHostAspect aspect = editor.getAspect(PolygonHostAspect.class);
		// Only the first polygon whose outline contains the point is used; the break below stops
		// the search.
		for(SimplePolygon poly : aspect.getPolygonMap().values()){
			// closed outline of the current polygon only
			List<Point3f> pointList = new ArrayList<Point3f>();
			Path2D path = new Path2D.Float();
			List<Point3d> data = poly.getTransformedPolyData();
			int i = 0;
			for(Point3d p : data){
				Point3f point = new Point3f(p);
				pointList.add(point);
				if(i == 0){
					path.moveTo(point.x, point.y);
				} else {
					path.lineTo(point.x, point.y);
				}
				++i;
			}
			path.closePath();
			// Repeating the first vertex at the end makes n vertices give n edges, including the
			// closing edge.
			pointList.add(pointList.get(0));
			if(path.contains(localPoint.x, localPoint.y)){
				Point3f mouseP = new Point3f(ray[0]);
				Point3f mouseP2 = new Point3f(ray[1]);

				Matrix4f mouseinfluence = new Matrix4f();
				mouseinfluence.setIdentity();
				Matrix4f rotation =  new Matrix4f();
				rotation.setIdentity();
				Vector3f vector = new Vector3f(localPoint.x, localPoint.y, 0);
				rotation.setTranslation(vector);
				mouseinfluence.mul(rotation);
				mouseinfluence.transform(mouseP);
				mouseinfluence.transform(mouseP2);

				// Subtracting the cursor point recovers ray[0] and ray[1] as direction vectors
				// from the cursor.
				Point3f temp1 = new Point3f(mouseP);
				Point3f temp2 = new Point3f(mouseP2);
				temp1.sub(localPoint);
				temp2.sub(localPoint);
				
				Vector3d firstRayVector = new Vector3d(temp1);
				Vector3d secondRayVector = new Vector3d(temp2);
				
				
				for(int j = 0; j < pointList.size() - 1; ++j){
					Point3d start = new Point3d(pointList.get(j));
					Point3d end = new Point3d(pointList.get(j+1));
					Point3d intersection = new Point3d();
					// Both directions are cast from the cursor against every edge, reusing one
					// intersection object. Only results that are neither NO_INTERSECTION nor
					// INTERSECT_INFINITE add a preview point.
					LineIntersectionType result = MathUtilities.rayIntersectsLine(new Point3d(localPoint), firstRayVector, start, end, intersection);
					if(!result.equals(LineIntersectionType.NO_INTERSECTION)){
						if(!result.equals(LineIntersectionType.INTERSECT_INFINITE)){
							previewPoints.add(new Point3d(editor.convertPointToWorldSpace(new Point3f(intersection))));
						}
					}
					result = MathUtilities.rayIntersectsLine(new Point3d(localPoint), secondRayVector, start, end, intersection);
					if(!result.equals(LineIntersectionType.NO_INTERSECTION)){
						if(!result.equals(LineIntersectionType.INTERSECT_INFINITE)){
							previewPoints.add(new Point3d(editor.convertPointToWorldSpace(new Point3f(intersection))));
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Deletion and move confirmation do nothing here; rays are added only in the doAction loop.
	 */
	@Override
	public void delete() {
		
	}

	@Override
	public void confirmMove(Point3f confirmationLocation) {
		
	}
}
