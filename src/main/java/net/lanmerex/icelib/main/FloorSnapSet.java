/*
 * Models a floor as a closed polygon traced by its FloorEdge children and derives material counts
 * from it. solve drives the work: compileListOfEdges gathers rounded edge segments, checkPoints
 * and isValidLineCombination reject loose ends and crossings, and sortPolygonPoints chains the
 * edges into a closed point loop. That loop feeds getPolygonArea, getPolygonPerimeter, the integer
 * Polygon and the bounds. The stored area and perimeter then drive setChildrenCounts, which writes
 * counts and lengths into counter children found by type name. When the edges do not form a valid
 * loop, solve marks the floor invalid and strips every child that is not a FloorEdge.
 */
package net.lanmerex.icelib.main;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.ItemCounter;
import net.dalmedex.icecore.basemodule.baseclasses.floor.AutoFloorToggler;
import net.dalmedex.icecore.basemodule.interfaces.LengthCounter;

import org.apache.log4j.Logger;

public class FloorSnapSet extends SnapSetEntity implements AutoFloorToggler{
	
	private static Logger logger = Logger.getLogger(FloorSnapSet.class);
	
	/**
	 * Filled by solve from the sorted point loop, together with perimeter below; read by
	 * setChildrenCounts and getQuoteDescription.
	 */
	protected float area = 0.0f;
	protected float perimeter = 0.0f;
	/**
	 * Integer-vertex copy of the sorted loop, built in solve and set to null when the edges do not
	 * form a valid shape.
	 */
	protected Polygon shape = null;
	/**
	 * Set by solve on each run; isItemQuoteStopper reports it.
	 */
	protected boolean valid;

	
	/**
	 * Centre of the bounding box, refreshed by solve; getShapeCenter hands out a 3D copy at z 0.
	 */
	protected Point2D.Float shapeCenter = new Point2D.Float();

	public boolean isNew = false;
	Point2D p = null;
	
	/**
	 * Guards validateChildTypes so the floor start location is placed only on the first call after
	 * construction, unless something resets this public flag.
	 */
	public boolean isNewFloor = false;
	
	/**
	 * Shared by all instances: each constructor call sets it to true and nothing in this class
	 * sets it back, so floorExists reports whether any floor has been built.
	 */
	private static boolean FLOOR_EXISTS = false;
	
	/**
	 * Returned live by getAffectedEntities so callers can fill it; modifyAllAffectedEntities marks
	 * each entry modified.
	 */
	private List<TransformableEntity> affectedEntities = new ArrayList<TransformableEntity>();
	
	public FloorSnapSet(String id, TypeObject type) {
		// Delegates with the type's default option.
		this(id, type, type.getDefaultOption());
	}
	
	public FloorSnapSet(String id, TypeObject type, OptionObject option){
		super(id, type, option);
		FLOOR_EXISTS = true;
	}
	
	/**
	 * Returns the first FloorEdge in child order, or null when the floor has no edges;
	 * getStampableILine clones it.
	 */
	public FloorEdge getFirstFloorEdge(){
		for(int i = 0; i < getChildCount(); i++){
			if(getChildEntityAt(i) instanceof FloorEdge)
				return (FloorEdge)getChildEntityAt(i);
		}
		return null;
	}
		
	public Object clone() {
		// The copy keeps the same id, type and option; buildClone lets the superclass copy the
		// rest into it.
		return buildClone(new FloorSnapSet(getId(), this.currentType, this.currentOption));
	}

	public FloorSnapSet buildClone(FloorSnapSet newSnapSet) {
		super.buildClone(newSnapSet);
		return newSnapSet;
	}
	
	public void validateChildTypes() {
		super.validateChildTypes();
			
		// Only the first call places the floor start location, at the bounding-box centre; later
		// solves leave the start location where it is.
		if(!isNewFloor){
			setFloorStartPosition(getCentreOfPolygon(0, 0));
			isNewFloor = true;
		}
	}
	
	/**
	 * returns the boundaries of this floor
	 */
	public Rectangle getBoundingRect() {
		// Casting truncates toward zero, so a real x of 2.7 becomes 2 and a width of 5.9 becomes
		// 5.
		Rectangle2D rect = getRealBounds(0.0f);
		return new Rectangle((int)rect.getX(), (int)rect.getY(), (int)rect.getWidth(), (int)rect.getHeight());
	}
	
	
	
	/**
	 * Collects one segment per FloorEdge child in child order, not connected order, with endpoints
	 * rounded to four decimals so near-equal corners compare within the tolerances used later.
	 */
	public Vector<Line2D> compileListOfEdges(){
		Vector<Line2D> returnVector = new Vector<Line2D>();  //list of edges...used to find an order for the points
		Point2D.Float startPoint, endPoint;
		float x1, y1, x2, y2;
		
		for(int a = 0; a < getChildCount(); a++){
			EntityObject entity = getChildEntityAt(a);
	
			if(entity instanceof FloorEdge){
				x1 = MathUtilities.round(((FloorEdge)entity).getStartPoint().getX(),4);
				y1 = MathUtilities.round(((FloorEdge)entity).getStartPoint().getY(),4);
				x2 = MathUtilities.round(((FloorEdge)entity).getEndPoint().getX(),4);
				y2 = MathUtilities.round(((FloorEdge)entity).getEndPoint().getY(),4);
				startPoint = new Point2D.Float(x1, y1);
				endPoint = new Point2D.Float(
						MathUtilities.round(((FloorEdge)entity).getEndPoint().getX(),4), 
						MathUtilities.round(((FloorEdge)entity).getEndPoint().getY(),4));
				
 				returnVector.addElement(new Line2D.Float(x1,y1,x2,y2));
			}
		}
		
		return returnVector;
	}
	
	/**
	 * Builds one two-slot entry per endpoint, point then count, so n edges give 2n entries;
	 * confirmPointsCount fills in the counts.
	 */
	public Vector<Vector> getPointList(Vector<Line2D> edgeList){
		Vector<Vector> returnVector = new Vector<Vector>();

		//pair every end point of every edge with an occurrence count of zero
		for(int a = 0; a < edgeList.size(); a++){
			Vector tempVector = new Vector();
			tempVector.addElement(edgeList.elementAt(a).getP1());
			tempVector.addElement(new Integer(0));
			returnVector.addElement(tempVector);				
			
			tempVector = new Vector();
			tempVector.addElement(edgeList.elementAt(a).getP2());
			tempVector.addElement(new Integer(0));
			returnVector.addElement(tempVector);				
		}
		
		return returnVector;
	}
	
	/**
	 * Counts, for each endpoint, how many endpoints lie within 0.001 of it, itself included, and
	 * accepts only when every count is exactly 2, so each corner is shared by two edge ends. A
	 * square gives eight entries each counted twice; a dangling edge leaves an end counted once,
	 * and three edges meeting at one corner give 3. An empty list is rejected.
	 */
	public boolean confirmPointsCount(Vector<Vector> pointList){
		boolean isValid = true;
		
		if(pointList.size() == 0){ isValid = false; }
		
		for(int a = 0; a < pointList.size(); a++){
			for(int b = 0; b < pointList.size(); b++){
				if(MathUtilities.isSamePoint((Point2D)pointList.elementAt(a).elementAt(0), (Point2D)pointList.elementAt(b).elementAt(0), 0.001f)){
					// The count slot is replaced rather than updated because Integer values cannot
					// change.
					Integer tempInt = ((Integer)pointList.elementAt(a).elementAt(1)).intValue();
					pointList.elementAt(a).remove(1);
					
					pointList.elementAt(a).addElement(new Integer(tempInt.intValue() + 1));
				}
			}
		}
		
		for(int a = 0; a < pointList.size(); a++){
			if( ((Integer)pointList.elementAt(a).elementAt(1)).intValue() != 2 ){
				isValid = false;
				break;
			}
 		}
		
		return isValid;
	}

	/**
	 * A fresh point list is built on each call, so counts from an earlier check never carry over.
	 */
	public boolean checkPoints(Vector<Line2D> edgeList){
		return confirmPointsCount(getPointList(edgeList));
	}
	
	/**
	 * The margin is not used; the no-argument updateBounds inherited from the superclass refreshes
	 * realBounds before it is returned.
	 */
	public Rectangle2D getRealBounds(float margin) {
		updateBounds();
		return realBounds;
	}
	
	/**
	 * Overload used at the end of solve to set realBounds from the sorted loop by scanning the
	 * extremes of x and y.
	 */
	public void updateBounds(Point2D[] points) {
        float minX = 0f, minY = 0f, maxX = 0f, maxY = 0f, startX = 0f, startY = 0f;
        
        for (int a = 0; a < points.length; a++) {
        	if(points[a].getX() < minX) minX = (float)points[a].getX();
        	if(points[a].getX() > maxX) maxX = (float)points[a].getX();
        	if(points[a].getY() < minY) minY = (float)points[a].getY();
        	if(points[a].getY() > maxY) maxY = (float)points[a].getY();
        	
        }

        realBounds = new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY);
	}
	
	/**
	 * Returns a closed point loop, or null when the edges fail any check: a corner not shared by
	 * exactly two edge ends, a crossing pair, or fewer than three edges. All checks feed the one
	 * flag, so their order only affects how early the loop below stops.
	 */
	public Point2D[] getSortedPointsForShape(){
		Line2D[] lines = null;
		Point2D[] points = null;
		Vector<Line2D> edges = null;
		
		boolean isValidShape = true;
		int FLOOR_PRECISION = 1;

		// step 1: compile a list of all of the self-contained edges
		edges = compileListOfEdges();
		
		// step 2: ensure that every end point is shared by exactly two edges.
		isValidShape = checkPoints(edges);
	
	
		//step 3: Make sure that no two lines intersect
		for(int a = 0; a < edges.size(); a++){
			for(int b = 0; b < edges.size(); b++){
				if(b != a){
					// Each pair is checked twice, once in each order; the && keeps the flag false
					// once any pair fails.
					isValidShape = isValidShape && isValidLineCombination(edges.elementAt(a), edges.elementAt(b));
				
				}
				
				if(isValidShape == false){
					break;
				}
			}
			if(isValidShape == false){
				break;
			}
		}
		

		
		if(edges.size()< 3){//Need at least three edges to be polygonal.
			isValidShape = false;
		}
		
		//***************************************************************
		//ok - we have a valid entity, now we must properly compile a list of points
		//***************************************************************
		if(isValidShape == true){

			// sortPolygonPoints consumes the vector by nulling edges, which leaves nothing else
			// affected because it was built just for this call.
			points = sortPolygonPoints(edges);
			
		} else {
			lines = null;
			points = null;
		}
		
		return points;
	}

	/**
	 * Truncates each y toward zero for the integer Polygon built in solve; getXPoints does the
	 * same for x, so fractions are lost.
	 */
	private int[] getYPoints(Point2D[] sortedPoints) {
		int[] yPoints = new int[sortedPoints.length];
		for(int i = 0; i < sortedPoints.length; i++){
			yPoints[i] = (int)sortedPoints[i].getY();
		}
		
		return yPoints;
	}
	
	private int[] getXPoints(Point2D[] sortedPoints) {
		int[] xPoints = new int[sortedPoints.length];
		for(int i = 0; i < sortedPoints.length; i++){
			xPoints[i] = (int)sortedPoints[i].getX();
		}
		
		return xPoints;
	}
	
	public void setValid(boolean val){
		this.valid = val;
	}
	
	public boolean isValid() {
		return valid;
	}

	/**
	 * Sums the distance from each point to the next, so a closed loop whose last point repeats the
	 * first includes the closing side; the unit square loop gives 4. A null last slot is first
	 * filled with the first point. Any exception is logged and the sum so far is returned.
	 */
	public float getPolygonPerimeter(Point2D[] points) {
		double totalPerimeter = 0.0f;

		try {
			if (points[points.length - 1] == null) {
				points[points.length - 1] = points[0];
			}
			for (int i = 0; i < points.length - 1; i++) {
				totalPerimeter += points[i].distance(points[i + 1]);
			}
		} catch (Exception x) {
			System.out.println("Automatically Generated Exception Log(FloorSnapSet.java,328)[" + x.getClass() + "]: "
					+ x.getMessage());
			logger.error(" Polygon points size: " + points.length);
			x.printStackTrace();
		}
		return (float) totalPerimeter;
	}
	
	/*
	 * get the surface area of the entity.
	 */
	public float getPolygonArea(Point2D[] points) {
		// Shoelace formula over consecutive pairs, relying on the loop being closed. For the unit
		// square loop (1,1),(1,0),(0,0),(0,1),(1,1) the cross terms are -1, 0, 0, -1, so the sum
		// is -2 and the area is 2 * 0.5 = 1; the absolute value makes the result independent of
		// traversal direction.
		double areaSum = 0.0f;
		int lastPoint = 0;
		
		for(int i = 0; i < points.length - 1; i++){
			try {
				areaSum += (points[i].getX() * points[i+1].getY()) - (points[i].getY() * points[i+1].getX());
			}catch(Exception e) {
				System.out.println("Automatically Generated Exception Log(FloorSnapSet.java,361)[" + e.getClass()
						+ "]: " + e.getMessage());
				logger.error("Problematic point: "+i);
				e.printStackTrace();
			}
		}
		return (float) Math.abs((areaSum*0.5));
	}
	
	/**
	 * Marks only the FloorEdge children selected; other children are left as they are.
	 */
	public void setChildrenSelected(){
		for(int a = 0; a < this.getChildCount(); a++){
			EntityObject entity = getChildEntityAt(a);
		
			if(entity instanceof FloorEdge){
				((FloorEdge)entity).setSelected(true);
			}
		}
	}

	
	
	/**
	 * Rejects a pair when their intersection lies within 0.02 of both segments, unless it is an
	 * endpoint of both. Two edges meeting at a shared corner pass, while a crossing or an edge
	 * ending on the middle of another fails. When calculateIntersect returns null the pair passes.
	 */
	public boolean isValidLineCombination(Line2D A, Line2D B){

		boolean isValidCombination = true;
		Point2D point = calculateIntersect(A, B);

		if(point != null){ //lines have intersection point.
			if((A.ptSegDist(point) < 0.02f) && (B.ptSegDist(point) < 0.02f)
					&& !(isSegmentEnd(A, point) && isSegmentEnd(B, point))){ //intersection point is on both line segments
				isValidCombination = false;
			}
		}
		
		return isValidCombination;
	}
	
	private boolean isSegmentEnd(Line2D line, Point2D point){
		return MathUtilities.isSamePoint(line.getP1(), point, 0.02f) || MathUtilities.isSamePoint(line.getP2(), point, 0.02f);
	}
	

	
	
	/**
	 * Lifts both segments to z 0 for MathUtilities and rounds the result to three decimals; null
	 * when MathUtilities reports no intersection.
	 */
	public Point2D calculateIntersect(Line2D lineA, Line2D lineB){
		Point2D point = null;
	
		Point3f intersectionPoint = 
 			MathUtilities.getIntersectionPoint(
 				new Point3f((float)lineA.getP1().getX(), (float)lineA.getP1().getY(), 0), 
 				new Point3f((float)lineA.getP2().getX(), (float)lineA.getP2().getY(), 0), 
 				new Point3f((float)lineB.getP1().getX(), (float)lineB.getP1().getY(), 0), 
 				new Point3f((float)lineB.getP2().getX(), (float)lineB.getP2().getY(), 0), 
 				false);

		if(intersectionPoint != null){
			point = new Point2D.Float(MathUtilities.round(intersectionPoint.x, 3), MathUtilities.round(intersectionPoint.y, 3));
		}

		return point;
	}
	
	/**
	 * Trace-level dumps of the edge and point lists; null slots are logged as NOT SET.
	 */
	public void printEdges(Line2D[] edges){

		for(int i = 0; i < edges.length; i++){
			if(edges[i] != null){
				logger.trace("Line "+(i+1)+" - "+edges[i].hashCode()+".  Start ("+edges[i].getX1()+", "+edges[i].getY1()+") End ("+edges[i].getX2()+", "+edges[i].getY2()+")");
			} else {
				logger.trace("Line "+(i+1)+" - NOT SET");
			}
		}
	}
	
	public void printPoints(Point2D[] points){
		logger.trace("FloorSnapSet "+this.hashCode()+" Number of edges is "+points.length);
		for(int i = 0; i < points.length; i++){
			if(points[i] != null){
				logger.trace("Point"+(i+1)+" - "+points[i].getX()+", "+points[i].getY()+") ");
			} else {
				logger.trace("Point "+(i+1)+" - NOT SET");
			}
		}
	}
	
	public void printPoints(Vector<Point2D> points){
		logger.trace("FloorSnapSet "+this.hashCode()+" Number of edges is "+points.size());
		for(int i = 0; i < points.size(); i++){
			if(points.elementAt(i) != null){
				logger.trace("Point"+(i+1)+" - "+points.elementAt(i).getX()+", "+points.elementAt(i).getY()+") ");
			} else {
				logger.trace("Point "+(i+1)+" - NOT SET");
			}
		}
	}
	
	public void printEdges(Vector<Line2D> edges){
		logger.trace("FloorSnapSet "+this.hashCode()+" Number of edges is "+edges.size());
		for(int i = 0; i < edges.size(); i++){
			logger.trace("Line "+(i+1)+" - "+edges.elementAt(i).hashCode()+".  Start ("+edges.elementAt(i).getX1()+", "+edges.elementAt(i).getY1()+") End ("+edges.elementAt(i).getX2()+", "+edges.elementAt(i).getY2()+")");
		}
	}

	/**
	 * Formatting helpers for a single point or line.
	 */
	private String printPoint(Point2D point){
		return "("+point.getX()+", "+point.getY()+")";
	}
	private String printLine(Line2D line){
		return " ["+line.hashCode()+ " P1 ("+line.getX1()+", "+line.getY1()+") P2 ("+line.getX2()+", "+line.getY2()+")]";
	}
	
	/**
	 * Chains the edges into a closed loop of n+1 points. Each pass finds the first unused edge
	 * touching the current point within 0.02, steps to its far end, records that end and nulls the
	 * edge so it is not reused. The seed in slot 0 is overwritten by the first step, and the last
	 * slot copies slot 0. The passed vector is left full of nulls.
	 */
	public Point2D[] sortPolygonPoints(Vector<Line2D> edges){
		
		int arrayPosition = 0;
		Point2D[] sortedPoints = new Point2D[edges.size() + 1];

		
		int pointPosition = -1;
		boolean foundStart = true;
		boolean foundFinish = false;
		
		//prime the pump...start with the first point 
		sortedPoints[0] = edges.elementAt(edges.size()-1).getP1();
		
		// For the square e0 (0,0)-(1,0), e1 (1,0)-(1,1), e2 (1,1)-(0,1), e3 (0,1)-(0,0) the seed
		// is (0,1); e2 matches by its end, giving (1,1), then e1 gives (1,0), e0 gives (0,0), e3
		// gives (0,1), and the result is (1,1),(1,0),(0,0),(0,1),(1,1).
		Point2D currentSearchPoint = sortedPoints[0];
		
		//put all of the points in the proper order.
		for(int i = 0; i < edges.size(); i++){
			pointPosition = -1;
			
			// The loop stops at the first match, so the flags left set describe the matched edge.
			for(int j = 0; (pointPosition == -1) && (j < edges.size()); j++){
				//check to see if the selected point is in this particular set
				
				//array is initialize to a set size.  Since we are removing
				//elements from the array after we find them, there will be nulls
				//where the elements where.
				if(edges.elementAt(j) != null){
					foundStart = MathUtilities.isSamePoint(new Point3f((float)currentSearchPoint.getX(), (float)currentSearchPoint.getY(), 0), 
							new Point3f((float)edges.elementAt(j).getP1().getX(), (float)edges.elementAt(j).getP1().getY(), 0), 
							0.02f);
					
					foundFinish = MathUtilities.isSamePoint(new Point3f((float)currentSearchPoint.getX(), (float)currentSearchPoint.getY(), 0), 
							new Point3f((float)edges.elementAt(j).getP2().getX(), (float)edges.elementAt(j).getP2().getY(), 0), 
							0.02f);
					
					if( foundStart || foundFinish ){
						pointPosition = j;
					}
				}
			}
			
	
				if(foundStart){
					currentSearchPoint = edges.elementAt(pointPosition).getP2();
				} else if (foundFinish){
					currentSearchPoint = edges.elementAt(pointPosition).getP1();
				}
				
				//only bother if you have found something!
				if(pointPosition != -1){
					sortedPoints[arrayPosition] = currentSearchPoint;
					// Nulling consumes the edge; the null check above skips it in later passes.
					edges.setElementAt(null, pointPosition);
				}
				
				arrayPosition++;

		}
		
		// Repeating the first point closes the loop, which the area, perimeter and centroid sums
		// depend on.
		sortedPoints[sortedPoints.length-1] = sortedPoints[0];

		return sortedPoints;
		
	}
	
	/**
	 * Like sortPolygonPoints but returns the edges themselves in chained order and matches
	 * endpoints by exact equality rather than a tolerance; it also empties the passed vector.
	 */
	public Line2D[] sortPolygonEdges(Vector<Line2D> edges){
		
		int arrayPosition = 0;
		Line2D[] sortedLines = new Line2D[edges.size()];
		
		sortedLines[0] = edges.elementAt(edges.size()-1);
		
		int pointPosition = -1;
		boolean foundStart = true;
		boolean foundFinish = false;
		
		Point2D currentSearchPoint = sortedLines[0].getP1();
		
		//put all of the lines in the proper order.
		for(int i = 0; i < edges.size(); i++){
			pointPosition = -1;
			
			for(int j = 0; (pointPosition == -1) && (j < edges.size()); j++){
				//check to see if the selected point is in this particular set
				
				//array is initialize to a set size.  Since we are removing
				//elements from the array after we find them, there will be nulls
				//where the elements where.
				if(edges.elementAt(j) != null){
					foundStart = currentSearchPoint.equals(edges.elementAt(j).getP1());
					foundFinish = currentSearchPoint.equals(edges.elementAt(j).getP2());
					
					if( foundStart || foundFinish ){
						pointPosition = j;
					}
				}
			}
			
	
				if(foundStart){
					currentSearchPoint = edges.elementAt(pointPosition).getP2();
				} else if (foundFinish){
					currentSearchPoint = edges.elementAt(pointPosition).getP1();
				}
				
				//only bother if you have found something!
				if(pointPosition != -1){
					sortedLines[arrayPosition] = edges.elementAt(pointPosition);
					edges.setElementAt(null, pointPosition);
				}
				
				arrayPosition++;

		}

		return sortedLines;
		
	}
	
	public void setArea(float area) {
		this.area = area;
	}

	public float getArea() {
		return area;
	}

	public void setPerimeter(float perimeter) {
		this.perimeter = perimeter;
	}

	public float getPerimeter() {
		return perimeter;
	}

	/**
	 * Reads the extra tile allowance from the DWL_ExtraFloorTileCount attribute, or 0 when the
	 * floor has none.
	 */
	public int getExtraTileCount(){
		IntegerAttribute extraTileAttrib = (IntegerAttribute)getAttributeObject("DWL_ExtraFloorTileCount");

		int retVal = 0;

		if(extraTileAttrib != null){
			retVal = extraTileAttrib.getCurrentValue();
		}

		return retVal;
	}

	/**
	 * Derives counts from the area and perimeter stored by solve, so it must run after they are
	 * set, and writes each into a child counter looked up by type name. Each lookup is cast and
	 * used with no null check, so those children must exist; solve calls validateChildTypes just
	 * before.
	 */
	public void setChildrenCounts() {
		  //tiles cover the area, plus half the perimeter for the edge tiles, plus any extra tiles

		  int tileCount = (int) (Math.ceil ( (getArea() / 576.0) + ((getPerimeter()/2) / 24.0) + getExtraTileCount()));		
	      // With area 14400 and perimeter 480: tiles = ceil(14400/576 + 240/24 + 0) = ceil(25 +
	      // 10) = 35, and webbing and screws match it. 576 is 24 squared, matching the 24 that
	      // divides the half perimeter.
	      int webbingCount = tileCount ;
	      int screwCount = tileCount;
	      
	      // for DWL_Floor, perimeter screw counter
	      int perimeterScrewCount = (int) (Math.ceil(getPerimeter() / 12));
	      
	      /* divide area by 12^2 to convert to feet^2
	       * divide by 1000 to change to thousands
	       */
	      int draftStopCount = (int)(Math.ceil(getArea() / 144.0f / 1000.0f)-1);
	      // Whole thousands above the first, times 64: area 216000 is 1500 square feet, ceil(1.5)
	      // - 1 = 1, giving 64, while area 14400 gives ceil(0.1) - 1 = 0. The perimeter screws
	      // above are one per 12 units, so perimeter 480 gives 40.
	      draftStopCount *= 64;
	      
	      ItemCounter draftCounter = 		(ItemCounter)getChildByType("DraftStopType");

	      ItemCounter tileCounter = 		(ItemCounter)getChildByType("FloorTileCounterType");
	      ItemCounter webbingCounter = 		(ItemCounter)getChildByType("FloorWebbingCounterType");
	      ItemCounter screwCounter = 		(ItemCounter)getChildByType("FloorScrewCounterType");

	      // DWL_FloorScrews - perimeter screw counter
	      ItemCounter perimeterScrewCounter = 	(ItemCounter)getChildByType("DWL_FloorPerimeterScrewCounterType");

	      draftCounter.setCount(draftStopCount);
	      
	      tileCounter.setCount(tileCount);
	      webbingCounter.setCount(webbingCount); 
	      
	      screwCounter.setCount(screwCount);
	      perimeterScrewCounter.setCount(perimeterScrewCount);
	      
	      /*  DWL  **********************************      
	       * 
	       *  CALCULATE AND SET THE ADHESIVE COUNTER */      
	      
	      // one mastic bucket per 14400 units of area
	      int masticCount = (int) (Math.ceil(getArea() / 14400));
	      // One per 14400 units rounded up, so area 14400 gives 1 and 14401 gives 2.
	      ItemCounter masticCounter = (ItemCounter)getChildByType("DWL_FloorMasticType");
	      masticCounter.setCount(masticCount);
	      
	      // ***********************************************************
	      // LINE LENGTH CALCULATIONS

	      float skirtEdgeLength = 0;
	      float perimeterBlockingEdgeLength = 0;
	      
	      // loop through children, adding edge length to correct line length counter based on edge type
	      for (int i = 0; i < getChildCount(); i++) {
	      	EntityObject child = getChildEntityAt(i);
	      	
	      	// Edge length goes to the skirt or perimeter blocking total by the edge's
	      	// DWL_FloorEdgeType value, compared ignoring case; edges with no such attribute or any
	      	// other value add nothing.
	      	if (child instanceof FloorEdge) {
	      		FloorEdge edge = (FloorEdge) child;
	      		OptionAttribute floorEdgeType = (OptionAttribute) child.getAttributeObject("DWL_FloorEdgeType");
	      		if (floorEdgeType != null) {
	      			if (floorEdgeType.getCurrentValue().equalsIgnoreCase("Perimeter Blocking Edge")) {
	      				perimeterBlockingEdgeLength += edge.getLength();
	      			} else if (floorEdgeType.getCurrentValue().equalsIgnoreCase("Skirt Edge")) {
	      				skirtEdgeLength += edge.getLength();
	      			}
	      		}
	      	}
		  }	
	      
	      LengthCounter skirtCounter = (LengthCounter)getChildByType("SkirtFloorCounterType");
	      LengthCounter perimeterBlockingCounter = (LengthCounter)getChildByType("PerimeterBlockingFloorCounterType");
	      // Totals are set even when zero, so lengths from an earlier solve are replaced.
	      skirtCounter.setTotalLength(skirtEdgeLength);
	      perimeterBlockingCounter.setTotalLength(perimeterBlockingEdgeLength);	
	      	      
	}
	
	/**
	 * Order matters: area and perimeter are set before setChildrenCounts reads them, the centre is
	 * taken and validateChildTypes runs before the counters are filled, and realBounds is reset
	 * from the sorted points only at the end.
	 */
	public void solve() {
		Point2D[] sortedPoints = getSortedPointsForShape();
		
		if(sortedPoints != null){
			//calculate and set area
			setArea(getPolygonArea(sortedPoints));
			setPerimeter(getPolygonPerimeter(sortedPoints));
			
			//update the shape centre
			shapeCenter = getCentreOfPolygon(0,0);
			
			validateChildTypes();
		
			// set polygon itself
			shape = new Polygon(getXPoints(sortedPoints), getYPoints(sortedPoints), sortedPoints.length);
			
			//set children counts
			setChildrenCounts();		

			// Replaces realBounds from the loop, after the centre was taken from the inherited
			// bounds refresh.
			updateBounds(sortedPoints);
			
			setValid(true);
		}else{
			//SHAPE IS NOT VALID
			setValid(false);
			shape = null;
			// Without a valid shape only the edges are kept, so counters and other derived
			// children are destroyed; super.solve still runs in both branches.
			removeExtraChildren();
		}
		
		super.solve();
	}

	/**
	 * Returns a fresh point, so callers cannot change shapeCenter through it.
	 */
	public Point3f getShapeCenter(){
		return new Point3f(shapeCenter.x, shapeCenter.y, 0f);
	}
	
	/**
	 * Does nothing when the floor has no FloorStartLocation child.
	 */
	private void setFloorStartPosition(Point2D pt) {
		FloorStartLocation fstart = getFloorStartLocation();
		if(fstart != null)
			fstart.setBasePoint(new Point3f((float)pt.getX(), (float)pt.getY(), 0f));
	}

	public FloorStartLocation getFloorStartLocation() {return (FloorStartLocation)getChildByClass(FloorStartLocation.class);}

	/**
	 * Walks backwards so removing a child does not shift the indices of children still to be
	 * visited.
	 */
	private void removeExtraChildren() {
		for(int c = getChildCount() - 1; c >= 0; c--)
		{
			EntityObject child = getChildEntityAt(c);
			if(!(child instanceof FloorEdge)) {
				child.removeFromParent();
				child.destroy();
			}
		}
	}

	public Polygon getShape() {
		return shape;
	}

	/**
	 * Polygon centroid from the closed loop and its area. For the unit square loop
	 * (1,1),(1,0),(0,0),(0,1),(1,1) with area 1, the x sum is 2*(-1) + 1*(-1) = -3, so cx =
	 * -(-3/6) = 0.5, and cy also comes to 0.5.
	 */
	public Point2D.Float getCentreOfPolygon(Point2D[] pointsIn, float areaIn) {
	     double cx = 0, cy = 0;
	     
	    for (int i=0;i < pointsIn.length - 1; i++) {
	    	cx += ( (pointsIn[i].getX() + pointsIn[i+1].getX()) * (pointsIn[i].getX() * pointsIn[i+1].getY() - pointsIn[i].getY() * pointsIn[i+1].getX()) );
	    }	
	    for (int i=0; i < pointsIn.length - 1; i++) {
	    	cy += ( (pointsIn[i].getY() + pointsIn[i+1].getY()) * (pointsIn[i].getX() * pointsIn[i+1].getY() - pointsIn[i].getY() * pointsIn[i+1].getX()) );
	    }
	    
	    //the centre comes out negated, so flip the sign
	    cx = -1*(cx / (6f * areaIn));
	    cy = -1*(cy / (6f * areaIn));

	    return new Point2D.Float((float)cx, (float)cy);

	}

	/**
	 * Ignores both offsets and returns the centre of the integer rectangle enclosing the bounds,
	 * not the area centroid.
	 */
	public Point2D.Float getCentreOfPolygon(float xoffset, float yoffset) {
	    double cx = 0, cy = 0;
	    
	    cx = getRealBounds(0.0f).getBounds().getCenterX();
	    cy = getRealBounds(0.0f).getBounds().getCenterY();
	    
	    return new Point2D.Float((float)(cx), (float)(cy));

	}
	
	/**
	 * Does nothing for itself or null. Otherwise copies the other set's cloned children into this
	 * tree, then destroys the other set and marks this one modified.
	 */
	public void mergeSnapSets(SnapSetEntity snapSet){
		Iterator it = null;
		if(this == snapSet || snapSet == null)
			return;
		
		it = snapSet.getClonedChildren();
		while(it.hasNext())
		{
			EntityObject child = (EntityObject)it.next();
			this.addToTree(child);
		}
		
		snapSet.destroy();
		
		setModified(true);
	}
	
	public String getQuoteDescription()
	{
		// Area is divided by 144 and rounded to two decimals, so 14400 is quoted as 100.0 SQFT.
		return getCurrentOption().getDescription() + ", Area: " + MathUtilities.round((getArea()/144.0f), 2)+" SQFT";
	}
	
	public boolean isItemQuoteStopper()
	{
		// Mirrors the validity set by the last solve.
		if(isValid())
			return true;
		
		return false;
	}

	@Override
	public ILinePaintable getStampableILine()
	{
		// Hands out a clone, so painting with it does not edit this floor's own edge; null when
		// there are no edges.
		FloorEdge edge =getFirstFloorEdge(); 
		if(edge != null)
			return (ILinePaintable)edge.clone();
		
		return null;
	}

	@Override
	public EntityObject getEntityForILineSolution(ILinePaintable line)
	{
		// All existing children are destroyed first, so the given line becomes the only child.
		destroyChildren();
		addToTree((EntityObject)line);
		
		return this;
	}
	
	public ArrayList<FloorEdge> getEdges(){
		ArrayList<FloorEdge> edges = new ArrayList<FloorEdge>();
		for(int c =0; c < getChildCount(); c++)
		{
			EntityObject child = getChildEntityAt(c);
			
			if(child instanceof FloorEdge)
				edges.add((FloorEdge)child);
		}
		
		return edges;
	}

	public void setSelected(boolean flag, boolean unlockContainer)
	{
		// The unlock flag is ignored.
		super.setSelected(flag);
	}
	
	public float getFloorHeight(){
		return 0f;
	}
	
	@Override
	public boolean isAutoFloor()
	{
		return false;
	}

	public static boolean floorExists(){
		return FLOOR_EXISTS;
	}
	

	/**
	 * Returns true when the segment between the points crosses any edge, which ends the scan at
	 * once, or when either point has an odd crossing count. The ray ends are chosen afresh on each
	 * call, x from 0 up to 10,000,000 and y from 0 up to 1,000,000, at z 0.
	 */
	public boolean intersectsFloorSnapSet(Point3f point1, Point3f point2){
		//cast a ray from each point to a random far away point and count
		//how many floor edges it crosses; an odd count means the point is inside.
		Point3f randomPoint1 = new Point3f(1000*10000*(float)Math.random(),1000*1000*(float)Math.random(), 0);
		Point3f randomPoint2 = new Point3f(1000*10000*(float)Math.random(),1000*1000*(float)Math.random(), 0);
		
		ArrayList<FloorEdge> edges = getEdges();
		int numberIntersections1 = 0;
		int numberIntersections2 = 0;
		
		for(int a =0; a < edges.size(); a++){

			if(MathUtilities.getIntersectionPoint(point1, randomPoint1, edges.get(a).getStartPoint3f(), edges.get(a).getEndPoint3f()) != null)
				numberIntersections1++;	
	
			if(MathUtilities.getIntersectionPoint(point2, randomPoint2, edges.get(a).getStartPoint3f(), edges.get(a).getEndPoint3f()) != null)
				numberIntersections2++;		

			if(MathUtilities.getIntersectionPoint(point1, point2, edges.get(a).getStartPoint3f(), edges.get(a).getEndPoint3f()) != null)
				return true;
		}

		// Both counts even means neither point is inside, and the segment crossed no edge.
		if((numberIntersections1%2 == 0) && (numberIntersections2%2 == 0)){
			return false;
		}
		
		return true;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<TransformableEntity> getAffectedEntities() {
		return affectedEntities;
	}
	
	public void modifyAllAffectedEntities(){
		for(TransformableEntity entity : affectedEntities){
			entity.setModified(true);
		}
	}
	
	public boolean doFloorInteraction() {
		return false;
	}
}
