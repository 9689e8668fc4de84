/*
 * Lets the user pick, drag and delete the rays of a frame tool in the 2D view, with a loop in
 * doAction applying the changes that the mouse and key callbacks only record. Hovering finds an
 * unlocked ray near the pointer. A press makes it the selection and builds red preview segments
 * from where the ray crosses the first polygon's edges. A drag computes a one-axis move delta from
 * a snapped pointer position, and a release or delete raises needsUpdate. The loop then translates
 * or removes the ray, clears the selection, re-solves the tool, rereads its ray map, fires model
 * events and starts a new turn before waiting for the next point.
 */
package com.dalmedex.frametool.commands;

import com.dalmedex.frametool.FrameTool;
import com.dalmedex.frametool.FrameToolPolygonHostAspect;
import com.dalmedex.frametool.FrameToolRay;
import com.dalmedex.frametool.FrameToolUtilities;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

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

public class EditFrameToolRaysCommand extends Command implements Render2DEventListener, PlanHandlerable{

	private FrameTool editor;
	private Render2D render2D;
	/**
	 * Set by cancelFromQueue; once true, userStillInCommand is false and the doAction loop ends.
	 */
	boolean cancelled = false;
	/**
	 * Hand-off flag between the callbacks and the loop. mouseReleased and delete raise it, and the
	 * loop clears it after applying the change. While it is set, continueWaitingForPoint returns
	 * false so that waitForPoint returns.
	 */
	private boolean needsUpdate = false;
	private FrameToolRay mouseOverRay = null;
	private FrameToolRay selectedRay = null;
	/**
	 * Local-space points read in pairs by paintComponent, each pair drawn as one segment; an odd
	 * trailing point is never drawn.
	 */
	private Point3f[] previewPoints = null;
	private String mousedOverRayID = null;
	private String selectedRayID = null;
	/**
	 * Checked before the move in the loop, so a pending delete wins over a pending move.
	 */
	private String rayToDelete = null;
	/**
	 * Local-space translation of the selected ray, with only its x or only its y part non-zero.
	 */
	private Vector3d moveDelta = null;
	/**
	 * Rays keyed by ID and used for hover tests; replaced after every solve.
	 */
	private HashMap<String, FrameToolRay> rays;
	/**
	 * Largest local-space distance from the pointer to a ray's infinite line that still counts as
	 * hovering that ray.
	 */
	private final static float SELECTION_TOLERANCE = 2;

	/**
	 * Handed to FrameToolUtilities.adjustPoint during a drag to snap the pointer.
	 */
	private List<Point3f[]> raySnapPoints = null;

	public EditFrameToolRaysCommand(Solution solution, FrameTool frameEditor, List<Point3f[]> raySnapPoints){
		super(solution, false );

		this.editor = frameEditor;
		render2D = IceBoxApp.getMainPanel().getRender2D();
		
		// The cast needs the tool's PolygonHostAspect to be a FrameToolPolygonHostAspect,
		// otherwise a ClassCastException is thrown.
		rays = ((FrameToolPolygonHostAspect)frameEditor.getAspect(PolygonHostAspect.class)).getRayVectors();

		this.raySnapPoints = raySnapPoints;
	}

	/**
	 * Sets whether the three main-panel actions may run from spawned child event queues. If any of
	 * them is null, nothing is changed and false is returned, and doAction then skips the whole
	 * command.
	 */
	protected boolean setActionControl(boolean enabled){
		if(IceBoxMainPanel.eraseAction != null && IceBoxMainPanel.raiseHeightAction != null && IceBoxMainPanel.lowerHeightAction != null){
			IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(enabled);
			IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(enabled);
			IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(enabled);

			return true;	
		}
		else
			return false;
	}

	@Override
	protected boolean doAction() throws CommandException {
		if(setActionControl(true)){
			render2D.setStampableSolutionString("Editing Rays - Select a ray by clicking on one. Drag to move it or press delete to remove it");
			// Tool 39 marks this mode, and userStillInCommand tests for it.
			render2D.setTool(39);
			render2D.setCursor(CursorConstants.cursorDefault);
			render2D.repaint();
			render2D.addEventListener(this);

			editor.setSelected(false);
			
			while(userStillInCommand()){
				if(needsUpdate){
					// If removeRay refuses, the ray stays in place and the message is queued onto
					// the Swing event thread. The rest of the update still runs.
					if(rayToDelete != null){
						if(!editor.removeRay(rayToDelete)){
							SwingUtilities.invokeLater(new Runnable(){
								public void run(){
									JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(), "This ray cannot be deleted because there are cells that reference it.");
								}
							});
						}	
					}
					else if(selectedRayID != null && moveDelta != null){
						editor.translateRay(selectedRayID, moveDelta);	
					}	

					// Clears every ID and the preview before solving, so no stale ID can reach the
					// next update.
					reset();
					editor.getAspect(IceModificationProvisoryAspect.class).setModified(true);
					editor.solve();

					// Reread after the solve so mouseMoved tests against the solved rays.
					rays = ((FrameToolPolygonHostAspect)editor.getAspect(PolygonHostAspect.class)).getRayVectors();

					getSolution().fireModelEvents();
					needsUpdate = false;
					TurnManager.getInstance().startNewTurn("Editing Frame Tool Rays");
				}
				// Blocks until a point arrives or continueWaitingForPoint turns false, for example
				// once needsUpdate is raised.
				ICEEventQueue.waitForPoint(this);
			}

			// Teardown undoes the setup steps, including handing action control back.
			render2D.setStampableSolutionString(null);
			render2D.removeEventListener(this);
			render2D.resetTool();
			setActionControl(false);
		}
		
		return true;
	}

	public void reset(){
		rayToDelete = null;
		selectedRayID = null;
		mousedOverRayID = null;
		moveDelta = null;
		selectedRay = null;
		mouseOverRay = null;
		previewPoints = null;
	}

	public void cancelFromQueue() {
		cancelled = true;
	}

	/**
	 * Returns false as soon as an update is pending, so the wait ends and the loop can apply it.
	 */
	public boolean continueWaitingForPoint() {
		return userStillInCommand() && !needsUpdate;
	}

	public boolean userStillInCommand(){
		// Tool 1 also keeps the command alive, alongside this command's tool 39.
		return (((render2D.getTool() == 39 || render2D.getTool() == 1)) && !cancelled);
	}

	public void actionCanceled() {}

	@Override
	public void mouseClicked(Point3f worldPoint, MouseEvent mouseEvent) {}

	@Override
	public void mousePressed(Point3f worldPoint, MouseEvent mouseEvent) {
		// A right-button press drops the selection, the hover state, the delta and the preview.
		if(mouseEvent.getButton() == MouseEvent.BUTTON3){
			reset();
		}
		else{
			if(mousedOverRayID != null){
				if(mousedOverRayID != null){
					LinkedList<Point3d> intersections = getPolygonIntersectionsForRay(mousedOverRayID);
					if(intersections != null){
						previewPoints = new Point3f[intersections.size()];
						int i= 0;
						for(Point3d intersection : intersections){
							previewPoints[i] = new Point3f(intersection);
							i++;
						}
					}
				}
			}
			else
				previewPoints = null;
			
			// Pressing away from any ray copies nulls here, which clears the selection.
			selectedRay = mouseOverRay;
			selectedRayID = mousedOverRayID;
		}
	}

	@Override
	public void mouseReleased(Point3f worldPoint, MouseEvent mouseEvent) {
		// Only a left release commits, and only after a drag has produced a delta. A plain click
		// commits nothing.
		if(mouseEvent.getButton() == MouseEvent.BUTTON1){
			if(selectedRayID != null && moveDelta != null)
				needsUpdate = true;
		}
	}

	@Override
	public void keyPressed(KeyEvent arg0) {}

	@Override
	public void boxSelectReleased(MouseEvent arg0, Rectangle2D arg1) {}

	/**
	 * Each preview pair is shifted by moveDelta in local space, taken to world space by the tool's
	 * matrix and then to screen by t3d, and its coordinates are truncated to int before drawing.
	 */
	public void paintComponent(Point3f cursorPos, Graphics2D g2, Transform3D t3d) {
		Matrix4f localtoworld_matrix4f = editor.getEntWorldSpaceMatrix();
		Matrix4d localtoworld_matrix4d = new  Matrix4d(localtoworld_matrix4f);
		
		Color originColor = g2.getColor();
		Stroke originStroke = g2.getStroke();
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(3));
		
		// Any exception while drawing is swallowed, so the colour and stroke are still restored
		// below.
		try{
			if(previewPoints != null){
				for(int i = 0; i < previewPoints.length -1; i+=2){
					Point3d p1 = new Point3d(previewPoints[i]);
					Point3d p2 = new Point3d(previewPoints[i +1]);

					if(moveDelta != null){
						p1.add(moveDelta);
						p2.add(moveDelta);
					}
						
					// Identity times the local-to-world matrix, rebuilt for each pair.
					Matrix4d m4d= new Matrix4d();
					m4d.setIdentity();
					m4d.mul(localtoworld_matrix4d);
					m4d.transform(p1);
					m4d.transform(p2);

					t3d.transform(p1);
					t3d.transform(p2);
					g2.drawLine((int)p1.x, (int)p1.y, (int)p2.x, (int)p2.y);
				}	
			}
		}catch(Exception ex){}
		
		g2.setColor(originColor);
		g2.setStroke(originStroke);
	}

	@Override
	public void handleKeyPressedHeightChange(boolean arg0) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Cleared first, so a drag without a selected ray leaves no delta.
		moveDelta = null;
		Point3f worldPoint = render2D.getMouseDraggedWorldPoint();
		Point3f localPoint = null;
		Point3f localStartPoint = editor.convertPointToLocal(render2D.getMousePressedWorldPoint());
		
		if(selectedRay != null){
			// The selected ray's absolute angle in degrees tells adjustPoint how to snap the
			// pointer before it is converted to local space.
			double rotation = Math.abs(MathUtilities.calculateRotation(selectedRay.getStartPoint(), selectedRay.getEndPoint()));
			rotation = Math.toDegrees(rotation);
			
			Point3f intersectionPoint = FrameToolUtilities.adjustPoint(worldPoint, raySnapPoints, rotation);
			localPoint = editor.convertPointToLocal(intersectionPoint);	
		}
		else{
			localPoint = editor.convertPointToLocal(worldPoint);
		}

		// Each polygon's transformed outline is rebuilt in x and y. A pointer outside any one of
		// them resets the selection, so the block below is skipped and no delta results.
		Collection<SimplePolygon> polygons = editor.getAspect(PolygonHostAspect.class).getPolygonMap().values();

		for(SimplePolygon currentPoly : polygons){
			Path2D rect = new Path2D.Float();
			int counter = 0;
			for(Point3d currentVertex : currentPoly.getTransformedPolyData()){
				Point3f currentVertexF = new Point3f(currentVertex);
				if(counter == 0)
					rect.moveTo(currentVertexF.x, currentVertexF.y);
				else
					rect.lineTo(currentVertexF.x, currentVertexF.y);

				counter++;
			}
			rect.closePath();

			//Point left the polygon - reset selection and cursor
			if(!rect.contains(localPoint.x, localPoint.y)){
				reset();
				render2D.setCursor(CursorConstants.cursorDefault);
			}
		}

		if(selectedRay != null){
			// Delta is the snapped local point minus the local press point. For a press at (10,5)
			// and a snapped drag to (14,9) the delta is (4,4). A vertical ray, whose endpoint x
			// values lie within 0.01 of each other, moves by (4,0,0); any other ray moves by
			// (0,4,0).
			Point3f delta = new Point3f(localPoint);
			delta.sub(localStartPoint);

			Point3d startPoint = selectedRay.getStartPoint();
			Point3d endPoint = selectedRay.getEndPoint();

			if(MathUtilities.isSameDouble(startPoint.x, endPoint.x, 0.01f))
				moveDelta = new Vector3d(delta.x, 0, 0);
			else
				moveDelta = new Vector3d(0, delta.y, 0);
			
			// Built from the ray's unmoved geometry; paintComponent adds moveDelta when drawing.
			LinkedList<Point3d> intersections = getPolygonIntersectionsForRay(selectedRayID);
			if(intersections != null){
				previewPoints = new Point3f[intersections.size()];
				int i= 0;
				for(Point3d intersection : intersections){
					previewPoints[i] = new Point3f(intersection);
					i++;
				}
			}
		}
	}

	@Override
	public void mouseMoved(Point3f worldPoint, MouseEvent mouseEvent) {
		Point3f localPoint = editor.convertPointToLocal(worldPoint);

		render2D.setCursor(CursorConstants.cursorDefault);
		
		// Hover state is cleared on every move, so leaving a ray un-hovers it.
		mouseOverRay = null;
		mousedOverRayID = null;
		
		// The first unlocked ray in map order within tolerance wins. The distance is to the
		// infinite line, so a ray from (0,0) to (0,10) is hit at (1.5,50) because 1.5 is within 2,
		// even though that point lies past the ray's end.
		Set<String> keys = rays.keySet();
		for(String currentKey : keys){
			FrameToolRay currentRay = rays.get(currentKey);
			if(currentRay.isLocked())
				continue;
			
			Point3d startPoint = currentRay.getStartPoint();
			Point3d endPoint = currentRay.getEndPoint();
			
			double distance = MathUtilities.distancePointToInfiniteLine(new Point3d(localPoint.x, localPoint.y, 0), new Point3d(startPoint), new Point3d(endPoint));
			
			if(distance <= SELECTION_TOLERANCE){
				render2D.setCursor(CursorConstants.cursorHand);
				
				mouseOverRay = currentRay;
				mousedOverRayID = currentKey;
				break;
			}
		}
	}

	/**
	 * Projects the point onto the line. If MathUtilities.isPointOnLine reports the point on the
	 * line from lineStart to that projection, within 0.0001, it returns the 2D length from the
	 * projection to lineEnd; otherwise it returns Float.MAX_VALUE.
	 */
	public float linePtDist(Point3f point, Point3f lineStart, Point3f lineEnd){
		float dist = Float.MAX_VALUE;

		Point3f nearestPoint = MathUtilities.calculatePointNormalProjection2D(point, lineStart, lineEnd);

		if(MathUtilities.isPointOnLine(point, lineStart, nearestPoint, true, 0.0001f)){
			dist = MathUtilities.calculate2DLength(nearestPoint, lineEnd);
		}
		return dist;
	}

	@Override
	public void delete() {
		// Only marks the selected ray for removal; the doAction loop does the removal.
		if(selectedRay != null){
			if(selectedRayID != null){
				rayToDelete = selectedRayID;

				needsUpdate = true;
			}
		}
	}

	@Override
	public void confirmMove(Point3f point) {
	}
	
	//Compare two lists and remove the one point that is colinear.
	private boolean testRemovalOfPoint(List<Point3d> polyPoints, List<Point3d> rayPoints, Point3d test){
		// Looks at the first polygon vertex matching test and at the vectors to its neighbours. It
		// then takes the first later intersection that differs from that vertex. If there is none,
		// or if that point lies within the angle at the vertex, the head of rayPoints is removed
		// and true is returned.
		boolean retval = false;
		
		for(int i = 0; i < polyPoints.size(); i++){
			Point3d compare = polyPoints.get(i);
			
			if(MathUtilities.isSamePoint(test, compare, 0.001f)){
				Point3d before = null;
				Point3d after = null;
				
				// Uses size-2 because the caller closed the outline by appending the first vertex,
				// so the last entry repeats index 0.
				if(i == 0)
					before = polyPoints.get(polyPoints.size() - 2);
				else
					before = polyPoints.get(i - 1);
				
				if(i == polyPoints.size() - 1)
					after = polyPoints.get(0);
				else
					after = polyPoints.get(i + 1);
				
				Vector3d vector1 = new Vector3d(after.x - compare.x, after.y - compare.y, after.z - compare.z);
				Vector3d vector2 = new Vector3d(before.x - compare.x, before.y - compare.y, before.z - compare.z);
				
				//Find the first ray point after the duplicate that differs from it
				Point3d nearestBad = null;
				boolean foundDuplicate = false;
				for(int j = 0; j < rayPoints.size(); j++){
					Point3d check = rayPoints.get(j);
					
					if(foundDuplicate){
						if(!MathUtilities.isSamePoint(compare, check, 0.001f)){
							nearestBad = check;
							break;
						}		
					}
					else{
						if(MathUtilities.isSamePoint(compare, check, 0.001f)){
							foundDuplicate = true;
						}
					}
				}
				
				//We've found our third leg. Make a vector and check the angle
				if(nearestBad == null){
					//no third leg means colinear point. Remove it.
					retval = true;
					break;
				}
				else{
					Vector3d vector3 = new Vector3d(nearestBad.x - compare.x, nearestBad.y - compare.y, nearestBad.z - compare.z);
					
					// The two part angles add up to the whole angle when vector3 lies between the
					// edges. With vector2 along +x, vector1 along +y (90°) and vector3 at 45°,
					// 45°+45°=90°, so the point counts as a middle point.
					boolean middlePoint = MathUtilities.isSameDouble(
							vector2.angle(vector3) + vector3.angle(vector1),
							vector2.angle(vector1),
							0.001f
					);
					
					if(!middlePoint){
						break;
					}
					else{
						retval = true;
						break;
					}
				}
			}
		}
		
		if(retval){
			// Index 0 is the first of the two coincident points that the caller found at the head
			// of the list.
			rayPoints.remove(0);
			return true;
		}
		else
			return false;
	}

	//Calculate all the possible intersections between the given ray and all the edges on the first polygon.
	//Returns list in two pairs ready for line drawing
	//Returns null if there is no polygon or the ray is not found
	public LinkedList<Point3d> getPolygonIntersectionsForRay(String rayID){
		// Casts from the ray's midpoint toward both endpoints and tests each cast against every
		// edge of the first polygon in map order. Misses and collinear overlaps are skipped.
		FrameToolPolygonHostAspect polyAspect = (FrameToolPolygonHostAspect)editor.getAspect(PolygonHostAspect.class);

		SimplePolygon poly = null;
		for(SimplePolygon currentPoly : polyAspect.getPolygonMap().values()){
			poly = currentPoly;
			break;
		}
		
		if(poly != null){
			List<Point3d> polyPoints = poly.getTransformedPolyData();
			// Closes the outline so the loop over consecutive vertices also covers the last edge;
			// testRemovalOfPoint expects this closing copy.
			polyPoints.add(polyPoints.get(0));
			
			FrameToolRay ray = polyAspect.getRayByID(rayID);
			if(ray != null){
				Point3d rayStart = ray.getStartPoint();
				Point3d rayEnd = ray.getEndPoint();
				Point3d rayCenter = MathUtilities.calculateMidpoint(rayStart, rayEnd);			
				
				Point3d rayStartFromCenter = new Point3d(rayStart); rayStartFromCenter.sub(rayCenter);
				Vector3d rayVector0 = new Vector3d(rayStartFromCenter);
				Point3d rayEndFromCenter = new Point3d(rayEnd);	rayEndFromCenter.sub(rayCenter);
				Vector3d rayVector1 = new Vector3d(rayEndFromCenter);
				
				LinkedList<Point3d> intersections = new LinkedList<Point3d>();
				
				for(int i = 0; i < polyPoints.size() -1; i++){
					Point3d edgeStart = new Point3d(polyPoints.get(i));
					Point3d edgeEnd = new Point3d(polyPoints.get(i + 1));
					Point3d intersectionPoint = new Point3d();
					
					MathUtilities.LineIntersectionType intersection = MathUtilities.rayIntersectsLine(new Point3d(rayCenter), rayVector0, edgeStart, edgeEnd, intersectionPoint);
					
					//Response to intersections
					if(intersection.equals(MathUtilities.LineIntersectionType.NO_INTERSECTION)){
					}
					else if(intersection.equals(MathUtilities.LineIntersectionType.INTERSECT_INFINITE)){
						//Line is colinear with ray. Ignored
					}
					else{
						intersections.add(intersectionPoint);
					}
					
					intersection = MathUtilities.rayIntersectsLine(new Point3d(rayCenter), rayVector1, edgeStart, edgeEnd, intersectionPoint);
					//Response to intersections
					if(intersection.equals(MathUtilities.LineIntersectionType.NO_INTERSECTION)){
					}
					else if(intersection.equals(MathUtilities.LineIntersectionType.INTERSECT_INFINITE)){
						//Line is colinear with ray. Ignored
					}
					else{
						intersections.add(intersectionPoint);
					}
				}
			
				//Remove extra intersections
				//Cases:
				// 1: 	More than one intersection: check too see if too intersections share a point and remove the colinear point. This will need to be tested in a list situation. For now, it will simply remove the colinear point
				
				//Sort by x, then by y
				Collections.sort(intersections, new Comparator<Point3d>(){
					public int compare(Point3d p1, Point3d p2){
						if(MathUtilities.isSameDouble(p1.x, p2.x, 0.001f)){
							return 0;
						}
						else{
							if(p1.x < p2.x)
								return -1;
							else
								return 1;
						}
					}
				});
				
				Collections.sort(intersections, new Comparator<Point3d>(){
					public int compare(Point3d p1, Point3d p2){
						if(MathUtilities.isSameDouble(p1.y, p2.y, 0.001f)){
							return 0;
						}
						else{
							if(p1.y < p2.y)
								return -1;
							else
								return 1;
						}
					}
				});
				//Ensure that no collinear points create a phantom third leg in the poly that isn't really there. (colinear point does not get added twice)
				if(intersections.size() > 1){
					Point3d p1 = intersections.get(0);
					Point3d p2 = intersections.get(1);
				
					// Only the first two points are compared. They coincide, for example, when
					// both casts land on the shared vertex of two edges.
					if(MathUtilities.isSamePoint(p1, p2, 0.001f)){
						testRemovalOfPoint(polyPoints, intersections, p1);
					}
				}
				
				return intersections;
			}
		}
		
		return null;
	}
}
