/*
 * Lets the user add rectangular cells to a frame tool by hovering, clicking or dragging over its
 * polygons in the 2D plan view. The mouse handlers fill polygonsToPreview with regions bounded by
 * the nearest horizontal and vertical frame rays, and paintComponent outlines those regions in
 * red. mouseReleased copies the preview into polygonsToBuild and sets needsUpdate. While the tool
 * stays active, doAction waits for points; continueWaitingForPoint turns false once needsUpdate is
 * set, and doAction then builds the queued cells, solves the frame, fires model events and starts
 * a new turn. In single-cell mode the regions at the four corners of a drag box are merged into
 * one region spanning the outermost rays.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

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
import net.dalmedex.icebox.utilities.NullSafe;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Registered with render2D as an event listener in doAction, so the mouse and paint callbacks
 * below only run between addEventListener and removeEventListener.
 */
public class AddCellsToFrameToolCommand extends Command implements Render2DEventListener, PlanHandlerable {

	/**
	 * Frame tool that receives the cells; its PolygonHostAspect supplies both the perimeter
	 * polygons and the ray map.
	 */
	private FrameTool editor;

	private Render2D render2D;

	/**
	 * Set by cancelFromQueue; once true, userStillInCommand is false and the doAction loop ends.
	 */
	boolean cancelled = false;

	/**
	 * Set by mouseReleased when preview regions were queued and cleared by doAction after it
	 * builds them; while true, continueWaitingForPoint reports false.
	 */
	private boolean needsUpdate = false;

	/**
	 * Any value other than MULTIPLE_CELLS_MODE gets the single-cell prompt in doAction, but only
	 * the two constants below drive the drag handling.
	 */
	private int mode = 0;

	/**
	 * Regions currently under the cursor or drag; rebuilt by mouseMoved and mouseDragged and drawn
	 * by paintComponent.
	 */
	private List<InternalPolygonDefintion> polygonsToPreview = new ArrayList<AddCellsToFrameToolCommand.InternalPolygonDefintion>();
	/**
	 * Filled with copies of the preview on a left-button release, then consumed and emptied by the
	 * next doAction pass.
	 */
	private List<InternalPolygonDefintion> polygonsToBuild = new ArrayList<AddCellsToFrameToolCommand.InternalPolygonDefintion>();

	/**
	 * Stays false during a drag and is reset on every release, so in multiple-cell mode only the
	 * first drag event clears the hover preview.
	 */
	private boolean firstDrag = true;

	/**
	 * Ray map keyed by ray ID, fetched once here; every region search scans this same map.
	 */
	private HashMap<String,FrameToolRay> frameRays;
	
	
	public static final int MULTIPLE_CELLS_MODE = 0;   //Creates a cell for each region clicked or dragged over
	public static final int SINGLE_CELL_MODE = 1;      //Single creates a cell which is as big as the area you drag

	public AddCellsToFrameToolCommand(Solution solution, FrameTool editor, int mode) {
		super(solution, false);
		this.mode = mode;
		this.editor = editor;

		render2D = IceBoxApp.getMainPanel().getRender2D();
		// The cast requires the editor's polygon aspect to be a FrameToolPolygonHostAspect; any
		// other aspect type throws ClassCastException here.
		FrameToolPolygonHostAspect polyAspect = (FrameToolPolygonHostAspect) editor.getAspect(PolygonHostAspect.class);
		frameRays = polyAspect.getRayVectors();
	}
	
	
	/**
	 * Returns false and changes nothing when any of the three shared actions is null; doAction
	 * enables spawning on entry and disables it again on exit.
	 */
	protected boolean setActionControl(boolean doEnable) 
	{
		if (IceBoxMainPanel.eraseAction == null 
				|| IceBoxMainPanel.raiseHeightAction == null || IceBoxMainPanel.lowerHeightAction == null ) {
			return false;
		}

		/*Allow or block the erase and height actions from spawning into the event queue*/
		IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(doEnable);
		IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(doEnable);
		IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(doEnable);


		return true;

	}

	@Override
	protected boolean doAction() throws CommandException {

		/*If the action controls are not available, end the command*/
		if ( ! setActionControl(true) ) {
			return true;
		}

		if (mode == MULTIPLE_CELLS_MODE ) {
			render2D.setStampableSolutionString("Adding Multiple Cells - Click to add a cell, or click and drag to add multiple cells at once");
		}
		else {
			render2D.setStampableSolutionString("Adding Single Cell - Click to add a cell, or click and drag to create a single, larger cell");
		}

		// userStillInCommand tests for this same tool value (or 1), so switching render2D to
		// another tool ends the loop below.
		render2D.setTool(39);
		render2D.setCursor(CursorConstants.cursorPencil);
		render2D.repaint();

		render2D.addEventListener(this);
		editor.setSelected(false);

		// Each pass first builds any batch queued by mouseReleased, then goes back to waiting for
		// events.
		while ( userStillInCommand() ) {
			
			if ( needsUpdate ) {
				/*Build all queued cells in one batch*/
				for (InternalPolygonDefintion polygonDefinition : polygonsToBuild) {
					
					
					Point3f newWorldPoint = new Point3f(FrameToolUtilities.getRayIntersection(polygonDefinition.getLeftRay(), polygonDefinition.getTopRay()) );	
					Point3f newLocalPoint = editor.convertPointToLocal(newWorldPoint);

					// The last argument is true only when exactly one region is in this batch, for
					// example a plain click, and false for every cell of a multi-region drag.
					editor.addCell(newLocalPoint, polygonDefinition.getLeftID(), polygonDefinition.getTopID(), polygonDefinition.getRightID(), polygonDefinition.getBottomID(), polygonsToBuild.size() == 1 );
					
				}
				// Emptied after the loop so that cells from one release are never built twice.
				polygonsToBuild.clear();
				
				// Flags the editor as modified before solving, then fires model events and starts
				// a new turn in the undo manager, so each release becomes its own turn.
				editor.getAspect(IceModificationProvisoryAspect.class).setModified(true);
				
				editor.solve();
				getSolution().fireModelEvents();
				needsUpdate = false;
				TurnManager.getInstance().startNewTurn("Adding Cells to Frame Tool");
			}
			// Returns after events arrive; the loop then checks needsUpdate again and exits if the
			// tool changed or the command was cancelled.
			ICEEventQueue.waitForPoint( this );
		}
		
		// Teardown mirrors setup: prompt cleared, listener removed, tool reset, then the action
		// controls released.
		render2D.setStampableSolutionString(null);
		render2D.removeEventListener(this);
		render2D.resetTool();
		
		setActionControl(false);

		return true;

	}

	@Override
	public void cancelFromQueue() {
		cancelled = true;
	}

	@Override
	public boolean continueWaitingForPoint() {
		// False either when the command is over or when a batch is pending, which lets doAction
		// resume and build it.
		return userStillInCommand() && (  ! needsUpdate ) ;
	}

	@Override
	public void actionCanceled() {
	}

	public boolean userStillInCommand() {
		// Tool value 1 also counts as still in the command, besides the value set in doAction.
		return  (render2D.getTool() == 39 || render2D.getTool() == 1) && !cancelled;
	}

	@Override
	public void mouseClicked(Point3f point, MouseEvent event) {
	}

	@Override
	public void mousePressed(Point3f point, MouseEvent event) {

	}

	@Override
	public void mouseReleased(Point3f point, MouseEvent event) {
		
		// Reset first so the next drag in multiple-cell mode starts from an empty preview,
		// whichever button was released.
		firstDrag = true;
		
		/*If there's a preview list then lets add those*/
		if ( event.getButton() == MouseEvent.BUTTON1 && polygonsToPreview.size() > 0) {
			
			for (InternalPolygonDefintion polygon : polygonsToPreview) {
				// Shallow copies: the IDs and FrameToolRay objects are shared with the preview
				// entries.
				InternalPolygonDefintion clonedPolygon = new InternalPolygonDefintion(polygon);
				polygonsToBuild.add(clonedPolygon);
			}
			
			polygonsToPreview.clear();
			needsUpdate = true;
		} 
		
		//Reset all the values that might have been used for the last drag
		if (mode == SINGLE_CELL_MODE ) {						
			// Ends the box selection that mouseDragged started through handleBoxSelect.
			render2D.handleReleasedSelect(event); 
		}

	}

	@Override
	public void mouseDragged(MouseEvent event) {
			// In single-cell mode each drag event rebuilds the preview from scratch, because the
			// drag box changes every time.
			if (mode == SINGLE_CELL_MODE) {
				polygonsToPreview = new ArrayList<InternalPolygonDefintion>();
			}
			

			// Each polygon of the frame is tested separately, so a drag box only yields a region
			// inside a polygon that contains all four corners.
			for (SimplePolygon polyData : editor.getAspect(PolygonHostAspect.class).getPolygonMap().values()) {

				//Build shape of the polygon, we check for the perimeter later.
				List<Point3d> polyList = polyData.getTransformedPolyData();
				Path2D iceCellShape = buildPolyShape(polyList);
				// Appended after the Path2D is built, so the edge loops in
				// angledPerimeterIntersectsCellBoundary also cover the closing edge from the last
				// point back to the first.
				polyList.add(polyList.get(0)); //close the polygon for collision testing later

				if (mode == SINGLE_CELL_MODE) {

					render2D.handleBoxSelect();

					// Press point and current drag point are opposite corners of the drag box; the
					// other two are formed by swapping coordinates. Pressing at (0,0) and dragging
					// to (4,3) gives (4,0) and (0,3), and any drag direction still yields all four
					// corners.
					Point3f selectPoint = render2D.getMousePressedWorldPoint();
					Point3f topRight = render2D.getMouseDraggedWorldPoint();

					Point3f bottomLeft = new Point3f(topRight.x, selectPoint.y, 0);
					Point3f topLeft = new Point3f(selectPoint.x, topRight.y, 0);

					Point3f localSelectPoint = editor.convertPointToLocal(selectPoint);
					Point3f localTopRightPoint = editor.convertPointToLocal(topRight);
					Point3f localBottomLeftPoint = editor.convertPointToLocal(bottomLeft);
					Point3f localTopLeftPoint = editor.convertPointToLocal(topLeft);

					List<InternalPolygonDefintion> addedPolygons = new ArrayList<InternalPolygonDefintion>();

					//Ensure that each corner of the drag box are contained with the polygon
					if (iceCellShape.contains(localSelectPoint.x, localSelectPoint.y) && ! editor.cellExistsAtLocation(localSelectPoint) ) {
						if (iceCellShape.contains(localTopRightPoint.x, localTopRightPoint.y) && ! editor.cellExistsAtLocation(localTopRightPoint) ) {
							if (iceCellShape.contains(localBottomLeftPoint.x, localBottomLeftPoint.y) && ! editor.cellExistsAtLocation(localBottomLeftPoint) ) {
								if (iceCellShape.contains(localTopLeftPoint.x, localTopLeftPoint.y) && ! editor.cellExistsAtLocation(localTopLeftPoint) ) {
									
									//Find all the frame geometry associated with each of the corners of the drag box.
									findPolyShapeFromPoint(localSelectPoint, true, addedPolygons, polyList);
									findPolyShapeFromPoint(localTopRightPoint, true, addedPolygons, polyList);
									findPolyShapeFromPoint(localBottomLeftPoint, true, addedPolygons, polyList);
									
									// Only the result for the last corner decides whether the
									// merged region is kept.
									if ( ! findPolyShapeFromPoint(localTopLeftPoint, true, addedPolygons, polyList) ) {
										//If the region can't be built from the last corner, drop it.
										addedPolygons.clear();
									}
									
								}
							}
						}
					}

					polygonsToPreview.addAll(addedPolygons);

				}
				else if (mode == MULTIPLE_CELLS_MODE) {

					//On the first mouse drag, clear these. (Pre-preview just in case)
					if ( firstDrag ) {
						firstDrag = false;
						polygonsToPreview.clear();
					}

					//Region under the current drag point
					Point3f pickPoint = editor.convertPointToLocal(render2D.getMouseDraggedWorldPoint());

					if (iceCellShape.contains(pickPoint.x, pickPoint.y) && ! editor.cellExistsAtLocation(pickPoint) ) {
						// No merging here: each distinct region dragged over accumulates, and
						// findPolyShapeFromPoint skips regions already in the list by comparing
						// their ray IDs.
						findPolyShapeFromPoint(pickPoint, false, polygonsToPreview, polyList);
					}

				}

			}

	}

	@Override
	public void boxSelectReleased(MouseEvent event, Rectangle2D bounds) {

	}

	@Override
	public void keyPressed(KeyEvent event) {
	}


	@Override
	public void handleKeyPressedHeightChange(boolean isKeyDown) {

	}

	@Override
	public void delete() {
	}

	@Override
	public void confirmMove(Point3f point) {
	}

	/**
	 * Draws each preview region as a hollow red quad 3 pixels wide. The corners are the
	 * intersections of adjacent rays, mapped first by the editor's world matrix and then by
	 * modelToScreenTransform.
	 */
	@Override
	public void paintComponent(Point3f localCursorPoint, Graphics2D g2, Transform3D modelToScreenTransform) {

		//Store old colors so change is local to here.
		Color oldColor = g2.getColor();
		Stroke oldStroke = g2.getStroke();

		//Draw red line around build area
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(3));

		Matrix4f worldMatrix = editor.getEntWorldSpaceMatrix();
		// Converted to Matrix4d because the corner points are Point3d.
		Matrix4d worldMatrixD = new Matrix4d(worldMatrix);

		// The try surrounds the whole loop, so an exception stops drawing the remaining regions,
		// but the colour and stroke are still restored below.
		try {
			
			for (InternalPolygonDefintion polygonDefinition : polygonsToPreview) {
									
				FrameToolRay leftRay = polygonDefinition.getLeftRay();
				FrameToolRay topRay = polygonDefinition.getTopRay();
				FrameToolRay rightRay = polygonDefinition.getRightRay();
				FrameToolRay bottomRay = polygonDefinition.getBottomRay();
				
				//Find the four corners of the hollow quad
				Point3d upperLeft = FrameToolUtilities.getRayIntersection(leftRay, topRay);
				Point3d upperRight = FrameToolUtilities.getRayIntersection(topRay, rightRay);
				Point3d lowerRight = FrameToolUtilities.getRayIntersection(rightRay, bottomRay);
				Point3d lowerLeft = FrameToolUtilities.getRayIntersection(bottomRay, leftRay);
				
				//Go from local -> world -> screen
				worldMatrixD.transform(upperLeft);
				worldMatrixD.transform(upperRight);
				worldMatrixD.transform(lowerRight);
				worldMatrixD.transform(lowerLeft);

				modelToScreenTransform.transform(upperLeft);
				modelToScreenTransform.transform(upperRight);
				modelToScreenTransform.transform(lowerRight);
				modelToScreenTransform.transform(lowerLeft);
				
				// The int casts truncate toward zero, so corners can move by up to a pixel.
				g2.drawLine( (int) upperLeft.x, (int) upperLeft.y, (int) upperRight.x, (int) upperRight.y);
				g2.drawLine( (int) upperRight.x, (int) upperRight.y, (int) lowerRight.x, (int) lowerRight.y);
				g2.drawLine( (int) lowerRight.x, (int) lowerRight.y, (int) lowerLeft.x, (int) lowerLeft.y);
				g2.drawLine( (int) lowerLeft.x, (int) lowerLeft.y, (int) upperLeft.x, (int) upperLeft.y);
				
			}
			
		} catch (Exception e) {
		}


		//Restore original Colors
		g2.setColor(oldColor);
		g2.setStroke(oldStroke);

	}

	@Override
	public void mouseMoved(Point3f point, MouseEvent event) {
		
		// Hovering replaces the preview with the region under the cursor in either mode, without
		// merging, so a plain click builds exactly that region.
		render2D.setCursor(CursorConstants.cursorPencil);
		
		//Check cell hovered over
		if (mode == MULTIPLE_CELLS_MODE || mode == SINGLE_CELL_MODE) {
			
			Point3f mousePoint = editor.convertPointToLocal(point);
			polygonsToPreview.clear();
			
			List<InternalPolygonDefintion> addedPolygons = new ArrayList<InternalPolygonDefintion>();
			addedPolygons.clear();
			
			for (SimplePolygon polyData : editor.getAspect(PolygonHostAspect.class).getPolygonMap().values()) {
													
				List<Point3d> polyList = polyData.getTransformedPolyData();
				Path2D iceCellShape = buildPolyShape(polyList);
				
				// Closes the list for the perimeter-edge test, the same as in mouseDragged.
				polyList.add(polyList.get(0)); //close the polygon for collision testing later
				
				//Resolve new point
				if (iceCellShape.contains(mousePoint.x, mousePoint.y) && ! editor.cellExistsAtLocation(mousePoint) ) {
					findPolyShapeFromPoint(mousePoint, false, polygonsToPreview, polyList);
				}
				
			}
			
		}
		
	}

	/**
	 * Builds a closed path through the given points.
	 */
	public Path2D buildPolyShape(List<Point3d> points) {

		int pointNumber = 0;

		Path2D polyShape = new Path2D.Float();

		for (Point3d localPointEnt : points) {

			Point3f localPoint = new Point3f(localPointEnt);

			if (pointNumber == 0) {
				polyShape.moveTo(localPoint.x, localPoint.y);
			} else {
				polyShape.lineTo(localPoint.x, localPoint.y);
			}

			pointNumber++;

		}

		polyShape.closePath();

		return polyShape;

	}

	/**
	 * Finds the region bounded by frame rays around the point and adds it to the list,
	 * optionally merging the list into one region. Returns false if the region was rejected.
	 */
	public boolean findPolyShapeFromPoint(Point3f localFramePoint, boolean checkMergeRequirements, List<InternalPolygonDefintion> polygons, List<Point3d> polyList) {

		InternalPolygonDefintion newPolygonDef = findSingleRayShapeFromPoint(frameRays, localFramePoint);

		if (newPolygonDef == null) {
			newPolygonDef = findSingleRayShapeFromPoint(frameRays, localFramePoint);
		}
		
		// contains uses InternalPolygonDefintion.equals, which compares only the four ray IDs.
		if ( newPolygonDef != null && ! polygons.contains(newPolygonDef) ) {

			//Reject regions crossed by an angled perimeter edge
			if ( angledPerimeterIntersectsCellBoundary(polyList, newPolygonDef) ) {
				return false;
			}
			
			polygons.add(newPolygonDef);

			if (checkMergeRequirements) {
				boolean successfulMerge = mergeCells(polygons, polyList);
				if ( !successfulMerge ) {
					// mergeCells leaves the list unchanged when it fails, so the last element is
					// still the region added just above, and removing it restores the previous
					// state.
					polygons.remove(polygons.size() - 1);		
					return false;
				}
			}
			
		}
		return true;
	}

	/**
	 * Returns true if an angled perimeter edge intersects the cell boundary; flat perimeter edges are allowed to collide.
	 */
	private boolean angledPerimeterIntersectsCellBoundary(List<Point3d> polyList, InternalPolygonDefintion newPolygonDef) {
		// Delegates using the region's four ray IDs; the rays themselves are not consulted.
		return angledPerimeterIntersectsCellBoundary(polyList, newPolygonDef.getLeftID(), newPolygonDef.getTopID(), newPolygonDef.getRightID(), newPolygonDef.getBottomID()); 
	}

	/**
	 * Returns true if an angled perimeter edge intersects the cell boundary; flat perimeter edges are allowed to collide.
	 */
	private boolean angledPerimeterIntersectsCellBoundary(List<Point3d> polyList, String frameRayLeftID, String frameRayTopID, String frameRayRightID, String frameRayBottomID) { 
		
		// Tests every perimeter edge against every edge of the cell outline the editor computes
		// from the four ray IDs; polyList must already repeat its first point for the closing edge
		// to be tested.
		List<Point3d> cellList = editor.calculateCellShapePoints(frameRayLeftID, frameRayTopID, frameRayRightID, frameRayBottomID, true);

		for (int angledLineIdx = 0; angledLineIdx < polyList.size()-1; angledLineIdx++) {
			
			Point3d angledLine0 = new Point3d(polyList.get(angledLineIdx));
			Point3d angledLine1 = new Point3d(polyList.get(angledLineIdx + 1));
			
			// Absolute angle in degrees, so a reversed edge (for example -90) lands on the same
			// value as its forward twin.
			double perimeterRotation = Math.abs(Math.toDegrees( MathUtilities.calculateRotation(angledLine0, angledLine1) ));
			
			/*Flat Perimeters are ok to be in collision*/
			if ( MathUtilities.isSameDouble(perimeterRotation, 0.0, 0.009999999776482582) ||
				 MathUtilities.isSameDouble(perimeterRotation, 90.0, 0.009999999776482582) ||
				 MathUtilities.isSameDouble(perimeterRotation, 180.0, 0.009999999776482582)) {
				// Edges within about 0.01 degrees of 0, 90 or 180 are skipped, so only slanted
				// perimeter edges can reject a cell.
				continue;
			}
			
			for (int cellLineIdx = 0; cellLineIdx < cellList.size()-1; cellLineIdx++) {
				
				Point3d cellLine0 = cellList.get(cellLineIdx);
				Point3d cellLine1 = cellList.get(cellLineIdx + 1);
				
				Point3d intersect = MathUtilities.getIntersectionPoint(angledLine0, angledLine1, cellLine0, cellLine1, false, 0.009999999776482582);
				if ( intersect != null ) {
					// The first crossing found is enough to reject the cell.
					return true;
				}
				
			}
			
		}
		
		return false;
		
	}




	/**
	 * Picks the outermost ray on each side from all regions, compared by ray start point: smallest
	 * left x, largest top y, largest right x, smallest bottom y. Left rays at x=0 and x=2 with
	 * right rays at x=2 and x=4 merge into a region from 0 to 4. On ties the earlier region wins.
	 * An empty list leaves every ID null, so the method returns true with the list unchanged.
	 */
	public boolean mergeCells(List<InternalPolygonDefintion> polygons, List<Point3d> polyPerimeterList) {
		
		double lowestLeft = Double.MAX_VALUE;
		double highestTop = -Double.MAX_VALUE; //Double.MIN_VALUE doesn't do this...it's not actually the min, rather min is the value that is barely above 0.0 
		double lowestBottom = Double.MAX_VALUE;
		double highestRight = -Double.MAX_VALUE;
		
		FrameToolRay outerLeft = null;
		FrameToolRay outerTop = null;
		FrameToolRay outerRight = null;
		FrameToolRay outerBottom = null;
		
		String outerLeftID = null;
		String outerTopID = null;
		String outerRightID = null;
		String outerBottomID = null;

		for (InternalPolygonDefintion defintion : polygons) {

			FrameToolRay leftRay = defintion.getLeftRay();
			double leftX = leftRay.getStartPoint().x;
			if (leftX < lowestLeft) {
				lowestLeft = leftX;
				outerLeft = leftRay;
				outerLeftID = defintion.getLeftID();
			}

			FrameToolRay topRay = defintion.getTopRay();
			double topY = topRay.getStartPoint().y;
			if (topY > highestTop) {
				highestTop = topY;
				outerTop = topRay;
				outerTopID = defintion.getTopID();
			}

			FrameToolRay rightRay = defintion.getRightRay();
			double rightX = rightRay.getStartPoint().x;
			if (rightX > highestRight) {
				highestRight = rightX;
				outerRight = rightRay;
				outerRightID = defintion.getRightID();
			}

			FrameToolRay bottomRay = defintion.getBottomRay();
			double bottomY = bottomRay.getStartPoint().y;
			if (bottomY < lowestBottom) {
				lowestBottom = bottomY;
				outerBottom = bottomRay;
				outerBottomID = defintion.getBottomID();
			}

		}

		//Only if it found all four Rays.
		if (outerLeftID != null && outerTopID != null && outerRightID!= null && outerBottomID != null) {
			
			// If the merged outline crosses a slanted perimeter edge, return before touching the
			// list so the caller can undo its last add.
			if ( angledPerimeterIntersectsCellBoundary(polyPerimeterList, outerLeftID, outerTopID, outerRightID, outerBottomID) ) {
				return false;
			}
			
			//Empty the polygons, and just do the combo	
			polygons.clear();
			// Note the constructor's argument order: left, right, top, bottom.
			polygons.add(new InternalPolygonDefintion(outerLeftID, outerRightID, outerTopID, outerBottomID, outerLeft, outerRight, outerTop, outerBottom));

		}
		
		return true;
		
	}

	/**
	 * Searches every axis-aligned ray for the nearest one on each side of the point, measured as
	 * perpendicular distance to the infinite line through the ray. For the point (5,5) with
	 * vertical rays at x=0, 4 and 8, left is x=4 (distance 1) and right is x=8 (distance 3).
	 * Returns null unless all four sides are found.
	 */
	private InternalPolygonDefintion findSingleRayShapeFromPoint(HashMap<String, FrameToolRay> frameRays, Point3f localFramePoint) {

		//Values for shortest lengths, to determine best fit for distance from line TO the ray
		double shortestRayLeft = Double.MAX_VALUE;
		double shortestRayTop = Double.MAX_VALUE;
		double shortestRayRight = Double.MAX_VALUE;
		double shortestRayBottom = Double.MAX_VALUE;

		//The four rays of the polygon being built
		FrameToolRay singleFrameRayLeft = null;
		FrameToolRay singleFrameRayTop = null;
		FrameToolRay singleFrameRayRight = null;
		FrameToolRay singleFrameRayBottom = null;
		String frameRayIDLeft = null;
		String frameRayIDTop = null;
		String frameRayIDRight = null;
		String frameRayIDBottom = null;

		for (String rayID : frameRays.keySet()) {

			FrameToolRay frameRay = frameRays.get(rayID);

			Point3d startPoint = frameRay.getStartPoint();
			Point3d endPoint = frameRay.getEndPoint();
			
			// Absolute angle in degrees; only rays within about 0.01 degrees of 0, 90 or 180 take
			// part, and slanted rays are ignored.
			double rayAngle = Math.abs(Math.toDegrees ( MathUtilities.calculateRotation(startPoint, endPoint) ) );

			//Check to only use 90/0 degree angles
			if ( ! ( MathUtilities.isSameDouble(rayAngle, 0.0, 0.009999999776482582) || 
					MathUtilities.isSameDouble(rayAngle, 90.0, 0.009999999776482582) ||
					MathUtilities.isSameDouble(rayAngle, 180.0, 0.009999999776482582)) ) {
				continue;
			}

			double lineDistToRay = MathUtilities.distancePointToInfiniteLine(new Point3d(localFramePoint), new Point3d(startPoint), new Point3d(endPoint));

			/*Vertical ray: candidate for the left or right edge*/
			if ( MathUtilities.isSameDouble(startPoint.x, endPoint.x, 0.009999999776482582) ) {


				//A ray through the point counts as the left edge
				if ( MathUtilities.isSameDouble(localFramePoint.x, startPoint.x, 0.009999999776482582) ) {
					// With <=, an equally near ray found later replaces an earlier one, so ties
					// follow HashMap key order, which is unspecified.
					if (lineDistToRay <= shortestRayLeft) {
						shortestRayLeft = lineDistToRay;
						singleFrameRayLeft = frameRay;
						frameRayIDLeft = rayID;
					}
				}

				//The Frame ray is to the left of the Mouse Point
				if (startPoint.x < localFramePoint.x) {
					if (lineDistToRay <= shortestRayLeft) {
						shortestRayLeft = lineDistToRay;
						singleFrameRayLeft = frameRay;
						frameRayIDLeft = rayID;
					}
				}
				//The Frame ray is to the right of the Mouse Point
				else if (startPoint.x > localFramePoint.x) {
					if (lineDistToRay <= shortestRayRight) {
						shortestRayRight = lineDistToRay;
						singleFrameRayRight = frameRay;
						frameRayIDRight = rayID;
					}
				}

			} else { //Horizontal ray: candidate for the top or bottom edge

				//A ray through the point counts as the bottom edge
				if ( MathUtilities.isSameDouble(localFramePoint.y, startPoint.y, 0.009999999776482582) ) {
					if (lineDistToRay <= shortestRayBottom) {
						shortestRayBottom = lineDistToRay;
						singleFrameRayBottom = frameRay;
						frameRayIDBottom = rayID;
					}
				}

				//The Frame ray is below or above the Mouse Point
				if (startPoint.y < localFramePoint.y) {
					if (lineDistToRay <= shortestRayBottom) {
						shortestRayBottom = lineDistToRay;
						singleFrameRayBottom = frameRay;
						frameRayIDBottom = rayID;
					}
				}
				else if (startPoint.y > localFramePoint.y) {
					if (lineDistToRay <= shortestRayTop) {
						shortestRayTop = lineDistToRay;
						singleFrameRayTop = frameRay;
						frameRayIDTop = rayID;
					}
				}

			}

		}

		if (frameRayIDLeft != null && frameRayIDTop != null && frameRayIDRight != null && frameRayIDBottom != null) { 
			InternalPolygonDefintion newPolygonDef = new InternalPolygonDefintion(frameRayIDLeft, frameRayIDRight, frameRayIDTop, frameRayIDBottom, singleFrameRayLeft, singleFrameRayRight, singleFrameRayTop, singleFrameRayBottom);
			return newPolygonDef;
		}

		return null;

	}

	
	
	
	/**
	 * Describes one candidate cell by its four bounding rays and their IDs. equals and hashCode
	 * use only the IDs, so two definitions with the same IDs but different ray objects are equal.
	 */
	private class InternalPolygonDefintion {
		
		private String leftID;
		private String rightID;
		private String topID;
		private String bottomID;

		private FrameToolRay leftRay;
		private FrameToolRay rightRay;
		private FrameToolRay topRay;
		private FrameToolRay bottomRay;
		
		public InternalPolygonDefintion(String leftID, String rightID, String topID, String bottomID, FrameToolRay leftRay, FrameToolRay rightRay, FrameToolRay topRay, FrameToolRay bottomRay ) {
			this.leftID = leftID;
			this.rightID = rightID;
			this.topID = topID;
			this.bottomID = bottomID;
			this.leftRay = leftRay;
			this.rightRay = rightRay;
			this.topRay = topRay;
			this.bottomRay = bottomRay;
		}
		
		/**
		 * Shallow copy: the strings and ray objects are shared with the source.
		 */
		public InternalPolygonDefintion(InternalPolygonDefintion cloneMe) {
			this.leftID = cloneMe.leftID;
			this.rightID = cloneMe.rightID;
			this.topID = cloneMe.topID;
			this.bottomID = cloneMe.bottomID;
			this.leftRay = cloneMe.leftRay;
			this.rightRay = cloneMe.rightRay;
			this.topRay = cloneMe.topRay;
			this.bottomRay = cloneMe.bottomRay;
		}
		
		public String getLeftID() {
			return leftID;
		}
		public void setLeftID(String leftID) {
			this.leftID = leftID;
		}
		public String getRightID() {
			return rightID;
		}
		public void setRightID(String rightID) {
			this.rightID = rightID;
		}
		public String getTopID() {
			return topID;
		}
		public void setTopID(String topID) {
			this.topID = topID;
		}
		public String getBottomID() {
			return bottomID;
		}
		public void setBottomID(String bottomID) {
			this.bottomID = bottomID;
		}
		public FrameToolRay getLeftRay() {
			return leftRay;
		}
		public void setLeftRay(FrameToolRay leftRay) {
			this.leftRay = leftRay;
		}
		public FrameToolRay getRightRay() {
			return rightRay;
		}
		public void setRightRay(FrameToolRay rightRay) {
			this.rightRay = rightRay;
		}
		public FrameToolRay getTopRay() {
			return topRay;
		}
		public void setTopRay(FrameToolRay topRay) {
			this.topRay = topRay;
		}
		public FrameToolRay getBottomRay() {
			return bottomRay;
		}
		public void setBottomRay(FrameToolRay bottomRay) {
			this.bottomRay = bottomRay;
		}
		
		@Override
		public boolean equals(Object obj) {
			
			if ( obj == null ) {
				return false;
			}
			
			if ( ! (obj instanceof InternalPolygonDefintion)) {
				return false;
			}
			
			InternalPolygonDefintion cmpObj = (InternalPolygonDefintion)obj;
			return  ( NullSafe.equals(this.getLeftID(), cmpObj.getLeftID()) && 
					  NullSafe.equals(this.getTopID(), cmpObj.getTopID()) && 
					  NullSafe.equals(this.getRightID(), cmpObj.getRightID()) &&
					  NullSafe.equals(this.getBottomID(), cmpObj.getBottomID()) );
			
		}    
		
		@Override
		public int hashCode() {
			// Hashes the same four IDs that equals compares, which keeps the two consistent;
			// HashCodeBuilder requires both seed numbers to be odd.
			HashCodeBuilder hb = new HashCodeBuilder(29, 191);
			hb.append(NullSafe.hashCode(this.getLeftID()));
			hb.append(NullSafe.hashCode(this.getTopID()));
			hb.append(NullSafe.hashCode(this.getRightID()));
			hb.append(NullSafe.hashCode(this.getBottomID()));
			return hb.toHashCode();
		}
		
	}

}
