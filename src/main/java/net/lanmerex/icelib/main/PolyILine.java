package net.lanmerex.icelib.main;

import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.utilities.MathUtilities;

/**
 * A general implementation of the polyline concept: a line of connected points in two dimensions. 
 * Points are added in a row and can be visualized as a connected line. 
 * 
 * This class holds the points and the operations performed on the points in the line.
 * 
 * <b>NOTE: </b>
 * Outside classes should only access the contained points through this class, so that operations that 
 * manipulate the points (ex. finding snap points) work on the same points.
 *
 */
public class PolyILine
{
	/**
	 * Maximum distance from a dimension point within which the moving point snaps to it.
	 */
	private static float SNAP_POINT_THRESHOLD = 10;
	
	/**
	 * Raw vector of Point3f only. Every cast in this class relies on that.
	 */
	private Vector /* Point3f */ points = new Vector();
	/**
	 * Usually aliases a stored point, so writing its fields moves that point in the list.
	 */
	private Point3f movingPoint = new Point3f();
	private float distanceFromSnapPoint = Float.MAX_VALUE;
	private float bestDistance = Float.MAX_VALUE;
	private Point3f bestPointToSnapTo;

	/**
	 * Find the closest dimension point to the moving point within a certain threshold and snap the moving point to it. 
	 * 
	 * @param sln The current solution in order to fetch the possible dimension points. 
	 * @param eSnappingEnabled Whether special dimension points are enabled
	 */
	public void calculateSnap (Solution sln, boolean eSnappingEnabled) {
		// Reset on every call so a snap found by an earlier call never carries over.
		bestDistance = Float.MAX_VALUE;
		distanceFromSnapPoint = Float.MAX_VALUE;
		bestPointToSnapTo = null;
		
		if ( eSnappingEnabled ) {
			
			// Loop through the dimension points of every measureable item in the solution
			Iterator iter = sln.getBreadthFirstEnumerationIterator();
			Measureable m;
			while ( iter.hasNext() ) {
				Object o = iter.next();
				if ( o instanceof Measureable ) {
					m = (Measureable)o;
					Iterator pointIter = m.getDimensionPoints().iterator();
					Point3f point;
					while ( pointIter.hasNext() ) {
						point = (Point3f)pointIter.next();

						// Full 3D distance. Moving (0,0,0) to a point at (6,8,0) gives 10, which
						// is not below the threshold of 10, so it does not snap.
						distanceFromSnapPoint = getMovingPoint().distance(point);

						// Keep the closest dimension point that lies within the threshold
						if ((distanceFromSnapPoint < bestDistance) && (distanceFromSnapPoint < SNAP_POINT_THRESHOLD)) {
							bestDistance = distanceFromSnapPoint;
							// Copied so the snap target is detached from the measureable's own
							// point.
							bestPointToSnapTo = new Point3f(point);
						}
					}
				}
			}
		}

		// Snap the moving point to the best point found, if any
		if ( bestPointToSnapTo != null ) {
			this.movingPoint.x = bestPointToSnapTo.x;
			this.movingPoint.y = bestPointToSnapTo.y;
			this.movingPoint.z = bestPointToSnapTo.z;
		}
	}

	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone ()
	{
		// Deep copy of the points. The clone's moving point becomes its last point, not this
		// line's moving point.
		PolyILine clone = new PolyILine();
		Iterator i = points.iterator();
		Point3f p;
		while (i.hasNext()) {
			p = (Point3f)i.next();
			clone.addPoint(new Point3f(p));
		}
		return clone;
	}

	public void addPoint(Point3f point) {
		// NOTE: This should be cloned so it doens't attach a reference to the caller
		points.add(point.clone());
		// movingPoint shares its reference with the stored point
		movingPoint = (Point3f)points.get(points.size()-1);
	}

	/**
	 * Unlike addPoint(Point3f), an inserted point does not become the moving point.
	 */
	public void addPoint(int index, Point3f point) {
		// NOTE: This should be cloned so it doens't attach a reference to the caller
		points.add(index, point.clone());
	}

	public Point3f getPoint (int index) {
		return (Point3f)points.get(index);
	}
	/**
	 * Writes into the existing stored point, so every holder of that reference sees the change.
	 */
	public void setPoint(int index, Point3f p) {
		setPoint(index, p.x, p.y, p.z);
	}
	
	public void setPoint(int index, float x, float y, float z) {
		((Point3f)points.get(index)).set(x, y, z);
		
		// movingPoint shares its reference with the stored point
		movingPoint = (Point3f)points.get(index);
	}
	
	public Iterator getPointIterator() {
		return points.iterator();
	}

	public int getPointCount () {
		return points.size();
	}
	
	/**
	 * Removes all the points without any regard for who else is using the points. Beware! 
	 */
	public void clearPoints() {
		// getMovingPoint returns null after this until addPoint or setPoint runs again.
		this.movingPoint =null;
		points.clear();	
	}
	
	/**
	 * Debug only functionality
	 */
	public void printPoints(String message) {
		Iterator iter = points.iterator();
		Point3f p;
		while ( iter.hasNext() ) {
			p = (Point3f)iter.next();
			System.out.println(message+p);
		}
	}

	/**
	 * Shifts x and y of every stored point in place. The z argument does not change any point.
	 */
	public void translate (float x, float y, float z) {
		Point3f point;
		Iterator iter = points.iterator();
		while ( iter.hasNext() ) {
			point = (Point3f)iter.next();
			point.x += x;
			point.y += y;
		}
	}


	// ----------------------------------------------------------------------
	//								POINT SHIFTING
	// ----------------------------------------------------------------------
	// Some tools will require more moving points than just the regular set point
	// so create some specially named methods to move and get the points
	public Point3f getStartPoint () {
		// Indices 0, 1 and 2 hold the start, end and drag points. With fewer points, the getters
		// throw ArrayIndexOutOfBoundsException.
		return (Point3f)points.elementAt(0);
	}
	public void setStartPoint(Point3f p) {
		// Stores the caller's reference itself, unlike addPoint, and does not change the moving
		// point.
		points.set(0, p);
	}
	
	public Point3f getEndPoint () {
		return (Point3f)points.elementAt(1);
	}
	public void setEndPoint(Point3f p) {
		points.set(1, p);
	}
	
	public Point3f getDragPoint () {
		return (Point3f)points.elementAt(2);
	}
	public void setDragPoint(Point3f p) {
		points.set(2, p);
	}

	public Point3f getMovingPoint () {
		return movingPoint;
	}
	public void setMovingPoint(Point3f p) {
		this.movingPoint = p;
	}

	// ----------------------------------------------------------------------
	//								MEASUREMENTS
	// ----------------------------------------------------------------------
	public float calcExtensionLine2() {
		// Length from the end point to the drag point, so at least three points are needed.
		return MathUtilities.calculateLength(getEndPoint(), getDragPoint());
	}

	public float calcRotation () {
		// Argument order is drag point first, then end point.
		return MathUtilities.calculateRotation(getDragPoint(), getEndPoint());
	}
/** rotates the entire PolILine around a ceratain origin
  * @param theta angle to rotate the PolyILine
  * @param pivotPoint origin point to rotate around
 */
	public void changeRotation(float theta, Point3f pivotPoint){
		
		// An empty line is left untouched.
		if( getPointCount() > 0)
			MathUtilities.rotateVectorOfPointsRelativeOriginPoint(pivotPoint, theta, points);
		
	}



	/**
	 * If there are points in this poly line then removes the last one. 
	 */
	public void removeLastPoint() {
		int pointCount = points.size();
		// A no-op on an empty line.
		if ( pointCount > 0 ) {
			points.removeElementAt(pointCount-1);
		}
	}


	public Point3f getLastElement() {
			// Throws NoSuchElementException on an empty line, unlike removeLastPoint.
			return (Point3f)points.lastElement();
	}


	public int pointCount() {
		if (points ==null)
			return 0;
		else
			return points.size();
	}

}
