/*
 * Places a fixed-size square start marker on a floor outline and draws a grid of squares tiled out
 * from it, for a 2D canvas, two CAD trees and a 3D scene. The floor polygon and edges come from
 * the parent entity when it is a FloorSnapSet. isValidPosition requires the width-by-height square
 * at the base point to lie inside that polygon, and destroys the entity when there is no floor.
 * createGrid extends square-spaced lines through the entity's world matrix until they stop
 * crossing any edge, then clips them against the outline ordered by sortEdgesWindingCCW. Each draw
 * method checks its dirty counter, rebuilds the grid and recycles the CAD line nodes kept in two
 * lists between calls; destroyGrid releases those nodes.
 */
package net.lanmerex.icelib.main;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DFixedHeightAreaNode;
import net.lanmerex.icebox.canvas2d.Ice2DGridNode;
import net.lanmerex.icebox.canvas2d.Ice2DLWTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.shape.gridmaker.GridLine;
import net.lanmerex.icelib.main.shape.gridmaker.IntersectInfo;
import net.lanmerex.icelib.warnings.WarningReason0075;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TriangleArray;

/**
 * The square runs from the local origin to (width, height); the same sizes are the grid's row and
 * column spacing.
 */
public class FloorStartLocation extends TransformableEntity {

	/**
	 * Copied on clone and exposed through getRectangle/setRectangle; draw2D builds the marker
	 * rectangle from iSquare and width/height instead.
	 */
	private Rectangle2D.Float rectangle = new Rectangle2D.Float();
	/**
	 * Created on the first draw2D and then updated in place; destroy2DAsset nulls it so the next
	 * draw2D builds a fresh node.
	 */
	private Ice2DFixedHeightAreaNode ice2DNode;


	/**
	 * Replaced by a new shape node on every draw2D with a valid position, and detached when the
	 * position is invalid or in cutFromTree2D.
	 */
	protected Ice2DShapeNode gridNode = null;
	
	/**
	 * draw2D takes only a copy of this square's rectangle, then resets its frame to 0, 0, width,
	 * height.
	 */
	private ISquare iSquare;
	TextEntity txtEnt = null;
	Ice2DLWTextNode text = null;

	/**
	 * Also drives the CAD block scale, which is width - 4 by height - 4, so the default 24 gives a
	 * scale of 20.
	 */
	public int width = 24;
	public int height = 24;
	
	/**
	 * Line nodes handed to the CAD tree by drawCad, kept so the next drawCad can reuse them
	 * instead of creating new ones.
	 */
	private ArrayList<ICadLineNode> cadGridLineSegs = new ArrayList<ICadLineNode>();
	/**
	 * Same recycling list for drawIceCadDotNet; its leftover nodes are destroyed rather than
	 * scheduled.
	 */
	private ArrayList<IceCadLineNode> iceCadGridLineSegs = new ArrayList<IceCadLineNode>();
	

	

	/**
	 * Every constructor ends here, so each instance starts with its own fresh ISquare and empty
	 * grid line lists.
	 */
	public FloorStartLocation(String d2l_id, String description,
			TypeObject type,
			OptionObject defaultOption) {
		super(d2l_id, description, type, defaultOption);
		
		
		iSquare = new ISquare();

	}

	/**
	 * Uses an empty description.
	 */
	public FloorStartLocation(String d2l_id, TypeObject type, OptionObject defaultOption) {
		this(d2l_id, "", type, defaultOption);
		
	}

	/**
	 * Takes the option from the type's default.
	 */
	public FloorStartLocation(String d2l_id, TypeObject type) {
		this(d2l_id, type, type.getDefaultOption());

	}

	
	
	
	/**
	 * Builds the copy with the current type and option, then lets buildClone replace its rectangle
	 * and iSquare with their clone() results.
	 */
	public Object clone(){
		FloorStartLocation retval = new FloorStartLocation(getId(),getDescription(), currentType, currentOption);
		return buildClone(retval);
	}
	/**
	 * The copy's private grid line lists are not touched here, so it starts with empty lists of
	 * its own.
	 */
	public EntityObject buildClone(FloorStartLocation retval){
		super.buildClone(retval);
		retval.setRectangle((Rectangle2D.Float)rectangle.clone());
		retval.setISquare((ISquare)iSquare.clone());
		return retval;
	}
	
	/**
	 * Passes the floor polygon's bounds origin as the x and y dimension arguments, the base point
	 * truncated to int as the offset, and a fixed cell size argument of 24.
	 */
	public Ice2DGridNode createGridNode(){
		Polygon gridShape = getFloorShape();
		
		int xDim = gridShape.getBounds().x;
		int yDim = gridShape.getBounds().y;
		
		
		int offSetX = (int)getBasePoint().getX();
		int offSetY = (int)getBasePoint().getY();
		Ice2DGridNode retGridNode = new Ice2DGridNode("Floor", this, getEntWorldSpaceMatrix(), offSetX, offSetY, xDim, yDim, gridShape, Color.green, 24);
		
		return retGridNode;
	}
	
	/**
	 * Returns null when the parent is not a FloorSnapSet; isValidPosition treats that null as a
	 * reason to destroy this entity.
	 */
	public Polygon getFloorShape(){
		Polygon floorShape = null;
		EntityObject parent = getParentEntity();
		if(parent instanceof FloorSnapSet){
			floorShape = ((FloorSnapSet)parent).getShape();
		}
		return floorShape;
	}
	
	/**
	 * Chooses by distance only, ignoring which snap set is the current parent.
	 */
	public FloorSnapSet getFloorSnapSet(Solution solution){
		FloorSnapSet floorSnapSet = null;
		floorSnapSet = findClosestSnapSet( solution);
		return floorSnapSet;
	}
	
	/**
	 * Looks only at the solution's direct children; a null solution yields an empty vector.
	 */
	private Vector<FloorSnapSet> getSolutionFloorSnapSets( Solution solution ){
		Vector<FloorSnapSet> retval = new Vector<FloorSnapSet>();
		if ( solution != null ){
			for ( int i = 0; i < solution.getChildCount(); i++ ){
				EntityObject entity =  solution.getChildEntityAt(i);
				if ( entity instanceof FloorSnapSet ){
					retval.addElement((FloorSnapSet)entity);
				}
			}
		}
		return retval;
	}
	
	/**
	 * Keeps the snap set with the smallest distanceFromPointToSelf to the base point; strict <
	 * keeps the earlier one on ties, so distances 30, 12, 12 pick the second set. Returns null
	 * when there are none.
	 */
	private FloorSnapSet findClosestSnapSet( Solution solution  ){
		
		FloorSnapSet retval = null;
		float minDist = Float.MAX_VALUE;
		Vector<FloorSnapSet> snapSets = getSolutionFloorSnapSets( solution );
		for ( int i = 0; i < snapSets.size(); i++ ){
			float  vectDist = snapSets.elementAt(i).distanceFromPointToSelf( getBasePoint3f());
			if ( vectDist < minDist ){
				minDist = vectDist;
				retval = snapSets.elementAt(i);
			}
		}
		return retval;
	}
	
	/**
	 * Children are drawn first, then this entity's 2D assets are torn down and rebuilt from its
	 * current matrix and size.
	 */
	public void draw2D(int draw2DUpdateCounter, Ice2DContainer ice2DRTECanvas, SolutionSetting solutionSetting) {
		
		drawChildren2D(draw2DUpdateCounter, ice2DRTECanvas, solutionSetting);
		destroy2D();
		// Copied so that setFrame below leaves the ISquare's own rectangle unchanged.
		Rectangle2D.Float myInitialRect = (Rectangle2D.Float)iSquare.getRectangle().clone();
		myInitialRect.setFrame(0, 0, width, height);

		// Reusing the existing node keeps its place on the canvas; only its rectangle and matrix
		// are refreshed.
		if(ice2DNode == null ){
			ice2DNode = new Ice2DFixedHeightAreaNode(getLayerName(),this, getEntWorldSpaceMatrix(), myInitialRect);
		}else{
			ice2DNode.setRectangle(myInitialRect);
			ice2DNode.setMatrix( getEntWorldSpaceMatrix() );
		}
		// Added only when detached, so a node already on the canvas is not added a second time.
		if(ice2DNode.getParent() == null){
			ice2DRTECanvas.add(ice2DNode);
		}



		// The grid is drawn only when the whole square sits inside the floor; this call may
		// destroy the entity when there is no floor shape.
		if(isValidPosition()){
			
			if (gridNode != null) {
				ice2DRTECanvas.add(gridNode);
			}
			
			ArrayList<GridLine> segs = createGrid();
			
			GeneralPath path = new GeneralPath();
			
			for(GridLine seg : segs){
				
				// Each grid segment becomes its own subpath; append with connect false keeps the
				// segments from being joined into one polyline.
				path.append(new Line2D.Float(seg.getStartPoint().x, seg.getStartPoint().y, seg.getEndPoint().x, seg.getEndPoint().y), false);
				
			}
			
			// The segment points already went through the world matrix in createBoundingGrid, so
			// the shape node needs no further transform.
			Matrix4f idMatrix = new Matrix4f();
			idMatrix.setIdentity();
			
			gridNode = new Ice2DShapeNode("Floor", this, idMatrix, path);
			gridNode.setColor(Color.green);
			
			ice2DRTECanvas.add(gridNode);
			
		}else{
			
			if(gridNode != null){
				gridNode.removeFromParent();
			}
		}
		
		
		
		
		// Marks this entity clean for the counter it was drawn with.
		setNotDirty(draw2DUpdateCounter);
	}

	
	
	
	
	/**
	 * Tests the axis-aligned rectangle whose corner is the base point; with base point (10, 10)
	 * and the 24 by 24 default, the area from 10 to 34 on both axes must be inside the polygon.
	 */
	public boolean isValidPosition(){
		boolean retval = false;
		Polygon floorShape = getFloorShape();
		if(floorShape == null){
			destroy();
		}else{
			retval = floorShape.contains(new Rectangle2D.Float(getBasePoint().getX(), getBasePoint().getY(), width, height)); 			
		}
		return retval;
	}

	@Override
	public Ice2DNode getIce2DNode() {
		return ice2DNode;
	}

	public void setFromISquare() {
	}

	
	public void setIce2DNode(Ice2DFixedHeightAreaNode ice2dNode) {
		this.ice2DNode = ice2dNode;
	}

	public Rectangle2D.Float getRectangle() {
		return this.rectangle;
	}
	public void setRectangle(Rectangle2D.Float rectangle) {
		this.rectangle = rectangle;
	}

	
	
	
	
	public void setISquare(ISquare squre){
		iSquare = squre;
	}
	
	
	/**
	 * Dropping both references makes draw2D create new nodes next time instead of reusing detached
	 * ones.
	 */
	public void destroy2DAsset(){
		super.destroy2DAsset();
		ice2DNode = null;
		gridNode = null;
	}

	/**
	 * Both local nodes are detached before the base class does its own removal.
	 */
	public void cutFromTree2D(){
		if(ice2DNode != null){
			ice2DNode.removeFromParent();
		}
		if(gridNode != null){
			gridNode.removeFromParent();
		}
		super.cutFromTree2D();
	}

	/**
	 * Integer division sets the center, so a width of 25 gives an x of 12, not 12.5.
	 */
	public void solve() {
		super.solve();
		setGeometricCenterPointLocal( new Point3f( width/2, height/2, 0) );

	}

	/**
	 * Adds the WarningReason0075 requirement after the base class has handled its warnings.
	 */
	@Override
	public 
	void handleWarnings(){
	    super.handleWarnings();
	    WarningReason0075.addRequiredWarning( this );
	}

	/**
	 * Overridden with an empty body, so no local space is computed for this entity.
	 */
	@Override
	public void calculateLocalSpace() {}
	
	
	
	
	/**
	 * CAD lines get scheduled action 1, the same value drawCad gives to leftover lines, while
	 * IceCad lines are destroyed at once; clearing both lists makes the next draw create new
	 * nodes.
	 */
	public void destroyGrid() {
		for(int i = 0; i < cadGridLineSegs.size(); i++){
			cadGridLineSegs.get(i).setScheduledAction(1);
		}
		cadGridLineSegs.clear();
		for(int i = 0; i < iceCadGridLineSegs.size(); i++){
			iceCadGridLineSegs.get(i).destroy();
		}
		iceCadGridLineSegs.clear();

	}	
	
	/**
	 * The grid lines are released before the base class tears down the rest of the CAD assets.
	 */
	public void destroyCad(){
		destroyGrid();
		super.destroyCad();
	}
	/**
	 * Same order as destroyCad: grid lines first, then the base class.
	 */
	public void finalDestroyCad(){
		destroyGrid();
		super.finalDestroyCad();
	}
	
	
	/**
	 * Returns null when the parent is not a FloorSnapSet; otherwise the bounding lines are clipped
	 * by the outline segments.
	 */
	protected ArrayList<GridLine> createGrid(){
		ArrayList<GridLine> segs = null;

		// Create the grid...
		ArrayList<FloorEdge> edges = null;
		EntityObject parent = getParentEntity();
		if(parent instanceof FloorSnapSet){
			edges = ((FloorSnapSet)parent).getEdges();
		}
		
		if(edges != null){
			segs = calculateFinalSegments(createBoundingGrid( edges ), sortEdgesWindingCCW(edges));
		}

		return segs;
	}
	
	/**
	 * Returns the parts of each bounding line that lie between alternate crossings of the floor
	 * outline; a bounding line with fewer than two crossings contributes nothing.
	 */
	private ArrayList<GridLine> calculateFinalSegments(ArrayList<GridLine> boundingSegs, ArrayList<GridLine> freeformSegs){

		// Find all the intersecting segment intersection points, put them in sorted order and add the pairs as new segments to the array to return...
		ArrayList<GridLine> finalSegments = new ArrayList<GridLine>();
		
		for(int i = 0; i < boundingSegs.size(); i++){
			GridLine boundingSeg = boundingSegs.get(i);
			// The TreeMap orders the crossings by distance from the bounding line's start point,
			// so iteration runs along the line in one direction.
			TreeMap<Float, IntersectInfo> sorter = new TreeMap<Float, IntersectInfo>();
			for(int k = 0; k < freeformSegs.size(); k++){
				GridLine edgeSeg = freeformSegs.get(k);				
				Point3f intersectPoint = MathUtilities.getIntersectionPoint(boundingSeg.getStartPoint(),boundingSeg.getEndPoint(),
						edgeSeg.getStartPoint(),edgeSeg.getEndPoint(), false);
				// Two crossings at exactly the same distance share a key, and the later put
				// replaces the earlier one.
				if(intersectPoint != null){
					// Store intersection points sorted...
					sorter.put(new Float(boundingSeg.getStartPoint().distance(intersectPoint)), new IntersectInfo(intersectPoint, edgeSeg));
				}
			}
			
			// Yank the elements out of the sorter in order, then create the run-ok segments...
			ArrayList<IntersectInfo> intersectInfoList = new ArrayList<IntersectInfo>();
			// keySet iteration gives ascending distance order.
			for(Iterator<Float> it = sorter.keySet().iterator(); it.hasNext(); ){
				Float key = it.next();
				intersectInfoList.add(sorter.get(key));
			}
			
			// Take the list of sorted intersections and generate the line segments...
			for(int k = 1; k < intersectInfoList.size(); k++){
				// Only odd k makes a segment, pairing crossings 0-1, 2-3 and so on; crossings at
				// distances 5, 20, 40, 60 give runs 5 to 20 and 40 to 60, and with three crossings
				// the third is dropped.
				Point3f pointA = intersectInfoList.get(k).getIntersect();
				Point3f pointB = intersectInfoList.get(k-1).getIntersect();
				if(k%2 != 0){
					Point3f startPoint = new Point3f(pointB);
					Point3f stopPoint = new Point3f(pointA);
					finalSegments.add(new GridLine(startPoint,stopPoint));
				}
			}
			
		}

		return finalSegments;
		
	}
	

	/**
	 * Builds a plane through the first three points and returns the test point's distance to it.
	 */
	private float getDistanceFromPlane(Point3f pointA, Point3f pointB, Point3f intersectPoint, Point3f pointTest){		
		return(Utility3D.createPlane(pointA, pointB, intersectPoint).distanceTo(pointTest.x, pointTest.y,  pointTest.z));	
	}

	/**
	 * Sweeps rows up and down and columns right and left from the square, each step one height or
	 * width, until a line no longer crosses any edge. Rows with offsets 0, 24 and 48 crossing but
	 * 72 missing, at height 24, give 24, 48, 72 from the upward sweep and 0 from the downward one.
	 */
	private ArrayList<GridLine> createBoundingGrid( ArrayList<FloorEdge> edges){
		ArrayList<GridLine> retVal = new ArrayList<GridLine>();
		
		Matrix4f iSquareMatrix = getEntWorldSpaceMatrix();
		// Offset 0 is tested here, but the upward loop does not add it; the downward sweep adds
		// the offset-0 row.
		Point3f pointA = new Point3f(0, 0, 0 );
		Point3f pointB = new Point3f(width, 0, 0 );
		iSquareMatrix.transform(pointA);
		iSquareMatrix.transform(pointB);
		GridLine aSeg = new GridLine(pointA,pointB);
		float currentOffset = 0;

		// ...go up...
		while(gridLineIntersectsAnyEdge( aSeg, edges)){
			// The new row is added before it is tested, so the last row added going up is the
			// first that misses every edge and keeps its square length.
			currentOffset = currentOffset + height;
			pointA = new Point3f(0, currentOffset, 0 );
			pointB = new Point3f(width, currentOffset, 0 );
			iSquareMatrix.transform(pointA);
			iSquareMatrix.transform(pointB);
			aSeg = new GridLine(pointA,pointB);
			retVal.add(aSeg);
		}
		
		// ...go down...
		pointA = new Point3f(0, 0, 0 );
		// Restarts at offset 0 so the downward sweep covers the rows below the square.
		pointB = new Point3f(width, 0, 0 );
		iSquareMatrix.transform(pointA);
		iSquareMatrix.transform(pointB);
		aSeg = new GridLine(pointA,pointB);
		currentOffset = 0;
		// Here a row is added only after it passes the test, so each row added is already
		// stretched by gridLineIntersectsAnyEdge.
		while(gridLineIntersectsAnyEdge( aSeg, edges)){
			retVal.add(aSeg);
			currentOffset = currentOffset - height;
			pointA = new Point3f(0, currentOffset, 0 );
			pointB = new Point3f(width, currentOffset, 0 );
			iSquareMatrix.transform(pointA);
			iSquareMatrix.transform(pointB);
			aSeg = new GridLine(pointA,pointB);
		}
  
		// ...go right...
		pointA = new Point3f(0, 0, 0 );
		// Columns run from y 0 to height in local space and step by width along x.
		pointB = new Point3f(0, height, 0 );
		iSquareMatrix.transform(pointA);
		iSquareMatrix.transform(pointB);
		aSeg = new GridLine(pointA,pointB);
		currentOffset = 0;
		// Like the upward sweep, the last column added going right is the first one that misses
		// every edge.
		while(gridLineIntersectsAnyEdge( aSeg, edges)){
			currentOffset = currentOffset + width;
			pointA = new Point3f(currentOffset, 0, 0 );
			pointB = new Point3f(currentOffset, height, 0 );
			iSquareMatrix.transform(pointA);
			iSquareMatrix.transform(pointB);
			aSeg = new GridLine(pointA,pointB);
			retVal.add(aSeg);
		}
		
		// ...go left...
		pointA = new Point3f(0, 0, 0 );
		pointB = new Point3f(0, height, 0 );
		iSquareMatrix.transform(pointA);
		iSquareMatrix.transform(pointB);
		aSeg = new GridLine(pointA,pointB);
		currentOffset = 0;
		// Like the downward sweep, columns going left are added only after they have passed the
		// test, starting with offset 0.
		while(gridLineIntersectsAnyEdge( aSeg, edges)){
			retVal.add(aSeg);
			currentOffset = currentOffset - width;
			pointA = new Point3f(currentOffset, 0, 0 );
			pointB = new Point3f(currentOffset, height, 0 );
			iSquareMatrix.transform(pointA);
			iSquareMatrix.transform(pointB);
			aSeg = new GridLine(pointA,pointB);
		}
		return retVal;
	}
	

	private boolean gridLineIntersectsAnyEdge(GridLine aSeg, ArrayList<FloorEdge> edges){

		float length = aSeg.getLength();
		Vector3f directionVect = new Vector3f((aSeg.getEndPoint().x - aSeg.getStartPoint().x ) / length,
											   (aSeg.getEndPoint().y - aSeg.getStartPoint().y ) / length,
											   (aSeg.getEndPoint().z - aSeg.getStartPoint().z ) / length);
		Point3f bigStartPoint = new Point3f(directionVect.x * 10000f,
											directionVect.y * 10000f,
											directionVect.z * 10000f);
		Point3f bigEndPoint = new Point3f(directionVect.x * -10000f,
				  							directionVect.y * -10000f,
				  							directionVect.z * -10000f);

		bigStartPoint.add(aSeg.getStartPoint());
		bigEndPoint.add(aSeg.getEndPoint());
		
		for(FloorEdge edge : edges){
			Point3f intersectionPoint = MathUtilities.getIntersectionPoint(bigStartPoint,
																		   bigEndPoint,
																		   edge.getStartPoint3f(), edge.getEndPoint3f(), false);
			if(intersectionPoint != null){
				aSeg.setStartPoint(bigStartPoint);
				aSeg.setEndPoint(bigEndPoint);
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Links the floor snap set's sorted points into n-1 segments for n points, with no closing
	 * segment added. It then sums each turn between consecutive segments and flips every segment
	 * when right turns outweigh left turns. Returns null when there are no sorted points.
	 */
	protected ArrayList<GridLine> sortEdgesWindingCCW(ArrayList<FloorEdge> edges) {
		Point2D[] floorPointArray = getFloorSnapSet().getSortedPointsForShape();
		ArrayList<GridLine> retSegList = null;
		if(floorPointArray != null){
			retSegList = new ArrayList<GridLine>();
			for(int i = 1; i < floorPointArray.length; i++){
				Point3f startpoint = new Point3f(((float)floorPointArray[i-1].getX()),((float)floorPointArray[i-1].getY()), 0f);
				Point3f endpoint = new Point3f(((float)floorPointArray[i].getX()),((float)floorPointArray[i].getY()), 0f);
				retSegList.add(new GridLine(startpoint,endpoint));
			}
			float leftTurns = 0;
			float rightTurns = 0;
			for(int i = 1; i < retSegList.size(); i++){				
				float a = retSegList.get(i-1).getZAngle();
				float b = retSegList.get(i).getZAngle();				
				float minDiff = 0;
				
				// Of the three candidate differences the one with the smallest magnitude is the
				// turn; a=350, b=10 gives -340, 20 and -700, so the turn is 20, a left turn.
				float normalA1 = (b - a);
				float normalA2 = (b + 360) - a;
				float normalA3 = b - ( a + 360 );
			
				float normalA1Abs = Math.abs(b - a);
				float normalA2Abs = Math.abs(normalA2);
				float normalA3Abs = Math.abs(normalA3);

				
				if(normalA1Abs < normalA2Abs){
					if(normalA1Abs < normalA3Abs){
						minDiff = normalA1;
					}else{
						minDiff = normalA3;						
					}
				}else if(normalA2Abs < normalA3Abs){
					minDiff = normalA2;
				}
				
				if(minDiff < 0){
					rightTurns -= minDiff;
				}else{
					leftTurns += minDiff;
				}
			}
			// flip() is called on every segment, and on none when left and right turns are equal.
			if(leftTurns < rightTurns){
				for(GridLine gridLine : retSegList){
					gridLine.flip();
				}
			}
		}
		return retSegList;
	}
	
	
	/**
	 * Runs only when dirty for this counter. It places or moves the block reference at the
	 * square's world-space center on the first layer, then syncs grid lines on the second layer.
	 * Lines are taken from the end of the old list and reused; with 5 old lines and 3 segments, 3
	 * are reused and 2 are scheduled with action 1.
	 */
	public void drawCad(ICadTreeNode rootCadTree, int cadUpdateCounter) {
		
		if(isDirty(cadUpdateCounter)){

			setNotDirty(cadUpdateCounter);
						
			Point3f myPosition = new Point3f(width/2, height/2, 0 );
			Matrix4f worldMatrix = getEntWorldSpaceMatrix();
			worldMatrix.transform( myPosition );
			
			// 1. CREATE / EVALUATE BLOCKREF
			if(blockRefNode == null){

				// A new block reference gets action 0; an existing one is updated in place and
				// given action 2.
				ICadLayerTreeNode blockLayer = rootCadTree.getRootNode().getLayers().get(0);

				blockRefNode = new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile() , myPosition, getRotationWorldSpace(), (float)(width - 4), (float)(height -4), 1.0f);
				blockRefNode.setScheduledAction(0);
				blockLayer.addChild(blockRefNode);
			}else{
				blockRefNode.setInsertionPoint(myPosition);
				blockRefNode.setRotation(getRotationWorldSpace());
				blockRefNode.setXScale((float)(width - 4));
				blockRefNode.setYScale((float)(height - 4));
				blockRefNode.setZScale(0);
				blockRefNode.setScheduledAction(2);
			}
			
			// An invalid position or a missing grid releases every grid line through destroyGrid.
			if(isValidPosition()){
				// 2. CREATE / EVALUATE GRID SEGMENTS
				ICadLayerTreeNode layer = rootCadTree.getRootNode().getLayers().get(1);
				ArrayList<GridLine> segs = createGrid();
				ArrayList<ICadLineNode> newSegList = new ArrayList<ICadLineNode>(); 
				if(segs != null){
					for(int i = 0; i < segs.size(); i++){
						GridLine seg = segs.get(i);
						ICadLineNode line = null;
						if(cadGridLineSegs.size() > 0){
							// Removing from the end of the list leaves only the unused nodes
							// behind for the loop below.
							line = cadGridLineSegs.remove(cadGridLineSegs.size() - 1);
							line.setStartPoint(seg.getStartPoint());
							line.setEndPoint(seg.getEndPoint());
							line.setScheduledAction(2);
						}else{
							line = new ICadLineNode(this, seg.getStartPoint(), seg.getEndPoint());
							line .setScheduledAction(0);
						}
						newSegList.add(line);
					}	
					// ... any that have not been cannibalized are no longer needed.  kill them ALL...
					for(int k = 0; k < cadGridLineSegs .size(); k++){
						cadGridLineSegs .get(k).setScheduledAction(1);
					}
					// The new list becomes the recycling pool for the next call.
					cadGridLineSegs = newSegList;
					
					// ... add the ones that are left...
					for(int i = 0; i < cadGridLineSegs.size(); i++){
						layer.addChild(cadGridLineSegs.get(i));
					}
		
				}else{
					destroyGrid();
				}
			}else{
				destroyGrid();
			}
		}
	}	
		
	
	/**
	 * Same flow as drawCad for the IceCad container: the block reference is refreshed, grid lines
	 * are reused from the end of the list, and leftover lines are destroyed at once.
	 */
	public void drawIceCadDotNet(int cadUpdateCounter, IceCadNodeContainer container, IceCadIceApp app) {
		
		if(isDirty(cadUpdateCounter)){

			setNotDirty(cadUpdateCounter);
						
			// 1. CREATE / EVALUATE BLOCKREF

			updateIceCadBlockRefNode(container, app);
			
			if(isValidPosition()){
				// 2. CREATE / EVALUATE GRID SEGMENTS
				ArrayList<GridLine> segs = createGrid();
				ArrayList<IceCadLineNode> newSegList = new ArrayList<IceCadLineNode>(); 
				if(segs != null){
					for(int i = 0; i < segs.size(); i++){
						GridLine seg = segs.get(i);
						IceCadLineNode line = null;
						if(iceCadGridLineSegs.size() > 0){
							line = iceCadGridLineSegs.remove(iceCadGridLineSegs.size() - 1);
							line.setStartPoint(seg.getStartPoint());
							line.setEndPoint(seg.getEndPoint());
						}else{
							// New lines go on LAYER_1 of the container given to this call.
							line = new IceCadLineNode(container, CadLayer.LAYER_1.getLayer(), seg.getStartPoint(), seg.getEndPoint());
						}
						newSegList.add(line);
					}	
					// ... any that have not been cannibalized are no longer needed.  kill them ALL...
					for(int k = 0; k < iceCadGridLineSegs.size(); k++){
						iceCadGridLineSegs.get(k).destroy();
					}
					iceCadGridLineSegs = newSegList;
		
				}else{
					destroyGrid();
				}
			}else{
				destroyGrid();
			}
		}
	}	
	

	/**
	 * Center of the square in world space, the same point drawCad uses as the block insertion
	 * point.
	 */
	@Override
	public Point3f getIceCadPosition() {
		Point3f myPosition = new Point3f(width/2, height/2, 0 );
		Matrix4f worldMatrix = getEntWorldSpaceMatrix();
		worldMatrix.transform( myPosition );
		return myPosition;
	}
	
	@Override
	protected float getIceCadRotation(){
		return getRotationWorldSpace();
	}
	
	/**
	 * Shrinks the block by 4 on each axis, giving 20 by 20 for the default 24 square.
	 */
	@Override
	protected Point3f getIceCadScale(){
		Point3f retval = new Point3f((float)(width - 4), (float)(height -4), 1.0f);
		return retval;
	}
	

	
	/**
	 * Runs only when dirty. It clears the old 3D assets, then builds grid lines, floor and fence
	 * under a transform made from the view matrix alone, since the grid points are already in
	 * world space. A Switch holds an empty group and the content, with child 1 shown.
	 */
	public void draw3D(Group parentTG, int parent3DUpdateCounter) {


		if (isDirty(parent3DUpdateCounter)) {
			setNotDirty(parent3DUpdateCounter);
			

			destroy3D();  // clean-slate before we start...
			
			if (isValidPosition()) {
				// If we are being called, we are dirty, we need to clean up...
				// start with a group, but keep a local transform so it can use relative units...
				entityMainTG = new TransformGroup();
				entityMainT = new Transform3D();
				
				Matrix4f panRotScaleTransMatrix = Xith3DViewTransform.getViewMatrix();
				Matrix4f rotationMatrix = new Matrix4f();
				rotationMatrix.setIdentity();

				rotationMatrix.mul(panRotScaleTransMatrix);
				
				entityDebugT = new Transform3D();
				// The debug transform, unlike the main one, also applies the entity's world
				// matrix.
				Matrix4f debugTransformationMatrix = (Matrix4f) rotationMatrix.clone();
				debugTransformationMatrix.mul(getEntWorldSpaceMatrix());
				entityDebugT.set(debugTransformationMatrix);
				
				
				entityMainT.set(rotationMatrix);
				entityMainTG.setTransform(entityMainT);

				iceBranch = new IceBranchGroup(this);
				
				Shape3D edgeGridShape = new Shape3D();
			

				ArrayList<GridLine> segs = createGrid();
				
				Shape3D floor = getTopShape3D();
				Shape3D fence = getFence3D();
				
				// Two vertices per segment, in the start and end order LineArray expects.
				Point3f[] vecArray =  new Point3f[segs.size()*2];
				int i = 0;
				for(int k = 0; k < segs.size(); k++){

					vecArray[i] = segs.get(k).getStartPoint();
					vecArray[i].z = getFloorHeight() + 0.1f;
					i++;
					vecArray[i] = segs.get(k).getEndPoint();
					vecArray[i].z = getFloorHeight() + 0.1f;
					i++;					

				}
				
				LineArray drawingGrid = new LineArray(vecArray.length);
		        drawingGrid.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(vecArray));
				
		        Colorf baseColor = new Colorf(0, .5f, 0);
				ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes( baseColor, ColoringAttributes.NICEST);
				LineAttributes lineAtts = new LineAttributes(1, LineAttributes.PATTERN_SOLID, false);

				Appearance app = new Appearance();
				app.setPolygonAttributes( Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0f) );
				app.setColoringAttributes(ca);
				app.setLineAttributes(lineAtts);
		        
				edgeGridShape.setGeometry(drawingGrid);
				edgeGridShape.setAppearance(app);
				
				entityMainTG.addChild(edgeGridShape);
				entityMainTG.addChild(floor);
				entityMainTG.addChild(fence);

				// Make "don't show" and "show" children
				// and show the correct one...
				layer3DSwitch = new Switch();

				Group dummy = new Group();
				layer3DSwitch.addChild(dummy);
				layer3DSwitch.addChild(entityMainTG);
				layer3DSwitch.setWhichChild(1);
				iceBranch.addChild(layer3DSwitch);

				parentTG.addChild(iceBranch);
				
				syncSelections();
				
			}
		}
		
	}
	
	/**
	 * Takes each sorted outline segment's start point at zero height, triangulates them, and lifts
	 * the result to getFloorHeight. Vertices with the same coordinates share one random grey in
	 * the 0.75 to 0.95 range, since they are keyed by their toString.
	 */
	public Shape3D getTopShape3D(){
		
		// 1. Sort edges
		ArrayList<GridLine> sortedEdges = sortEdgesWindingCCW(getFloorSnapSet().getEdges());
		
		// 2. Create vector array at zero height
		ArrayList<Point3f> vecArray = new ArrayList<Point3f>();
		for(int i = 0; i < sortedEdges.size(); i++){
			GridLine edge = sortedEdges.get(i);
			Point3f point = edge.getStartPoint();
			vecArray.add(new Point3f(point.x, point.y, 0));
		}
		// 3. Send vector array to triangulator...
		ArrayList<Point3f> triangleVectors = Utility3D.getTriangulation(vecArray);
		
		Shape3D floor = new Shape3D();
		TriangleArray triArray = new TriangleArray(triangleVectors.size());
		Point3f[] pointArray = new Point3f[triangleVectors.size()];
		Colorf[] colorArray = new Colorf[triangleVectors.size()];	
		HashMap<String, Colorf> colorMap = new HashMap<String, Colorf>();
		for(int i = 0; i < triangleVectors.size(); i++){
			Point3f point = new Point3f(triangleVectors.get(i));
			point.z = getFloorHeight();
			pointArray[i] = point;
			Colorf color = colorMap.get(point.toString());
			if(color == null){
				float colorValue = .75f + (float) Math.random() * .2f;
				color = new Colorf(colorValue, colorValue, colorValue );
				colorMap.put(point.toString(),color );
			}
			colorArray[i] = color;
		}

		triArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pointArray));
		triArray.setColors(0, colorArray);
		
		Appearance floorShapeApp = new Appearance();
		floorShapeApp.setPolygonAttributes( Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL , PolygonAttributes.CULL_NONE , 0f) );
		floor.setAppearance(floorShapeApp);
		floor.setGeometry(triArray);
		
		return floor;
	}
	
	/**
	 * Emits six vertices, two triangles, per outline segment. pointA and pointB keep the outline's
	 * z, which sortEdgesWindingCCW sets to 0, while A1 and B1 take getFloorHeight. Colours come
	 * from getColorForVertex in the 0.5 to 0.7 range.
	 */
	public Shape3D getFence3D(){
		Shape3D fence = new Shape3D();
		
		// 1. Sort edges
		ArrayList<GridLine> sortedEdges = sortEdgesWindingCCW(getFloorSnapSet().getEdges());
						
		Point3f[] vectArray = new Point3f[sortedEdges.size()*6];
		Colorf[] colorvectArray = new Colorf[sortedEdges.size()*6];		
		int arrayIndex = 0;
		HashMap<String, Colorf> colorMap = new HashMap<String, Colorf>();
		
		for(int i = 0; i < sortedEdges.size(); i++){
			
			GridLine edge = sortedEdges.get(i);
			Point3f pointA = new Point3f(edge.getStartPoint());
			Point3f pointB = new Point3f(edge.getEndPoint());
			Point3f pointA1 = new Point3f(edge.getStartPoint());
			Point3f pointB1 = new Point3f(edge.getEndPoint());
			Point3f pointA0 = new Point3f(edge.getStartPoint());

			pointA1.z = getFloorHeight();
			pointB1.z = getFloorHeight();
			pointA0.z = 0f;
			
			// two triangles per edge: top-start, top-end, floor-end and floor-end, floor-start, start at zero height
			vectArray[arrayIndex] = new Point3f(pointA);
			colorvectArray[arrayIndex] = getColorForVertex(pointA, colorMap);
			arrayIndex++;			
			vectArray[arrayIndex] = new Point3f(pointB);
			colorvectArray[arrayIndex] = getColorForVertex(pointB, colorMap);
			arrayIndex++;
			vectArray[arrayIndex] = new Point3f(pointB1);
			colorvectArray[arrayIndex] = getColorForVertex(pointB1, colorMap);
			arrayIndex++;			
			vectArray[arrayIndex] = new Point3f(pointB1);
			colorvectArray[arrayIndex] = getColorForVertex(pointB1, colorMap);
			arrayIndex++;
			vectArray[arrayIndex] = new Point3f(pointA1);
			colorvectArray[arrayIndex] = getColorForVertex(pointA1, colorMap);
			arrayIndex++;
			vectArray[arrayIndex] = new Point3f(pointA0);
			colorvectArray[arrayIndex] = getColorForVertex(pointA0, colorMap);
			arrayIndex++;
			
		}
		
		TriangleArray fenceGeo = new TriangleArray(vectArray.length);
		fenceGeo.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(vectArray));
		fenceGeo.setColors(0, colorvectArray);

		
		Appearance fenceAppearance = new Appearance();
		fenceAppearance.setPolygonAttributes( Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL , PolygonAttributes.CULL_NONE , 0f) );
		
		fence.setAppearance(fenceAppearance);
		fence.setGeometry(fenceGeo);
		
		return fence;
	}
	
	
	/**
	 * Keys by the point's toString, so points with equal coordinates get the same grey within one
	 * map; a new key gets a random value from 0.5 up to 0.7.
	 */
	public Colorf getColorForVertex(Point3f point, HashMap<String, Colorf> colormap){
		
		Colorf color = colormap.get(point.toString());
		if(color == null){
			float colorValue = .5f + (float) Math.random() * .2f;
			color = new Colorf(colorValue, colorValue, colorValue );
			colormap.put(point.toString(),color );
		}
		return color;
	}
	
	/**
	 * The floor and the fence top sit at 0, and the 3D grid lines at 0.1.
	 */
	public float getFloorHeight(){ 
		return 0f;
	}

	/**
	 * Only delegates to the base class.
	 */
	public void destroy3D(){
		super.destroy3D();
	}
}
