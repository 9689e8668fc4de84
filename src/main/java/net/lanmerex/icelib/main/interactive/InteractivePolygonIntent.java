package net.lanmerex.icelib.main.interactive;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.NonEntityPoint3fSnapper;
import net.lanmerex.icelib.ui.ConfirmILineDialog;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;

public class InteractivePolygonIntent implements InteractiveIntent{

	private enum State {
		POLYGON_START,
		
		/** 
		 * Each click adds a point to the current polygon shape.
		 */
		ADD_POINT,
		
		/**
		 * Dragging the mouse defines a rectangle from the previous point.
		 */
		DRAG_POINT
	}
	
	private State state = State.POLYGON_START;
	private ArrayList<Point3f> shape = new ArrayList<Point3f>();
	private Point3f mouseMovedWorld = null;
	private Point3f mouseDraggedWorld = null;
	private Point3f previousPolygonPoint = null;
	private Point3f snapCorrectedPoint = null;
	private ArrayList<Point3f> shapeSnapVectors = new ArrayList<Point3f>();
	private ArrayList<OrthoPoint> snapPreviewAidLines = new ArrayList<OrthoPoint>(); //{P1, P2, P3, P4} = {P1, P2}, {P3, P4}
	private float viewScale = 1;
	private InteractiveIntentClient client = null;
	private boolean startingAnotherIntent = false;
	private boolean paintClosePath = true;
	private Point3f finalSnapPoint = null;
	private boolean paintSingleLines = true;
	private boolean snappingToGrid = false;
	private boolean shouldSnapToGrid = false;
	
	private boolean paintLength = true;
	
	private SimpleSnapController snapController = null;
	private ArrayList<String> snapIDs;
	private boolean shouldPaint = true;
	
	/* 
	 * Values of the dashed stroke used for the snap aid lines
	 */
	private final float miterLimit = 10.0f;
	
	private final float strokeThickness = 1.5f;
	private final float dashPattern[] = {4.0f};
	private final float dashPhase = 5.0f;
	
	private final BasicStroke AID_STROKE = new BasicStroke(strokeThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, miterLimit, dashPattern, dashPhase);
	
	public InteractivePolygonIntent(InteractiveIntentClient client){
		this.client = client;
	}
	
	/** 
	 * Uses the mouse location in a polygon intent to draw the lines and define the new shape space before it is added.
	 */
	@Override
	public void mouseDragged(Point3f world2d, Solution solution, MouseEvent event) {
		if (state == State.POLYGON_START) {
			state = State.DRAG_POINT;
		}
		mouseDraggedWorld = world2d;
	}
	
	public void setPreviousPolygonPoint(Point3f polyPoint) {
		previousPolygonPoint = polyPoint;
		// This sets z on the caller's own point object, which is then stored by reference.
		previousPolygonPoint.z = 0.0f;
	}
	
	public void setSnapIDs(ArrayList<String> snapIDs){
		this.snapIDs = snapIDs;
	}
	
	/**
	 * Uses the mouse location in a polygon intent to draw the lines and define the new shape space before it is added.
	 */
	@Override
	public Point3f mouseMoved(Point3f world2d, Solution solution, MouseEvent event) {
		// Snap results are cleared on every move, so a snap from the previous position never
		// carries over.
		snapPreviewAidLines.clear();
		finalSnapPoint = null;
		snappingToGrid = false;
		
		//flatten
		Point3f flat = new Point3f(world2d.x, world2d.y,0);
		mouseMovedWorld = flat;
		// Order matters: the snap point must be set before the controller is built, because the
		// snapper is created around that same object.
		initializePreviousPolygonPoint(flat);
		initializeSnapPoint(flat);
		initializeSnapController(solution);
		
		//Try to Simple Snap First //make sure to initialize the simple snappables above...
		tryToSimpleSnap();
		
		//Also try to orthosnap
		tryToOrthoSnap(snapCorrectedPoint);
		
		//Try to grid snap last
		tryToGridSnap(flat);
		
		//Reset z height
		resetHeightOnSnapPoint(world2d);
		
		//Set final snap point from the simple snap
		setupFinalSnapPointForSimpleSnap();

		return snapCorrectedPoint;
	}

	
	private void initializePreviousPolygonPoint(Point3f world2d) {
		//Only used when no previous point has been set yet
		if (this.previousPolygonPoint == null) {
			previousPolygonPoint = world2d;
		} 
	}

	private void setupFinalSnapPointForSimpleSnap() {
		if (snapController != null && snapController.hasSomethingCurrentlySnapping()){
			finalSnapPoint = new Point3f(snapCorrectedPoint);
		}
	}

	private void resetHeightOnSnapPoint(Point3f world2d) {
		if (snapCorrectedPoint != null){
			snapCorrectedPoint.z = world2d.z;
		}
		if (finalSnapPoint != null) {
			finalSnapPoint.z = world2d.z;
		}
		
	}

	private void tryToGridSnap(Point3f world2d) {
		if (shouldSnapToGrid && finalSnapPoint == null
				&& (snapController == null || !snapController.hasSomethingCurrentlySnapping())) {
			Point3f closestGridPoint = getClosestGridPoint(world2d);
			if (closestGridPoint != null) {
				snapCorrectedPoint.set(closestGridPoint);
				finalSnapPoint = snapCorrectedPoint;
				snappingToGrid = true;
			}
		}
		
	}

	/**
	 * world2d is snapCorrectedPoint itself, so the first updateSnapAidLinePoints call moves it
	 * onto the first target. The second search then measures from that target, not from the raw
	 * mouse point.
	 */
	private void tryToOrthoSnap(Point3f world2d) {
		
		Pair<Point3f, Point3f> orthoTarget = getClosestFirstOrthoTarget(world2d, shape, null, null);
		if (orthoTarget != null) {
			//We found an orthoTarget -- first we save this data
			updateSnapAidLinePoints(orthoTarget.first, orthoTarget.second);

			//Now we check to see if we can pick up another orthosnap
			Point3f p1 = new Point3f(orthoTarget.second);
			// finalSnapPoint now holds the first ortho target. The second search skips shape
			// points whose line to the cursor is parallel to the first aid line, so it finds a
			// crossing ruler.
			Point3f p2 = new Point3f(finalSnapPoint);
			Pair<Point3f, Point3f> parrallelOrthoTarget = getClosestFirstOrthoTarget(world2d, shape, p1, p2);
			if (parrallelOrthoTarget != null) {
				//We found ANOTHER orthotarget -- save these data points as well (right now, we won't sort them right now).
				updateSnapAidLinePoints(parrallelOrthoTarget.first, parrallelOrthoTarget.second);
			}
		}
		
	}

	private void tryToSimpleSnap() {
		
		if (IceBoxMainPanel.snapState && snapController != null){
			snapController.calculateSnap();
		}
		
	}

	private void initializeSnapController(Solution solution) {
		if (snapController == null && snapIDs != null) {
			snapController = new SimpleSnapController(solution);
			// The snapper keeps this very point object, so every later move updates it in place
			// with set() rather than replacing it; a new instance here would leave the snap rules
			// watching a stale point.
			NonEntityPoint3fSnapper simpleSnappable = new NonEntityPoint3fSnapper(snapCorrectedPoint);
			for (int i=0; i < snapIDs.size();i++) {
				simpleSnappable.addPointToLineSnapRule(snapIDs.get(i), snapCorrectedPoint, 10, false, false);
				simpleSnappable.addPointToPointSnapRule(snapIDs.get(i), snapCorrectedPoint, 10, false, false);
			}
			
			snapController.addSimpleSnappable(simpleSnappable);
		}
	}

	private void initializeSnapPoint(Point3f world2d) {
		// The first move, or any move before snap IDs are set, stores the flattened point itself.
		// Once a controller exists, the point is only overwritten in place so the snapper still
		// sees it.
		if (snapCorrectedPoint != null && snapController != null) {
			snapCorrectedPoint.set(world2d);
		} else {
			snapCorrectedPoint = world2d;
		}
	}
	

	private void updateSnapAidLinePoints(Point3f p1, Point3f p2) {
		//ortho-target
		snapCorrectedPoint.set(p1);
		// This is the same object as snapCorrectedPoint, so the later z reset changes both.
		finalSnapPoint = snapCorrectedPoint;
		
		Point3f p3 = new Point3f(p2);
		Point3f p4 = new Point3f(finalSnapPoint);
		
		snapPreviewAidLines.add(new OrthoPoint(p3, true));	    //ortho-point
		// This entry marks the snapped point itself, which gets no circle.
		snapPreviewAidLines.add(new OrthoPoint(p4, false));	//endpoint of line 1 -- not to be painted
		
	}
	
	
	/** 
	 * We have a list of points that we are trying to find a good ortho-snap for.
	 * The function returns two points: an ortho-target for the line it's looking for, and the point which that ortho-target
	 * is related to (not our data point, but the shape point that is closer to said ortho-target).
	 *      
	 * When a line is given by the last two parameters, points whose line to world2d is parallel to it are skipped.
	 */
	public Pair<Point3f, Point3f> getClosestFirstOrthoTarget(Point3f world2d, List<Point3f> points, Point3f parrallelToLineStart, Point3f parrallelToLineEnd) {
		float d;
		float p;
		Point3f target = null;
		Pair<Point3f, Point3f> match = null;
		Point3f a = null;
		float lengthE = Float.MAX_VALUE;
		float pointLengthE = Float.MAX_VALUE;

		for (Iterator<Point3f> i = points.iterator(); i.hasNext();) {
			Point3f checkPoint = i.next();
			
			// With a start but no end, every point is skipped and the result is null.
			if (parrallelToLineStart == null || 
					(parrallelToLineStart != null && parrallelToLineEnd != null && !MathUtilities
						.isParallel(parrallelToLineStart, parrallelToLineEnd,checkPoint, world2d,1))) {
				
				Point3f orthoTarget = IntentSnapUtilities.getOrthoTarget(checkPoint, world2d);
				
				//We know what the distance is from the world2d to the orthoTarget:
				d = world2d.distance(orthoTarget);
				
				//Now we find the length of the line constructed between the point checked and the known point (world2d)
				p = world2d.distance(checkPoint);
				
				
				//If the ortho snap is within range and not farther than the best one so far, we keep it.
				if (d < IntentSnapUtilities.getSnapRangeForILines(viewScale)
						&& d <= lengthE
						&& p <= pointLengthE) {
					a = new Point3f(checkPoint);
					pointLengthE = p;
					lengthE = d;
					target = orthoTarget;
				}
			}
		}

		if (target != null && a != null) {
			match = new Pair<Point3f, Point3f>(target, a);
		}
		
		return match;
	}
	
	
	protected Point3f getClosestGridPoint(Point3f world2d) {
		Point3f target = null;

		Point3f gridPoint = Ice2DUtilities.getClosestGridPoint(world2d);

		float distance = world2d.distance(gridPoint);

		if (distance < IntentSnapUtilities.getSnapRangeForILines(viewScale)) {
			target = gridPoint;
		}
		return target;
	}

	/**
	 * Right click adds the current shape to the system, left click starts the shape.
	 */
	@Override
	public void mousePressed(Point3f world2d, Solution solution, MouseEvent event) {
		// The right button commits the shape as it stands. The shape and state are left as they
		// are here.
		if (event.getButton() == MouseEvent.BUTTON3) { //right mouse button
			BasicFloorFactory floorfactory = solution.getFloorFactory();
			CommandModule proc = CommandModule.getInstance();
			proc.executeAddShapeCommand(shape, floorfactory, client);
		} else if (event.getButton() == MouseEvent.BUTTON1){
			handleMousePressed(world2d);
		}
		

	}

	public void handleMousePressed (Point3f pressPoint) {
		if (state == State.POLYGON_START) {
			//We want the initial point to always be locked in, so if it is snapping we want to use it. 
			if (finalSnapPoint != null) {
				shape.add(new Point3f(finalSnapPoint));
			} else {
				shape.add(new Point3f(pressPoint.x, pressPoint.y,0));
			}
			
			// The previous point is the stored first shape point, including any snap.
			previousPolygonPoint = new Point3f(shape.get(shape.size() - 1));
			setStartingAnotherIntent(false);
			
		} 
	
	}
	
	@Override
	public void mouseReleased( Point3f world2d, Solution solution, MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON1) { //left mouse button
			
			handleMouseReleased(world2d, solution, true);
		}
	}

	public void handleMouseReleased(Point3f world2d, Solution solution, boolean requiresConfirmation) {
		if (state == State.ADD_POINT) {
			Point3f point = world2d;
			if (snapCorrectedPoint != null) {
				point =  new Point3f(snapCorrectedPoint);
			}  
			if (confirmPickPoint(point, requiresConfirmation)) {
				shape.add(new Point3f(point.x, point.y,0));
				updateShapeSnapVectors();
				previousPolygonPoint = new Point3f(point.x, point.y,0);		
			}
		} else if (state == State.POLYGON_START) {
			// The first release only advances the state. The first point was already added on
			// press.
			state = State.ADD_POINT;
		} else if (state == State.DRAG_POINT) {
			Point3f point = world2d;
			if (snapCorrectedPoint != null) {
				// The snapped point is used only if the raw release point lies within snap range
				// of it.
				if (world2d.distance(snapCorrectedPoint) < IntentSnapUtilities.getSnapRangeForILines(viewScale)) { 
					point = snapCorrectedPoint;
				}
			} 			
			// Nothing is added if the confirmation is cancelled. Confirmation can still move the
			// point to the confirmed length and rotation.
			if (!confirmPickPoint(point, requiresConfirmation)) {
				return;
			}
			
			if (finalSnapPoint != null) {
				// The drag adds the three remaining rectangle corners after the start point
				// already in the shape. Example: start (0,0), release (4,3) adds (4,0), (4,3),
				// (0,3). The first of these corners takes its y from the snap point when one
				// exists.
				shape.add(new Point3f(point.x, finalSnapPoint.y,0));
				shape.add(new Point3f(point.x, point.y,0));
				shape.add(new Point3f(finalSnapPoint.x, point.y,0));
			} else {
				shape.add(new Point3f(point.x, previousPolygonPoint.y,0));
				shape.add(new Point3f(point.x, point.y,0));
				shape.add(new Point3f(previousPolygonPoint.x, point.y,0));
		
			}
		
			BasicFloorFactory floorfactory = solution.getFloorFactory();
			CommandModule proc = CommandModule.getInstance();
			proc.executeAddShapeCommand(shape, floorfactory, client);
			setStartingAnotherIntent(true); //start another polygon intent
		}

	}

	//--------------------PAINT LINE PREVIEW------------------------------------------------//
	@Override
	public void paint(Graphics2D g2d, Transform3D viewToScreen) {
		// When painting is off, viewScale is not updated either.
		if (!shouldPaint) return;
		//save the view scale
		viewScale = 1.0f / (float) viewToScreen.getScale();
		
		//save the current stroke
		Stroke oldStroke = g2d.getStroke();
		
		if (shape.size() == 1) {
			g2d.setStroke(ILine.aidStroke);
	
			if (paintSingleLines){
				//gets the line world endpoints
				Point3f worldLineStart = new Point3f(shape.get(0));
				if (mouseMovedWorld != null){
		
					// The single-point preview ends at the snap point when there is one, otherwise
					// at the cursor.
					Point3f worldLineEnd = new Point3f(mouseMovedWorld);
					if (finalSnapPoint != null) {
						worldLineEnd = new Point3f(finalSnapPoint);
					}
					
					//converts the world points to screen points
					viewToScreen.transform(worldLineStart);
					viewToScreen.transform(worldLineEnd);
					
					//draws line between converted points
					g2d.drawLine((int)worldLineStart.x, (int)worldLineStart.y,
							     (int)worldLineEnd.x, (int)worldLineEnd.y);
				}
			}
	
	
	
			if (previousPolygonPoint != null && mouseDraggedWorld != null && state == State.DRAG_POINT) {
				Point3f point1 = null;
				Point3f point2 = null;
				
				if (finalSnapPoint != null) {
					point1 = new Point3f(finalSnapPoint);
					point2 = new Point3f(mouseDraggedWorld); 
				} else {
					point1 = new Point3f(previousPolygonPoint);
					point2 = new Point3f(mouseDraggedWorld);
				}
				
				viewToScreen.transform(point1);
				viewToScreen.transform(point2);
				// The drag preview is drawn as a rectangle in screen coordinates, with point1 and
				// point2 as opposite corners.
				g2d.drawLine((int)point1.x, (int) point1.y, (int)point2.x, (int)point1.y);
				g2d.drawLine((int)point2.x, (int) point1.y, (int)point2.x, (int) point2.y);
				g2d.drawLine((int)point2.x, (int) point2.y, (int)point1.x, (int)point2.y);
				g2d.drawLine((int)point1.x, (int) point2.y, (int)point1.x, (int) point1.y);
			}
		} else if (shape.size() > 1){	 
			g2d.setStroke(oldStroke);
			g2d.setColor(Color.BLACK);
			//this will paint the shape out.
			Point3f loop = new Point3f(shape.get(0));
			Point3f shapeLast = null;
			if (paintClosePath) {
				paintClosedPath(g2d, viewToScreen, loop);
			}
			
			g2d.setStroke(ILine.aidStroke);
			
			if (mouseMovedWorld != null && paintClosePath) {
				paintSecondClosedPath(g2d, viewToScreen);
			}
		}    
		
		if (paintLength && previousPolygonPoint != null && mouseMovedWorld != null) {
			paintLength(g2d, viewToScreen);
			
			if (finalSnapPoint != null && paintClosePath) {
				Point3f snapFinish = new Point3f(finalSnapPoint);
				viewToScreen.transform(snapFinish);
				paintAidCircle(g2d, snapFinish, SNAP_PREVIEW_AID_POINT_RADIUS);
			}
		}
		
		// A grid snap has no aid lines to show.
		if (finalSnapPoint != null && !snappingToGrid){
			// A change to the aid lists during painting skips this frame's aid lines with a
			// message instead of failing the whole paint.
			try {
				paintAidLines(g2d, viewToScreen);
			} catch (ConcurrentModificationException e) {
				System.err.println(" Problem painting Interactive Polygon Intent snap preview");
			}
			
		}
		
		g2d.setStroke(oldStroke);		

	}

	public void paintAidLines(Graphics2D g2d, Transform3D viewToScreen) {
		//paint out the aid lines for the ortho-snap line calculated in the mouse-move method
		g2d.setColor(Color.BLUE);
		
		Stroke oldStroke = g2d.getStroke();
		
		g2d.setStroke(AID_STROKE);
		
		Point3f pSnap = new Point3f(finalSnapPoint);
		viewToScreen.transform(pSnap);
		
		float width = IceBoxApp.getMainPanel().getRender2D().getWidth();
        float height = IceBoxApp.getMainPanel().getRender2D().getHeight();
        
        // The aid line extends by the canvas diagonal in both directions from the ruler point, so
        // it always crosses the whole view. Example: 800x600 gives 1000.
        float length = (float) (Math.sqrt((width*width + height*height))); 
		
		ArrayList<Point3f> lines = new ArrayList<Point3f>();
		ArrayList<OrthoPoint> points = new ArrayList<OrthoPoint>();
		// Pairs are read as (ruler point, end point). The list stays even because
		// updateSnapAidLinePoints always adds two entries.
		for (int i=0; i<snapPreviewAidLines.size(); i+=2) {
			//Each pair of points describes one aid line
			Point3f snapPoint1 = new Point3f(snapPreviewAidLines.get(i)); //Where the ruler was snapped off of
			Point3f endPoint = new Point3f(snapPreviewAidLines.get(i+1)); 
			
			Point3f ruler = new Point3f(snapPoint1);
			Point3f endPointDraw = new Point3f(endPoint);
			
			viewToScreen.transform(ruler);
			viewToScreen.transform(endPointDraw);
			
			Vector3f unitVector = MathUtilities.calculateUnitVector(ruler, endPointDraw);  
			Vector3f negativeUnitVector = new Vector3f(-unitVector.x, -unitVector.y, 0);
			unitVector.z = 0;
			
			Point3f p1 = MathUtilities.calculateNextPoint(unitVector, length, ruler);
			Point3f p2 = MathUtilities.calculateNextPoint(negativeUnitVector, length, ruler);
			
			// Only rulers that pass through the snapped point are drawn.
			if (MathUtilities.isPointOnLine(p1, p2, pSnap)) {
				// An endpoint already in the list is not added again, so a ruler shared by both
				// ortho snaps is drawn once.
				if (!pointContainedInList(lines, p1)) {
					lines.add(p1);
					points.add(new OrthoPoint(ruler, snapPreviewAidLines.get(i).canPaint()));
				} 
				
				if (!pointContainedInList(lines, p2)) {
					lines.add(p2);
					points.add(new OrthoPoint(endPointDraw, snapPreviewAidLines.get(i+1).canPaint()));
				}
				
			}
		}
		
		//now paint the snap rules for every 2 points
		 for (int i=0; i<lines.size(); i+=2) {

			 Point3f p3 = new Point3f(lines.get(i));
			 Point3f p4 = new Point3f(lines.get(i+1));
			 
			 g2d.drawLine((int) p3.x, (int) p3.y, (int) p4.x, (int) p4.y);
			 paintAidCircles(g2d, points, i);
			 
		 }
	 	
	 	g2d.setStroke(oldStroke);
	} 
	
	protected void paintAidCircles(Graphics2D g2d, ArrayList<OrthoPoint> points, int i) {
		Stroke oldStroke = g2d.getStroke();
		
		Color oldColor = g2d.getColor();
		
		OrthoPoint point = points.get(i);
		OrthoPoint point2 = points.get(i+1);
		
		if (point.canPaint()) {
			paintAidCircle(g2d, point, SNAP_PREVIEW_AID_POINT_RADIUS);
		}
		
		if (point2.canPaint()) {
			paintAidCircle(g2d, point2, SNAP_PREVIEW_AID_POINT_RADIUS);
		}
	 	
	 	g2d.setStroke(oldStroke);
	 	g2d.setColor(oldColor);
	}
	
	
	
	public static float SNAP_PREVIEW_AID_POINT_RADIUS = 25;
	public static float SNAP_PREVIEW_AID_LINE_PROJECTION_DISTANCE = 300;
	protected void paintAidCircle(Graphics2D g2d, Point3f point3f, float radius) {
		
		//draw little circles
		g2d.drawOval((int) (point3f.x - radius/2), (int) (point3f.y - radius/2),
						(int) radius, (int) radius
					);
		
	}
	
	private class OrthoPoint extends Point3f {
		private boolean canPaint = false;
		public OrthoPoint(float x, float y, float z, boolean canPaint) {
			super(x,y,z);
			this.canPaint = canPaint;
		}
		public OrthoPoint(Point3f p, boolean canPaint) {
			super(p);
			this.canPaint = canPaint;
		}
		
		public boolean canPaint() {
			return canPaint;
		}
	}
	
	public boolean pointContainedInList(ArrayList<Point3f> points, Point3f point3f) {
		
		for (Iterator<Point3f> i = points.iterator(); i.hasNext();) {
			Point3f listPoint = i.next();
			
			if (MathUtilities.isSamePoint(listPoint, point3f, 0.001f)) {
				
				return true;
			}
		}

		return false;
	}
	
	public void paintLength(Graphics2D g2d, Transform3D viewToScreen) {
		// The length is measured to the snap point when there is one, and shown 15 pixels above
		// it.
		Point3f unChangedWorld = new Point3f(mouseMovedWorld);

		if (snapCorrectedPoint != null) {
			unChangedWorld = new Point3f(snapCorrectedPoint);
		} 					
		
		//this is a String length value
		String valueString = MeasurementUtility.parseUnitToString((double) MathUtilities.calculateLength(previousPolygonPoint, unChangedWorld));
		Point3f showAt = new Point3f(unChangedWorld);
		viewToScreen.transform(showAt);
		g2d.setColor(Color.BLUE);
		g2d.drawString("Length: " + valueString, showAt.x, showAt.y - 15f);
	}

	public void paintSecondClosedPath(Graphics2D g2d, Transform3D viewToScreen) {
		Point3f shapeLast = new Point3f(shape.get(shape.size()-1));
		Point3f loop = new Point3f(shape.get(0));
		Point3f unChangedWorld = new Point3f(mouseMovedWorld);

		if (snapCorrectedPoint != null){
			unChangedWorld = new Point3f(snapCorrectedPoint);
		}
		viewToScreen.transform(shapeLast);
		viewToScreen.transform(loop);
		viewToScreen.transform(unChangedWorld);
		// These are the two rubber-band edges: last point to cursor, and cursor back to the first
		// point.
		g2d.drawLine((int) shapeLast.x, (int) shapeLast.y, (int) unChangedWorld.x, (int) unChangedWorld.y);
		g2d.drawLine((int) loop.x, (int) loop.y, (int) unChangedWorld.x, (int) unChangedWorld.y);
	}

	public void paintClosedPath(Graphics2D g2d, Transform3D viewToScreen, Point3f loop) {
		for (int i=1; i < shape.size(); i++) {
			Point3f shapeLast = new Point3f(shape.get(i));
			// loop is replaced with a fresh copy at the end of each pass, so each point is
			// transformed to screen only once.
			viewToScreen.transform(loop);
			viewToScreen.transform(shapeLast);
			g2d.drawLine((int) loop.x, (int) loop.y, (int) shapeLast.x, (int) shapeLast.y);
			loop = new Point3f(shape.get(i));
		}
		
		// The closing edge from the last point back to the first is drawn separately.
		Point3f shapeLast = new Point3f(shape.get(shape.size()-1));
		loop = new Point3f(shape.get(0));
		viewToScreen.transform(shapeLast);
		viewToScreen.transform(loop);

		g2d.drawLine((int) shapeLast.x, (int) shapeLast.y, (int) loop.x, (int) loop.y);
	}	
	//--------------------------------------------End paint method------------------------------------------------------------//
	
	
	/**
	 * Nothing to reset; always returns false.
	 */
	@Override
	public boolean reset2DTool() {
		boolean repaint = false;
		
		return repaint;
	}

	@Override
	public boolean isStartingAnotherIntent() {
		return startingAnotherIntent;
	}
	
	
	public void setStartingAnotherIntent(boolean option) {
		startingAnotherIntent = option;
	}
	
	
	/**
	 * Rebuilds the snap vectors from the edges of the closed shape: each edge plus its perpendiculars at both ends.
	 */
	public void updateShapeSnapVectors() {
		shapeSnapVectors.clear();
		if (shape.size() > 0) {
			Point3f start = shape.get(0);
			Point3f end = null;
			
			// i == size wraps to the first point, so n points give n edges, including the closing
			// one. Each edge adds 6 points: the edge, then unit-length perpendiculars at its start
			// and end. Example: 3 points give 18 entries. A single point gives one zero-length
			// edge.
			for (int i=1; i<= shape.size();i++) {
				if (i==shape.size()) {
					end = shape.get(0);
				} else {
					end = shape.get(i);
				}
				
				Point3f point1 = new Point3f(start.x, start.y,0);
				Point3f point2 = new Point3f(end.x, end.y,0);
				shapeSnapVectors.add(point1);
				shapeSnapVectors.add(point2);
				
				float rotation = MathUtilities.calculateRotation(point1, point2);
				Point3f point3 = MathUtilities.calculateNextPoint(rotation + (float)(Math.PI/2), (float)(1), point1);
				Point3f point4 = MathUtilities.calculateNextPoint(rotation + (float)(Math.PI/2), (float)(1), point2);
				shapeSnapVectors.add(point3);
				shapeSnapVectors.add(point1);
				shapeSnapVectors.add(point2);
				shapeSnapVectors.add(point4);
				
				start = end;
			}
			
		}
	}
	
	public ArrayList<Point3f> getShape() {
		// This is the live list; changes made by callers change the shape.
		return shape;
	}
	
	public void setShape(ArrayList<Point3f> shape) {
		// The old list object is emptied before the new one is taken, so a list obtained earlier
		// from getShape() is left empty.
		this.shape.clear();
		this.shape = shape;
	}

	/**
	 * When confirm mode is on and confirmation is required, asks the user to confirm the length and rotation
	 * from the previous polygon point, and moves the given point to the confirmed location.
	 * @param uChangedWorld to be changed (may or may not be confirmed)
	 * @param confirmationRequired whether a dialog box should pop-up to confirm the world2d coordinate.
	 * @return whether the line is confirmed or not
	 */
	public boolean confirmPickPoint(Point3f uChangedWorld, boolean confirmationRequired) {
		
		if(IceBoxApp.confirmMode && confirmationRequired == true){

			float rotationValue = MathUtilities.calculateRotation(previousPolygonPoint, uChangedWorld);

			String rotationString = MathUtilities.round((float)(Math.toDegrees(MathUtilities.normalizeRotation(rotationValue))),2) + "";
			String lengthString = MeasurementUtility.parseUnitToString((double) MathUtilities.calculateLength(previousPolygonPoint, uChangedWorld));

			ConfirmILineDialog confirm_line_dialog= new ConfirmILineDialog(Render2D.ice2dPanel.mainPanel.parentFrame, 
															               	rotationString,
															               	lengthString,
															               	1, Float.MAX_VALUE, rotationValue, false);

			String length = confirm_line_dialog.getValidatedLength();
			String rotation = confirm_line_dialog.getValidatedRotation();
			
			boolean confirmedLineCreation = true;
			// A null length or rotation from the dialog means the line is not confirmed, and the
			// point is left unchanged.
			if (length == null || rotation == null) {
				confirmedLineCreation = false;
			} else {
				double dLength = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(length)); 
				Point3f startP = previousPolygonPoint;
				double dRotation = Double.parseDouble(rotation);
				Point3f endP = MathUtilities.calculateNextPoint((float)Math.toRadians(dRotation), (float)dLength, startP);
				
				// The caller's point is changed in place to the confirmed location. The length is
				// converted back from display units, and the rotation from degrees to radians.
				uChangedWorld.x = endP.x;
				uChangedWorld.y = endP.y;
			}
		
			return confirmedLineCreation;
		} else {
			// Without confirm mode, or when confirmation is not required, every point is accepted
			// as is.
			return true;
		}
	}
	
	public boolean setPaintClosePath() {
		return paintClosePath;
	}
	
	public void setPaintClosePath(boolean close) { 
		paintClosePath = close;
	}

	public void setShouldPaint(boolean option) {
		shouldPaint = option;
	}
	
	public void setPaintSingleLines(boolean pLines) {
		paintSingleLines = pLines;
	}

	public void removePointInShape(Point3f world2d) {
		int index = -1;
		for (int i=0; i < shape.size(); i++) {
			Point3f point = shape.get(i);
			if (MathUtilities.isSamePoint(new Point3f(point.x, point.y,0), new Point3f(world2d.x, world2d.y,0), 0.001f)) {
				// The search keeps going, so only the last matching point is removed. The match
				// ignores z and uses a 0.001 tolerance.
				index = i;
			}
		}
		
		if (index != -1){
			shape.remove(index);
		}
		
		// Snap vectors are rebuilt even if no point matched.
		updateShapeSnapVectors();
	}

	public boolean isCurrentlySnapping() {
		
		return finalSnapPoint != null;
	}

	public boolean isShouldSnapToGrid() {
		return shouldSnapToGrid;
	}

	public void setShouldSnapToGrid(boolean shouldSnapToGrid) {
		this.shouldSnapToGrid = shouldSnapToGrid;
	}

	public void setPaintLength(boolean b) {
		paintLength = b;
		
	}

	public void refresh() {
		finalSnapPoint = null;
	}

	public void addOrthoPoint(Point3f point) {
		// This simulates a left click without a solution and without the confirmation dialog.
		handleMousePressed(point);
		handleMouseReleased(point, null, false);
	}

	@Override
	public InteractiveIntentClient getClient() {
		return client;
	}

	@Override
	public void finishCurrentIntent() {
		
	}

	@Override
	public boolean readyToCancel() {
		return true;
	}
	
}
