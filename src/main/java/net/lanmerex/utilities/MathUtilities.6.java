package net.lanmerex.utilities;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.openmali.spatial.bodies.Plane;

public class MathUtilities {

	public static Logger logger = Logger.getLogger(MathUtilities.class);
	
	/**
	 * Calculate a point along a quadratic curve based on t (fraction btwn start and end)
	 * @param point1 start
	 * @param point2 control
	 * @param point3 end
	 * @param t fractional distance along curve
	 * @return desired point3f on curve
	 */
	public static Point3f calculateQuadraticBezierCurvePoint(Point3f point1, Point3f point2, Point3f point3, float t) {
		
		Point3f point = null;
		float x = 0;
		float y = 0;
		float z = 0;
		if(point1 != null && point2 != null && point3 != null) {
			// B(t) = (1-t)2P0 + 2(1-t)tP1 + t2P2, 0 <= t <= 1
			x = (float) Math.pow((1 - t), 2) * point1.x + (2 * t * (1 - t)) * point2.x + (float) Math.pow(t, 2) * point3.x;
			y = (float) Math.pow((1 - t), 2) * point1.y + (2 * t * (1 - t)) * point2.y + (float) Math.pow(t, 2) * point3.y;
			z = (float) Math.pow((1 - t), 2) * point1.z + (2 * t * (1 - t)) * point2.z + (float) Math.pow(t, 2) * point3.z;
			
			point = new Point3f(x, y, z);
		}
		return point;
	}
	
	/**
	 * Calculate a collection of points along a quadratic curve based on desired number of points
	 * @param point1 start
	 * @param point2 control
	 * @param point3 end
	 * @param numPoints 
	 * @return desired point3f on curve
	 */
	public static Collection<Point3f> calculateQuadraticBezierCurve(Point3f point1, Point3f point2, Point3f point3, int numPoints) {
		
		Collection<Point3f> points = new Vector<Point3f>();
		
		float t = 0;
		// t accumulates in float steps. With numPoints 4 the step is exactly 0.25, so t hits 1 and
		// 5 points are returned. For other counts, rounding may skip t = 1. If any input point is
		// null, the collection is empty.
		float increment = 1.0f / numPoints;
		
		Point3f point = null;
		while(t <= 1) {
			point = calculateQuadraticBezierCurvePoint(point1, point2, point3, t);
			if(point != null) {
				points.add(point);
			}
			t += increment;
		}
		
		return points;
	}

	/**
	 * @return array of the lowest x, y, z values and the highest x, y, z values
	 */
	public static Point3f[] calcAxisAlignedBoundingRectXYZ(Collection<Point3f> points) {
		
		// The names are swapped: the max variables collect the smallest coordinates. The first
		// returned point is the minimum corner and the second is the maximum. An empty collection
		// gives two origins.
		float maxX = Float.MAX_VALUE;
		float maxY = Float.MAX_VALUE;
		float maxZ = Float.MAX_VALUE;
		float minX = -Float.MAX_VALUE;
		float minY = -Float.MAX_VALUE;
		float minZ = -Float.MAX_VALUE;
		
		if(points.size() != 0) {
			for(Point3f point : points) {
				if(point.x < maxX) {
					maxX = point.x;
				}
				if(point.y < maxY) {
					maxY = point.y;
				}
				if(point.z < maxZ) {
					maxZ = point.z;
				}
				if(point.x > minX) {
					minX = point.x;
				}
				if(point.y > minY) {
					minY = point.y;
				}
				if(point.z > minZ) {
					minZ = point.z;
				}
			}
			return new Point3f[] {new Point3f(maxX, maxY, maxZ), new Point3f(minX, minY, minZ)};
		}
		else {
			return new Point3f[] {new Point3f(0, 0, 0), new Point3f(0, 0, 0)};
		}
	}
	
	/**
	 * Calculate the point on a line which is perpendicular to the given point
	 * @param pl1 first point on line
	 * @param pl2 second point on line
	 * @param pt point to calculate normal to
	 * @return point on line with normal to pt
	 */
	public static Point3f calculatePointNormalProjection2D(Point3f pl1, Point3f pl2, Point3f pt) {
		
		float x1 = pl1.x;
		float y1 = pl1.y;
		float x2 = pl2.x;
		float y2 = pl2.y;
		
		// t is the position of the foot along pl1 to pl2, where 0 is pl1 and 1 is pl2. Example:
		// line (0,0) to (2,0) with pt (1,5) gives t = 2 / 4 = 0.5, so the result is (1,0,0).
		// Identical line points divide by zero. Z is ignored and the result's z is always 0.
		float t = ((pt.x - x1) * (x2 - x1)) + ((pt.y - y1) * (y2 - y1));
		t /= (float) (Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
		return new Point3f(x1 + t * (x2 - x1), y1 + t * (y2 - y1), 0);
	}
	
	/**
	 * Check if a line in 2D space intersects a rectangle in 2D space
	 * @param line segment [0] is begin point, [1] is end point
	 * @param rect rectangle[0] is botLeft, rectangle[1] is topRight
	 * @return true if the line segment intersects the rectangle
	 */
	public static boolean lineIntersectsRectangleWS2D(Point3f[] line, Point3f[] rect) {
		
		Point3f p1 = line[0];
		Point3f p2 = line[1];
		
		boolean insideRect = false;

		// the line overlaps the rectangle's x range or its y range
		insideRect |= (!(p1.x < rect[0].x && p2.x < rect[0].x) && !(p1.x > rect[1].x && p2.x > rect[1].x)) | 
				(!(p1.y < rect[0].y && p2.y < rect[0].y) && !(p1.y > rect[1].y && p2.y > rect[1].y));
			
		// check if the corners are on the same side of the plane through the rectangle's diagonal
		Plane rectPlane = Utility3D.createPlane(rect[0], rect[1], new Point3f(rect[1].x, rect[1].y, 10));
		
		ArrayList<Point3f> corners = new ArrayList<Point3f>();
		corners.add(rect[0]);
		corners.add(new Point3f(rect[1].x, rect[0].y, 0));
		corners.add(rect[1]);
		corners.add(new Point3f(rect[0].x, rect[1].y, 0));
		
		insideRect |= !arePointsOnTheSameSideOfPlane(rectPlane, corners);
		return insideRect;
	}
	
	/**
	 * determine if all the points are on the same side of the plane
	 * @param plane
	 * @param points
	 * @return true if they are all on the same side
	 */
	public static boolean arePointsOnTheSameSideOfPlane(Plane plane, ArrayList<Point3f> points) {
		
		// loop through every point and check the sign of their distance from the plane
		float distance = 0;
		int sign = 1;
		for(Point3f p : points) {
			distance = plane.distanceTo(MathLibraryConversions.toXithPoint3f(p));
			// A point on the plane gives 0 / 0 = NaN, which casts to 0 and never equals sign.
			// Because sign starts at 1, the result is true only when every point has a positive
			// distance. An empty list returns true.
			if(((int)(distance / Math.abs(distance))) == sign) {
				continue;
			}
			else {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean shapeContainsPoint(List<Point3f> shapePoints, Point3f point) {
		
		// cast a ray and check the number of intersections
		
		ArrayList<Point3f> intersectionPoints = new ArrayList<Point3f>();
		int intersections = 0;

		if(shapePoints != null && shapePoints.size() > 0) {
			
			float angle = 0;
			// continue to loop until no intersection point coincides with another one
			boolean collinearPoints = true;
			
			Point3f p0 = shapePoints.get(0);
			Point3f pf = point;
			Point3f p1 = null;

			// Ray-casting test: an odd number of edge crossings means the point is inside. When
			// one crossing lands within 0.02 of an earlier one (for example, the ray passes
			// through a vertex shared by two edges), the pass is repeated with a random ray angle.
			// The loop therefore ends only when a pass sees no coincident crossings.
			while(collinearPoints == true) {
				
				collinearPoints = false;
				intersections = 0;
				
				intersectionPoints.clear();
				// make the end point to ensure all inbetween areas are included
				pf = calculateNextPoint(angle, 10000, point);
				for(int i = 1; i <= (shapePoints.size()); i++) {
					boolean samePoint = false;
					
					if(i == shapePoints.size()) {
						p1 = shapePoints.get(0);
					}
					else {
						p1 = shapePoints.get(i);
					}
					if(Float.isNaN(p0.x) || Float.isNaN(p0.y) || Float.isNaN(p0.z) || Float.isNaN(p1.x) || Float.isNaN(p1.y) || Float.isNaN(p1.z)) {
						logger.trace("shapeContainsPoint segment point components are NAN");
					}
					else {
						Point3f p;
						p = MathUtilities.getIntersectionPoint(point, pf, p0, p1, false, 0.002f);
						
						if(p!= null) { 
							// A point within 0.001 of a vertex counts as inside, but this is only
							// checked for edges the ray actually hits.
							if(MathUtilities.isSamePoint(point, p0, 0.001f) || MathUtilities.isSamePoint(point, p1, 0.001f)) {
								return true;
							}
							
							// check if the intersection point coincides with a previous one
							for(Point3f p2: intersectionPoints) {
								if(MathUtilities.isSamePoint(p2, p, 0.02f)) {
									samePoint = true;
									collinearPoints = true;
									// change the ray position for the next pass
									angle = MathUtilities.normalizeRotation((float) (Math.random() * 2 * Math.PI));
									break;
								}
							}
							if(samePoint == false) {
								intersections++;
								intersectionPoints.add(p);
							}
						}
					}
					// After a full pass p0 ends back at shapePoints.get(0), so the next pass of
					// the while loop starts from the first edge again without resetting it.
					p0 = p1;
				}
				
			}
			if(intersections%2 != 0) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean shapeContainsPoint(List<Point3d> shapePoints, Point3d point) {
		
		// cast a ray and check the number of intersections
		
		ArrayList<Point3d> intersectionPoints = new ArrayList<Point3d>();
		int intersections = 0;

		if(shapePoints != null && shapePoints.size() > 0) {
			
			double angle = 0;
			// continue to loop until no intersection point coincides with another one
			boolean collinearPoints = true;
			
			Point3d p0 = shapePoints.get(0);
			Point3d pf = point;
			Point3d p1 = null;

			// Same ray-casting test as the Point3f overload. The random ray angle still goes
			// through a float cast.
			while(collinearPoints == true) {
				
				collinearPoints = false;
				intersections = 0;
				
				intersectionPoints.clear();
				// make the end point to ensure all inbetween areas are included
				pf = calculateNextPoint(angle, 10000, point);
				for(int i = 1; i <= (shapePoints.size()); i++) {
					boolean samePoint = false;
					
					if(i == shapePoints.size()) {
						p1 = shapePoints.get(0);
					}
					else {
						p1 = shapePoints.get(i);
					}
					if(Double.isNaN(p0.x) || Double.isNaN(p0.y) || Double.isNaN(p0.z) || Double.isNaN(p1.x) || Double.isNaN(p1.y) || Double.isNaN(p1.z)) {
						logger.trace("shapeContainsPoint segment point components are NAN");
					}
					else {
						Point3d p;
						p = MathUtilities.getIntersectionPoint(point, pf, p0, p1, false, 0.002);
						
						if(p!= null) { 
							if(MathUtilities.isSamePoint(point, p0, 0.001f) || MathUtilities.isSamePoint(point, p1, 0.001f)) {
								return true;
							}
							
							// check if the intersection point coincides with a previous one
							for(Point3d p2: intersectionPoints) {
								if(MathUtilities.isSamePoint(p2, p, 0.02d)) {
									samePoint = true;
									collinearPoints = true;
									// change the ray position for the next pass
									angle = MathUtilities.normalizeRotation((float) (Math.random() * 2 * Math.PI));
									break;
								}
							}
							if(samePoint == false) {
								intersections++;
								intersectionPoints.add(p);
							}
						}
					}
					p0 = p1;
				}
				
			}
			if(intersections%2 != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Find the shortest difference between a point and a given shape
	 * @param point point to check distance from
	 * @param shapePoints points for the shape
	 * @return shortest distance from the point to the shape
	 */
	public static float distanceFromShape(Point3f point, ArrayList<Point3f> shapePoints) {
		
		float shortestDistance = Float.MAX_VALUE;
		float distance = 0;
		// An empty list throws IndexOutOfBoundsException here. The last edge closes the shape back
		// to index 0.
		Point3f p0 = shapePoints.get(0);
		Point3f p1 = null;
		
		Point3f intersectionPoint;
		for(int i = 1; i <= (shapePoints.size()); i++) {
			if(i == shapePoints.size()) {
				p1 = shapePoints.get(0);
			}
			else {
				p1 = shapePoints.get(i);
			}
			intersectionPoint = calculatePointNormalProjection2D(p0, p1, point);
			
			// check if the normal projection point is on the line segment
			if(MathUtilities.isPointOnLine(p0, p1, intersectionPoint)) {
				distance = intersectionPoint.distance(point);
				if(distance < shortestDistance) {
					shortestDistance = distance;
				}
			}
			p0 = p1;
		}

		return shortestDistance;
	}
	
	/**
	 * Round a float correctly
	 * @param f number
	 * @param decimals maximum decimals allowed
	 * @return number rounded correctly
	 */
	public static float roundFloat(float f, int decimals) {
		
		float powerTen = 1;
		for(int i = 0; i < decimals; i++) {
			powerTen *= 10;
		}
		// Example: roundFloat(1.25f, 1) gives 12.5, which Math.round takes half up to 13, so the
		// result is 1.3. Negative halves also go up, so -12.5 becomes -12. Math.round(float)
		// returns an int, so scaled values beyond the int range saturate. Zero or negative
		// decimals round to a whole number.
		return ((float) Math.round(f* powerTen)) / powerTen;
	}
	
	/**
	 * Round a double correctly
	 * @param d number
	 * @param decimals maximum decimals allowed
	 * @return number rounded correctly
	 */
	public static double roundDouble(double d, int decimals) {
		
		double powerTen = 1;
		for(int i = 0; i < decimals; i++) {
			powerTen *= 10;
		}
		// Math.round(double) returns a long, so this overload saturates only beyond the long
		// range.
		return ((double) Math.round(d* powerTen)) / powerTen;
	}
		
	/**
	 * Calculates the wall segment closest to or attached to the given segment
	 * @param segment segment on end of selection
	 * @param endPoint point on end of selection
	 * @return wallsegment that is closer, else null
	 */
	public static AbstractWallSegment getClosestSegment(AbstractWallSegment segment, Point3f endPoint) {
		
		AbstractWallSegment nextSegment = null;
		if(segment != null && endPoint != null) {

			AbstractWallSegment segm1 = segment.getNeighboringSegment(false);
			AbstractWallSegment segm2 = segment.getNeighboringSegment(true);
			
			// distances stay at the initial value when no segment is attached
			float dist1a = Integer.MAX_VALUE;
			float dist2a = Integer.MAX_VALUE;
			float dist1b = 0;
			float dist2b = 0;
			
			// get smallest one of either end of attached segment
			if(segm1 != null) {
				float baseDist = calculateLength(segm1.getBasePointWorldSpace(), endPoint);
				dist1b = calculateLength(MathUtilities.calculateNextPoint(segm1.getRotationWorldSpace(), segm1.getLength(), segm1.getBasePointWorldSpace()), endPoint);
				dist1a = baseDist < dist1b ? baseDist : dist1b;
			}
			
			if(segm2 != null) {
				float baseDist = calculateLength(segm2.getBasePointWorldSpace(), endPoint);
				dist2b = calculateLength(MathUtilities.calculateNextPoint(segm2.getRotationWorldSpace(), segm2.getLength(), segm2.getBasePointWorldSpace()), endPoint);
				dist2a = baseDist < dist2b ? baseDist : dist2b;
			}
			
			// return the shortest distance
			if(dist1a != Integer.MAX_VALUE || dist2a != Integer.MAX_VALUE) {
				if(dist1a < dist2a) {
					nextSegment = segm1;
				}
				else {
					nextSegment = segm2;
				}
			}
		}
		
		return nextSegment;
	}
	
	/**
	 * parse a String to an integer
	 * @param MyString
	 * @return integer value from first numbers in the String, returns 0 if no numbers found
	 */
	public static int parseStringToNotNegativeInteger(String MyString) {
		
		int value = 0;
		
		MyString = MyString.trim();						// trim the blanks
		int stringLength = MyString.length();
		
		int index = 0;
		short digitDec;
		
		// Reads only the leading digits after trimming: "42abc" gives 42, and "-5" or "abc" give
		// 0. Very long digit runs wrap around in int arithmetic. A null string throws.
		while (index < stringLength ) {		
			digitDec = Digit( MyString.charAt( index ) );
			if(digitDec != (short) -1) {
				value = digitDec + (value*10);
			}
			else {
				break;
			}
			index++;
		}
		
		return value;
	}
	
	/**
	 * Returns -1 for anything but the ASCII digits 0 to 9.
	 */
	public static short Digit(char digitChar ) {

		int digit = -1;
		
		// read decimal character
		if (digitChar == '0' ) {
			digit = (short) 0;
		}
		else if (digitChar == '1' ) {
			digit = (short) 1;
		}
		else if (digitChar == '2' ) {
			digit = (short) 2;
		}
		else if (digitChar == '3' ) {
			digit = (short) 3;
		}
		else if (digitChar == '4' ) {
			digit = (short) 4;
		}
		else if (digitChar == '5' ) {
			digit = (short) 5;
		}
		else if (digitChar == '6' ) {
			digit = (short) 6;
		}
		else if (digitChar == '7' ) {
			digit = (short) 7;
		}
		else if (digitChar == '8' ) {
			digit = (short) 8;
		}
		else if (digitChar == '9' ) {
			digit = (short) 9;
		}
		return (short) digit;
	}

	/**
	 * @param rotation rotation in radians
	 * @param distance
	 * @param previousPoint
	 * @return point that is the new point
	 */
	public static Point2D.Float calculateNextPoint(float rotation, float distance, Point2D.Float previousPoint) {
		
		Point2D.Float newPoint = new Point2D.Float(0, 0);
		// calculate point
		newPoint.x = (float) (previousPoint.x + Math.cos(rotation) * distance);
		newPoint.y = (float) (previousPoint.y + Math.sin(rotation) * distance);
		
		return newPoint;
	}
	
	/**
	 * adjust point by rotation and distance
	 * @param rotation rotation in radians
	 * @param distance distance to move
	 * @param previousPoint previous 2D point
	 */
	public static void changePointPosition(float rotation, float distance, Point2D.Float previousPoint) {
		
		// Mutates the given point in place.
		previousPoint.x += (float) Math.cos(rotation) * distance;
		previousPoint.y += (float) Math.sin(rotation) * distance;
	}
	
	/**
	 * adjust point by rotation and distance
	 * @param rotation rotation in radians
	 * @param distance distance to move
	 * @param previousPoint previous 3D point
	 */
	public static void changePointPosition(float rotation, float distance, Point3f previousPoint) {

		// Only x and y move; z is kept.
		previousPoint.x += (float) Math.cos(rotation) * distance;
		previousPoint.y += (float) Math.sin(rotation) * distance;
	}
		
	/**
	 * Calculate the angle between 2 lines that intersect
	 * @return angle in radians
	 */
	public static float calculateAngleBetweenIntersectingLines(Point3f a, Point3f b, Point3f vertex) {

		float angle = 0;
		// Any null argument yields 0.
		if(a != null && b != null && vertex != null) {
			
			float r1 = normalizeRotation(calculateRotation(a, vertex));
			float r2 = normalizeRotation(calculateRotation(b, vertex));
			
			angle = findDifferenceBetweenAngles(r1, r2);
		}
		
		return angle;
	}
	
	/**
	 * Calculate the angle between 2 lines that intersect
	 * @return angle in degrees
	 */
	public static float calculateAngleInDegreesBetweenIntersectingLines(Point3f a, Point3f b, Point3f vertex) {

		return convertRadiansIntoDegrees(calculateAngleBetweenIntersectingLines(a, b, vertex));
	}
	
	/** Always returns false */
	public static boolean isPointOnPlane(Point3f point, Float deltaX, Point3f extrusionPoint) {
		
		return false;
	}
	
	/**
	 * Convert a 4D Matrix4f to a Euler vector (XYZ rotations in radians)
	 * @param matrix Input matrix to calculate the OEA XYZ rotations
	 * @return Euler angles as a Vector3f
	 */
	public static Vector3f rotationMatrixToEulerAngles(Matrix4f matrix) {
		
        float sy;
        float x, z;
        // When m12 and m22 are both near zero, the X angle is not determined by them, so it is
        // fixed at 0 to get a stable result. The Y and Z angles are then derived from this X.
        if (Math.abs(matrix.m22) < 1e-5 && Math.abs(matrix.m12) < 1e-5) {
            x = 0;
        } else {
            x = (float) Math.atan2(-matrix.m12, matrix.m22);
        }
        sy = (float) Math.atan2(matrix.m02, -matrix.m12 * Math.sin(x) + matrix.m22 * Math.cos(x));
        z = (float) Math.atan2(matrix.m10 * Math.cos(x) + matrix.m20 * Math.sin(x), matrix.m11 * Math.cos(x) + matrix.m21 * Math.sin(x));

        // Only the upper 3x3 is read. The result is ordered (X, Y, Z).
        return new Vector3f(x,sy,z);

	}

	/**
	 * Convert a 4D Matrix4d to a Euler vector (XYZ rotations in radians)
	 * @param matrix Input matrix to calculate the OEA XYZ rotations
	 * @return Euler angles as a Vector3d
	 */
	public static Vector3d rotationMatrixToEulerAngles(Matrix4d matrix) {
		
		double sx;
		double x, z;
		
    	if (Math.abs(matrix.m22) < 1e-5 && Math.abs(matrix.m12) < 1e-5) {
    		x = 0;
    	} else {
    		x = (double) Math.atan2(-matrix.m12, matrix.m22);
    	}
    	sx = (double) Math.atan2(matrix.m02, -matrix.m12 * Math.sin(x) + matrix.m22 * Math.cos(x));
    	z = (double) Math.atan2(matrix.m10 * Math.cos(x) + matrix.m20 * Math.sin(x), matrix.m11 * Math.cos(x) + matrix.m21 * Math.sin(x));

    	// The middle component, held in sx, is the Y rotation.
    	return new Vector3d(x,sx,z);
	}
	
	public static final void  extractVectorsFromMatrixIncludingNegativeScale(
	        Matrix4f matrix, 
	        Vector3f translation,
	        Vector3f rotation,
	        Vector3f scaling){
			/*
		    scaling [ k1 k2 k3 ] , k1,k2,k3 can be negative
		    rotation [r1, r2, r3 ] , euler angles in radians
		    translation [t1,t2,t3]
		*/
	    Matrix4f m=new Matrix4f(matrix);
	    if ( translation!=null){
	        translation.x=m.m03;
	        translation.y=m.m13;
	        translation.z=m.m23;
	    }
	    // Translation alone can be extracted cheaply; the rest is skipped when neither other
	    // output is wanted.
	    if ( (rotation==null)&&(scaling==null))
	        return;
	    // Translation is cleared so the later steps see only rotation and scale.
	    m.m03=0f;m.m13=0f;m.m23=0f;
	    // The determinant is taken before scale is divided out, because the positive scale
	    // components carry no sign.
	    float det=MathUtilities.calcDeterminant(m);
	    Vector3f scale=MathUtilities.getPositveScaleComponents(m);
	    Matrix4f rotationMatrix=new Matrix4f(m);
	    Matrix4f scaleMatrix=new Matrix4f();
	    scaleMatrix.setIdentity();
	    scaleMatrix.m00=1f/scale.x;
	    scaleMatrix.m11=1f/scale.y;
	    scaleMatrix.m22=1f/scale.z;
	    // Multiplying on the right by the diagonal of reciprocals divides column j by scale j. A
	    // zero scale component would give an infinite reciprocal.
	    rotationMatrix.mul(scaleMatrix);
	    Vector3f rot=rotationMatrixToEulerAngles(rotationMatrix);
	    Matrix4f rebuild=MathUtilities.givenVectorsComputeMatrix(scale, rot);
	    MathUtilities.reconstructMatrixUsingDeterminant(m, rebuild, det, scale, rot, scaling, rotation);
	    
	}
	

	
	public static final void  extractVectorsFromMatrixIncludingNegativeScale(
	        Matrix4d matrix, 
	        Vector3d translation,
	        Vector3d rotation,
	        Vector3d scaling){
			/*
		    scaling [ k1 k2 k3 ] , k1,k2,k3 can be negative
		    rotation [r1, r2, r3 ] , euler angles in radians
		    translation [t1,t2,t3]
		*/
	    Matrix4d m=new Matrix4d(matrix);
	    if ( translation!=null){
	        translation.x=m.m03;
	        translation.y=m.m13;
	        translation.z=m.m23;
	    }
	    if ( (rotation==null)&&(scaling==null))
	        return;
	    m.m03=0;m.m13=0;m.m23=0;
	    double det=MathUtilities.calcDeterminant(m);
	    Vector3d scale=MathUtilities.getPositveScaleComponents(m);
	    Matrix4d rotationMatrix=new Matrix4d(m);
	    Matrix4d scaleMatrix=new Matrix4d();
	    scaleMatrix.setIdentity();
	    scaleMatrix.m00=1/scale.x;
	    scaleMatrix.m11=1/scale.y;
	    scaleMatrix.m22=1/scale.z;
	    rotationMatrix.mul(scaleMatrix);
	    Vector3d rot=rotationMatrixToEulerAngles(rotationMatrix);
	    Matrix4d rebuild=MathUtilities.givenVectorsComputeMatrix(scale, rot);
	    MathUtilities.reconstructMatrixUsingDeterminant(m, rebuild, det, scale, rot, scaling, rotation);
	    
	}
	
	public static Point3f rotatePointOnLine(Point3f point, Point3f vertex, float angle) {
		
		double a = vertex.x + ((-1) * point.x);
		double o = vertex.y + ((-1) * point.y);
		
		a = Math.toRadians(a);
		o = Math.toRadians(o);
		
		a = Math.abs(a);
		
		double h = Math.sqrt(Math.pow(a, 2) + Math.pow(o, 2));
		
		double rotation = Math.atan(o/a);
		rotation += angle;
		
		
		double ot = h * Math.cos(rotation);
		double at = h * Math.sin(rotation);

		ot = Math.toDegrees(ot);
		at = Math.toDegrees(at);
				
		ot += point.x;
		at += point.y;
		
		return new Point3f((float) ot, (float) at, 0);
		
	}
	
	public static float getLeftOrRightRotation(float r1, float r2, boolean returnLeftRotation) {

		float n1 = normalizeRotation(r1);
		float n2 = normalizeRotation(r2);
		float left;
		float right;

		// The normalized values are only compared; the raw r1 or r2 is returned. A gap above PI
		// swaps left and right, because the shorter turn wraps past zero. Equal angles return r1
		// as left.
		if(n1 > n2) {	// r1 > r2

			if(n1 - n2 > Math.PI) {
				left = r1;
				right = r2;
			}
			else {
				left = r2;
				right = r1;
			}
		}
		else {				// r1 < r2
			
			if(n2 - n1 > Math.PI) {
				left = r2;
				right = r1;
			}
			else {
				left = r1;
				right = r2;
			}
		}
		
		if(returnLeftRotation) {
			return left;
		}
		else {
			return right;
		}
	}
	
	/**
	 * Find the closest point to the target in an array
	 * @param target    the point that you want the closest point to
	 * @param points    array of points for consideration
	 * @return  the point that is closest
	 */
	public static Point3f findClosestPoint(Point3f target, ArrayList<Point3f> points) {
	    
		float dist = Float.MAX_VALUE;
	    Point3f maxPoint = null;
	    float nowDist;
	    
	    // Ties keep the earliest point. An empty list returns null.
	    for(Point3f point:points) {
	        nowDist = point.distance(target);
	        if(nowDist < dist) {
	            dist = nowDist;
	            maxPoint = point;
	        }
	    }
	    
	    return maxPoint;
	}

	public static Point3f parseStringToPoint3f(String position) {

		position = position.replace("(", "");
		position = position.replace(")", "");
		// Parentheses are dropped wherever they appear, and Float.parseFloat tolerates the spaces
		// in "(1, 2, 3)". Anything other than exactly three parts throws NumberFormatException
		// with no message.
		String[] components = position.split(",");
		if(components.length == 3) {
			float x = Float.parseFloat(components[0]);
			float y = Float.parseFloat(components[1]);
			float z = Float.parseFloat(components[2]);
			
			return new Point3f(x, y, z);
		}
		else {
			throw new NumberFormatException();
		}
	}
}
