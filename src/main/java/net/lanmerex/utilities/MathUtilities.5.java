package net.lanmerex.utilities;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;

public class MathUtilities {

	public static Logger logger = Logger.getLogger(MathUtilities.class);
	
	/**
	 * Calculate the extreme points.
	 * @param currPt The current extremes.
	 * @param vect The vector to adjust for.
	 */
	public static void calculateExtremePoints(float[] currPt, Point3f vect) {
		// Points that isInfinitePoint flags are only logged and never change currPt.
		if (!MathUtilities.isInfinitePoint(vect)) {
			MathUtilities.calculateExtremePoints(currPt, vect.x, vect.y);
		}
		else {
			logger.trace("NaN Base Point: " + vect);
		}
	}
	
	/**
	 * currPt holds {minX, minY, maxX, maxY}, and each call can only widen that box.
	 */
	public static void calculateExtremePoints(float[] currPt, float x, float y) {
		if (y < currPt[1]) {
			currPt[1] = y;
		}
		if (x < currPt[0]) {
			currPt[0] = x;
		}			
		if (y > currPt[3]) {
			currPt[3] = y;
		}
		if (x > currPt[2]) {
			currPt[2] = x;
		}
	}
	
	/**
	 * Calculate the distance from a point to a line.
	 * @param point The Point to adjust for.
	 * @param lStartPt The start point.
	 * @param lEndPt The end point.
	 * @return the distance
	 */
	public static double calculateDistanceFromPointToLine(Point3d point, Point3d lStartPt, Point3d lEndPt) {
		// Only x and y are used. The distance is to the segment, not the infinite line: the
		// segment (0,0)-(10,0) and the point (13,4) give 5.
		return Line2D.ptSegDist(lStartPt.x, lStartPt.y, lEndPt.x, lEndPt.y, point.x, point.y);
	}

	public static float calculateDistanceFromPointToLine(Point3f tuple, Point3f lineVector1, Point3f lineVector2) {
		return (float) Line2D.ptSegDist(lineVector1.x, lineVector1.y, lineVector2.x, lineVector2.y, tuple.x, tuple.y);
	}

	/**
	 * Calculate the distance between a point and a line.
	 * @param point The point.
	 * @param lineVector1 The starting point of the vector.
	 * @param lineVector2 The ending point of the vector.
	 * @param useLibraryDistance Choice between library or my version of distance.
	 * @return the distance
	 */
	public static float calculateDistanceFromPointToLine(Point3f point, Point3f lineVector1, Point3f lineVector2, boolean useLibraryDistance) 
	{
		if (useLibraryDistance) {
			return calculateDistanceFromPointToLine(point, lineVector1, lineVector2);
		}
		else {
			// A negative cosine at an end point means the point lies beyond that end, so the
			// nearest point is the end itself. Unlike the library path, this branch measures in
			// 3D.
			if (calculateDotProduct(lineVector1, lineVector2, point) < 0) {
				return (point.distance(lineVector1));
			}
			if (calculateDotProduct(lineVector2, lineVector1, point) < 0) {
				return (point.distance(lineVector2));
			}
			// The distance from the point to the line is the height of the triangle formed by the three points. 
			float sideA = lineVector1.distance(lineVector2);
			float sideB = lineVector2.distance(point);
			float sideC = point.distance(lineVector1);
			
			// Heron's formula with the base (0,0)-(4,0) and the point (0,3) gives sides 4, 5, 3, s
			// = 6, area = sqrt(6*2*1*3) = 6 and height 2*6/4 = 3. Math.abs absorbs tiny negative
			// products from rounding when the points are collinear.
			float s = (sideA + sideB + sideC) / 2;
			
			// Get the area Using Heron's Formula
			float area = (float) Math.sqrt(Math.abs(s * (s - sideA) * (s - sideB) * (s - sideC)));
			
			// height = 2 * area / base 
			return 2 * area / sideA;
		}
	}
	
	/**
	 * Calculate the Dot Product of three points to calculate the angle between the three points.
	 *  P2
	 *    \
	 *     \
	 *      P1-----P3  
	 * ////////////////////////////////////////////////
	 * This is how to calculate the dot product.
	 * (b - a) * (c - a) = ((b.getX() - a.getX()) * (c.getX() - a.getX()) + (b.getY() - a.getY()) * (c.getY() - a.getY()) + (b.getZ() - a.getZ()) * (c.getZ() - a.getZ()));
	 * or
	 * UnitVector1 dot UnitVector2
	 * ////////////////////////////////////////////////
	 * 
	 * @param point1 The point that makes the angle.
	 * @param point2 first end point.
	 * @param point3 second end point.
	 * @return The dot product.
	 * @throws IllegalArgumentException
	 */
	public static float calculateDotProduct(Point3f point1, Point3f point2, Point3f point3) throws IllegalArgumentException  {
		if ((point1 != null) && (point2 != null) && (point3 != null)) {
			// Calculate the Unit Vector P1 ----> P2.
			Vector3f uVector1 = calculateUnitVector(point1, point2);

			// Calculate the Unit Vector P1 ----> P3.
			Vector3f uVector2 = calculateUnitVector(point1, point3);
			
			// Both vectors are unit length, so this is the cosine of the angle at point1: positive
			// when acute, zero when right, negative when obtuse. A point equal to point1 gives
			// NaN.
			float dotProd = ((uVector1.x * uVector2.x) + (uVector1.y * uVector2.y) + (uVector1.z * uVector2.z));
			
			return dotProd;
		}
		else {
			throw new IllegalArgumentException("Points can not be null");
		}
	}
	
	/**
	 * Calculate the Unit Vector P1 ----> P2 //*****************
	 * ////////////////////////////////////////////////
	 * Unit Vector = Vector / IVector I ----> (Length of Vector)
	 * ////////////////////////////////////////////////
	 * x = (x2 - x1) / length
	 * y = (y2 - y1) / length
	 * z = (z2 - z1) / length 
	 * 
	 * @param point1 Start point.
	 * @param point2 end point.
	 * @return the unit vector.
	 */
	public static Vector3f calculateUnitVector(Point3f point1, Point3f point2) {
		// Equal points give a zero length and NaN components; getUnitVector returns a zero vector
		// instead.
		float length = point1.distance(point2);
		float vX = (point2.x - point1.x) / length;
		float vY = (point2.y - point1.y) / length;
		float vZ = (point2.z - point1.z) / length;
		
		return new Vector3f(vX, vY, vZ);
	}

	public static Vector3d calculateUnitVector(Point3d point1, Point3d point2) {
		double length = point1.distance(point2);
		double vX = (point2.x - point1.x) / length;
		double vY = (point2.y - point1.y) / length;
		double vZ = (point2.z - point1.z) / length;
		
		return new Vector3d(vX, vY, vZ);
	}
	
	public static boolean rectangleContains(Point3f R1, Point3f R2, Point3f p) {
		// R1 must be the lower corner and R2 the upper, each widened by 0.1; z is ignored. With R1
		// (0,0) and R2 (10,10), the point (10.05,-0.05) is inside.
		return (p.x >= R1.x - 0.1f) && (p.y >= R1.y - 0.1f) && (p.x <= R2.x + 0.1f) && (p.y <= R2.y + 0.1f);
	}

    public static boolean isPointWithinRect(Point3f s1, Point3f s2, Point3f p) {
        // On each axis, p lies between s1 and s2 exactly when its distances to both ends sum to
        // their gap, so the corner order does not matter. For example, s1.x 0, s2.x 10 and p.x 12
        // give 14 against 10, which is outside.
        return ( isSameFloat(Math.abs(p.x - s1.x) + Math.abs(p.x - s2.x), Math.abs(s1.x - s2.x), 0.1f) &&
                 isSameFloat(Math.abs(p.y - s1.y) + Math.abs(p.y - s2.y), Math.abs(s1.y - s2.y), 0.1f));
    }

    public static boolean isPointWithinRect(Point3f s1, Point3f s2, Point3f p, float tolerance) {
        return ( isSameFloat(Math.abs(p.x - s1.x) + Math.abs(p.x - s2.x), Math.abs(s1.x - s2.x), tolerance) &&
                 isSameFloat(Math.abs(p.y - s1.y) + Math.abs(p.y - s2.y), Math.abs(s1.y - s2.y), tolerance));
    }

    public static boolean isPointWithinCube(Point3f s1, Point3f s2, Point3f p, float tolerance) {
        return ( isSameFloat(Math.abs(p.x - s1.x) + Math.abs(p.x - s2.x), Math.abs(s1.x - s2.x), tolerance) &&
                 isSameFloat(Math.abs(p.y - s1.y) + Math.abs(p.y - s2.y), Math.abs(s1.y - s2.y), tolerance) &&
                 isSameFloat(Math.abs(p.z - s1.z) + Math.abs(p.z - s2.z), Math.abs(s1.z - s2.z), tolerance));
    }

	public static boolean isPointWithinCube(BoundingCube s, Point3f p, float tolerance) {
		return isPointWithinCube(MathLibraryConversions.toJavaPoint3f(s.getLower()), MathLibraryConversions.toJavaPoint3f(s.getUpper()), p, tolerance);
	}

    /**
     * precision is relative: scales 2 and 2.002 have a ratio of 1.001, which passes when precision
     * exceeds 0.001.
     */
    public static boolean isSameAffineScale(AffineTransform a1, AffineTransform a2, double precision) {
        // Scales that are both near zero count as the same; otherwise their ratio is compared with 1.
        boolean scaleXIsSame = (Math.abs(a1.getScaleX()) < 0.00001f && Math.abs(a2.getScaleX()) < 0.00001f ||
							    Math.abs(a2.getScaleX()) > 0.00001f && Math.abs(a1.getScaleX() / a2.getScaleX() - 1) < precision);
        boolean scaleYIsSame = (Math.abs(a1.getScaleY()) < 0.00001f && Math.abs(a2.getScaleY()) < 0.00001f ||
							    Math.abs(a2.getScaleY()) > 0.00001f && Math.abs(a1.getScaleY() / a2.getScaleY() - 1) < precision);

        return scaleXIsSame && scaleYIsSame;
    }

    
    /**
     * The product is Rz * Ry * Rx, so a transformed vector is rotated about x first, then y, then
     * z. The result holds rotation only, with no translation.
     */
    public static Matrix4f createSpaceFromNormal(Point3f p1, Point3f p2) {
        // find the angles to rotate around the x, y & z axis
        float deltaX = p2.x - p1.x;
        float deltaY = p2.y - p1.y;
        float deltaZ = p2.z - p1.z;
        float xRot = (float) Math.atan2(deltaZ, deltaY);
        float yRot = (float) Math.atan2(deltaZ, deltaX);
        float zRot = (float) Math.atan2(deltaY, deltaX);

        Matrix4f xRotMat = new Matrix4f();
        Matrix4f yRotMat = new Matrix4f();
        Matrix4f zRotMat = new Matrix4f();
        Matrix4f tRotMat = new Matrix4f();
        Matrix4f zTransMat = new Matrix4f();
        zTransMat.setIdentity();
        tRotMat.setIdentity();
        zRotMat.setIdentity();
        yRotMat.setIdentity();
        xRotMat.setIdentity();
        
        zRotMat.rotZ(zRot);
        xRotMat.rotX(xRot);
        yRotMat.rotY(yRot);
        tRotMat.mul(zRotMat);
        tRotMat.mul(yRotMat);
        tRotMat.mul(xRotMat);
        return tRotMat;
    }

    public static Vector3f getUnitVector(Point3f pt1, Point3f pt2) {
		Vector3f unitVector = new Vector3f();
    	float length = pt1.distance(pt2);
    	// Points closer than 0.001 yield a zero vector instead of NaN components, so
    	// getPointAlongVector then returns the start unchanged.
    	if (!MathUtilities.isSameFloat(length, 0, 0.001f)) {
			unitVector.x = (pt2.x - pt1.x) / length;
			unitVector.y = (pt2.y - pt1.y) / length;
			unitVector.z = (pt2.z - pt1.z) / length;
		}

    	return unitVector;
	}

    public static Vector3d getUnitVector(Point3d pt1, Point3d pt2) {
		Vector3d unitVector = new Vector3d();
    	double length = pt1.distance(pt2);
    	if (!MathUtilities.isSameDouble(length, 0, 0.00001f)) {
			unitVector.x = (pt2.x - pt1.x) / length;
			unitVector.y = (pt2.y - pt1.y) / length;
			unitVector.z = (pt2.z - pt1.z) / length;
		}

    	return unitVector;
	}
    
	public static Point3d getPointAlongVector(double distance, Point3d start, Point3d end) {
		Vector3d vector = getUnitVector(start, end);
		Point3d point = new Point3d(start);
		
		point.x += (distance * vector.x);
		point.y += (distance * vector.y);
		point.z += (distance * vector.z);
		
		return point;
    }

	public static Point3f getPointAlongVector(float distance, Point3f start, Point3f end) {
		Vector3f vector = getUnitVector(start, end);
		Point3f point = new Point3f(start);
		
		point.x += (distance * vector.x);
		point.y += (distance * vector.y);
		point.z += (distance * vector.z);
		
		return point;
    }

	public static Point3d getPointAlongVector(double distance, Point3d start, Vector3d vectorEnd) {
		Point3d point = new Point3d(start);
		
    	double vX = vectorEnd.x;
    	double vY = vectorEnd.y;
    	double vZ = vectorEnd.z;
		
		double mag = Math.sqrt( (vX * vX) + (vY * vY) + (vZ * vZ) );
		// The direction need not be normalized, and a zero vector leaves the start unchanged. For
		// example, distance 5 along (3,4,0) from the origin gives (3,4,0).
		if (mag > 0) {
			point.x += distance * vX / mag;
	    	point.y += distance * vY / mag;
	    	point.z += distance * vZ / mag;
		}
		
		return point;
	}

	public static Point3f getPointAlongVector(float distance, Point3f start, Vector3f vectorEnd) {
		Point3f point = new Point3f(start);
		
    	float vX = vectorEnd.x;
    	float vY = vectorEnd.y;
    	float vZ = vectorEnd.z;
		
		float mag = (float) Math.sqrt( (vX * vX) + (vY * vY) + (vZ * vZ) );
		if (mag > 0) {
			point.x += distance * vX / mag;
	    	point.y += distance * vY / mag;
	    	point.z += distance * vZ / mag;
		}
		
		return point;
	}

	public static Vector3f getPointAlongVector(float distance, Vector3f start, Vector3f end) {
		// The y and z of both inputs are swapped before stepping, and the result is returned in
		// that swapped order. For example, start (0,0,0), end (0,10,0) and distance 2 give
		// (0,0,2).
		Point3f startPt = new Point3f(start.x, start.z, start.y);
		Vector3f vector = getUnitVector(startPt, new Point3f(end.x, end.z, end.y));
		Point3f point = new Point3f(startPt);
		
		point.x += (distance * vector.x);
		point.y += (distance * vector.y);
		point.z += (distance * vector.z);
		
		Vector3f translatePt = new Vector3f();
		translatePt.x = point.x;
		translatePt.y = point.y;
		translatePt.z = point.z;
		
		return translatePt;
    }

	public static float ptSegDist(Point3f segStart, Point3f segEnd, Point3f pt) {
		return (float) Line2D.ptSegDist(segStart.x, segStart.y, segEnd.x, segEnd.y, pt.x, pt.y);
	}
	
	public static float ptSegDist(Point2f segStart, Point2f segEnd, Point2f pt) {
		return (float) Line2D.ptSegDist(segStart.x, segStart.y, segEnd.x, segEnd.y, pt.x, pt.y);
	}

	public static boolean areSegmentsIntersect(Point3f point1, Point3f point2, Point3f point3, Point3f point4) {
		return Line2D.linesIntersect(point1.x,point1.y,point2.x,point2.y,point3.x,point3.y,point4.x,point4.y);
	}
	
	public static boolean areSegmentsIntersect(Point2f point1, Point2f point2, Point2f point3, Point2f point4) {
		return Line2D.linesIntersect(point1.x,point1.y,point2.x,point2.y,point3.x,point3.y,point4.x,point4.y);
	}
	
	/**
	 * Calculate if segment intersects a curve.
	 * @param point1 Start segment point
	 * @param point2 End segment point
	 * @param curveTo Curve to test.
	 * @return true if a intersection is found.
	 */
	public static boolean doesSegmentIntersectCirve(Point2f point1, Point2f point2, Vector curveTo) {
		// The Vector must hold Point2f vertices; consecutive pairs form the segments. Fewer than
		// two points never intersect.
		int eSize = curveTo.size();
		if (eSize > 1) {
			int index = 0;
	        Point2f pt1 = (Point2f) curveTo.get(index);
	        Point2f pt2 = (Point2f) curveTo.get(index + 1);

	        if (areSegmentsIntersect(point1, point2, pt1, pt2)) {
	        	return true;
	        }

	        for (int k = 1; k < eSize - 1; k++) {
	        	pt1 = pt2;
	        	pt2 = (Point2f) curveTo.get(k + 1);
		        if (areSegmentsIntersect(point1, point2, pt1, pt2)) {
		        	return true;
		        }
	        }
		}
		return false;
	}

	/**
	 * Every segment of curveFrom is tested against every segment of curveTo, stopping at the first
	 * hit.
	 */
	public static boolean areTwoCirvesIntersect(Vector curveFrom, Vector curveTo) {
		int eSize = curveFrom.size();
		int fSize = curveTo.size();

		if (eSize > 1 && fSize > 1) {
			int i = 0;
	        Point2f pt1 = (Point2f) curveFrom.get(i);
	        Point2f pt2 = (Point2f) curveFrom.get(i + 1);

	        if (doesSegmentIntersectCirve(pt1, pt2, curveTo)) {
	        	return true;
	        }

	        for (int k = 1; k < eSize - 1; k++) {
	        	pt1 = pt2;
	        	pt2 = (Point2f) curveFrom.get(k + 1);
		        if (doesSegmentIntersectCirve(pt1, pt2, curveTo)) {
		        	return true;
		        }
	        }
		}
		return false;
	}
	
	public static boolean areSegmentsParallel(Point2f p1, Point2f p2, Point2f p3, Point2f p4, float tolerance) {
		final float TWO_PI = (float) (Math.PI * 2);
		// Segments that cross or touch count as not parallel, so collinear overlapping segments
		// return false. Opposite directions count as parallel because a difference near π or 2π
		// also matches.
		boolean intersect = areSegmentsIntersect(p1, p2, p3, p4);
		if (intersect) {
			return false;
		}
		
		float bSegmentRotation = calculateRotation(p1, p2);
		float aSegmentRotation = calculateRotation(p3, p4);
		
		float diffRotation = Math.abs(bSegmentRotation - aSegmentRotation);
		
		if (isSameFloat(diffRotation, 0, tolerance) || isSameFloat(diffRotation, (float) Math.PI, tolerance)
															|| isSameFloat(diffRotation, TWO_PI,      tolerance)) {
			return true;
		}
		return false;
	}
	
	public static float shortestDistanceBetweenSegments(Point2f p1, Point2f p2, Point2f p3, Point2f p4) {
		float shortestDistance;
		
		// For segments that do not intersect in a plane, the minimum always falls at an end point
		// of one of them, so these four point-to-segment distances are enough.
		if (areSegmentsIntersect(p1,p2,p3,p4))
			return 0;
		
		shortestDistance = ptSegDist(p1,p2,p3);
		float temp;
		temp = ptSegDist(p1,p2,p4); if (temp < shortestDistance) shortestDistance = temp;
		temp = ptSegDist(p3,p4,p1); if (temp < shortestDistance) shortestDistance = temp;
		temp = ptSegDist(p3,p4,p2); if (temp < shortestDistance) shortestDistance = temp;
		
		return shortestDistance;
	}
	
	public static float shortestDistanceBetweenCurves(Vector curveTo1, Vector curveTo2)
	{
		// If either curve has fewer than two points, no pair is measured and Float.MAX_VALUE is
		// returned.
		float shortestDistance = Float.MAX_VALUE;
		
		Point2f p1 = null;
		Point2f p2 = null;
		
		for (int i = 0; i < curveTo1.size() - 1; i++)
		{
			if (i == 0)
				p1 = (Point2f) curveTo1.get(i);
			else
				p1 = p2;
			
			p2 = (Point2f) curveTo1.get(i + 1);
			
			Point2f p3 = null;
			Point2f p4 = null;
			for (int j = 0; j < curveTo2.size() - 1; j++)
			{
				if (j == 0)
					p3 = (Point2f) curveTo2.get(j);
				else
					p3 = p4;
				
				p4 = (Point2f) curveTo2.get(j + 1);
				
				float d = shortestDistanceBetweenSegments(p1,p2,p3,p4);

				if (d < shortestDistance)
				{
					shortestDistance = d;
				}
			}
		}
		
		return shortestDistance;
	}
	/**
	 * 
	 * @param pt1 starting segment point.
	 * @param pt2 end segment point.
	 * @return The distance
	 */
	private static double distance(Point3f pt1, Point3f pt2) {
		// Only x and y are measured.
		double distance = 0;
		double sideA = pt2.x - pt1.x;
		double sideB = pt2.y - pt1.y;
		distance = Math.sqrt((sideA * sideA) + (sideB * sideB));

		return distance; 
	}
	
	public static Point3f  getOffset(float offset, Point3f pt1, Point3f pt2) {
		double distance = distance(pt1, pt2);
		// The absolute value folds the angle into 0 to π/2, so both output components are
		// non-negative whatever the segment direction. For example, pt1 (0,0), pt2 (-3,4) and
		// offset 10 give (6,8,0). Coincident points divide by zero.
		double angle = Math.acos(Math.abs(pt1.x - pt2.x) / distance);

		double y = offset * Math.sin(angle);
		double x = offset * Math.cos(angle);
		
		return new Point3f((float)x, (float)y, 0f);
        
	}

	public static Point3f convertPointToOtherLocalSpace(EntityObject sourceEntity, Point3f point) {
		Point3f result = new Point3f(point);
		if (sourceEntity != null) {
			// The inversion works on a copy of the entity matrix. With a null entity, an unchanged
			// copy of the point is returned.
			Matrix4f inverseConvAxis = new Matrix4f(sourceEntity.getEntWorldSpaceMatrix());
			inverseConvAxis.invert();
			inverseConvAxis.transform(result);
		}
		return result;
	}

	public static boolean isInfinitePoint(Point3f v) {
		boolean infiniteNumber = false; 
		if (Float.isInfinite(v.x) || Float.isInfinite(v.y) || Float.isInfinite(v.x)) {
			infiniteNumber = true;
		}
		if (Float.isNaN(v.x) || Float.isNaN(v.y) || Float.isNaN(v.x)) {
			infiniteNumber = true;
		}
		return infiniteNumber;		 
	}
	
	public static float findDifferenceBetweenAngles(float theta1, float theta2) {
		float diff = theta1 - theta2;
		diff = normalizeTwoRotations(diff);
		return Math.abs(diff);
	}
	public static String point3fToString(Tuple3f p3f, DecimalFormat df) {
		StringBuffer strB = new StringBuffer();
		strB.append("(");
		strB.append(df.format(p3f.x));
		strB.append(",");
		strB.append(df.format(p3f.y));
		strB.append(",");
		strB.append(df.format(p3f.z));
		strB.append(")");
		return strB.toString();
	}
	
	public static boolean collisionRectangleVSRectangle(Rectangle a, Rectangle b) {
		// The comparisons are strict, so rectangles whose edges only touch still collide. For
		// example, a at x 0 with width 10 collides with b at x 10.
		if ((a.x + a.width) < b.x) 			    return (false);
		if ((a.x) > (b.x + b.width)) 			return (false);
		if ((a.y + a.height) < (b.y)) 			return (false);
		if ((a.y) > (b.y + b.height)) 			return (false);
		return (true);
	}
	
	public static String getPoint3fAsString(Point3f pt) {
		String ptString = null;
		if (pt != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("(");
			sb.append(pt.x);
			sb.append(",");
			sb.append(pt.y);
			sb.append(",");
			sb.append(pt.z);
			sb.append(")");
			ptString = sb.toString();
		}
		else {
			ptString = "(null)";
		}
		return ptString;
	}
	
	/**
	 * Calculates a compounding discount from three percentage discounts.
	 * @param discount1 First discount, in percent.
	 * @param discount2 Second discount, in percent.
	 * @param discount3 Third discount, in percent.
	 * @return The total discount as a fraction of the original price.
	 */
	public static float calculateTieredDiscount(float discount1, float discount2, float discount3) {
		// The discounts compound rather than add: 10, 20 and 0 percent give 0.9*0.8*1 = 0.72, so
		// the result is 0.28, not 0.30.
		float d1 = 1 - (discount1/100);
		float d2 = 1 - (discount2/100);
		float d3 = 1 - (discount3/100);
		
		float result = d1 * d2 * d3;
		result = 1 - (result);
		return result;
	}
	
	/**
	 * Gets non-normalized rotation
	 * @param startX The start X of the vector.
	 * @param startY The start Y of the vector.
	 * @param endX The end X of the vector.
	 * @param endY The end Y of the vector.
	 * @return 0 to 360 degrees of rotation.
	 */
	public static float getNonNormalizedAngleDegrees(float startX, float startY, float endX, float endY) {
		float deltaX = endX - startX;
		float deltaY = endY - startY;
		
		float angleInRadians = (float)Math.atan2(deltaY, deltaX);
		// atan2 returns -π to π; negative angles are shifted by 2π, so the result is 0 up to but
		// not including 360. A delta of (0,-1) gives 270, and a zero delta gives 0.
		if(angleInRadians < 0) {
			angleInRadians = (2 * (float)Math.PI) + angleInRadians;
		}
		return (float)Math.toDegrees(angleInRadians);
	}


	public static boolean segmentContainsSegment(Point3f point1, Point3f point2, Point3f point3, Point3f point4) {
		float dist1 = point3.distance(point4);
		float dist2 = point3.distance(point1);
		float dist3 = point3.distance(point2);
		float dist4 = point4.distance(point1);
		float dist5 = point4.distance(point2);
		
		boolean contained1 = false;
		boolean contained2 = false;
		
		// Each of point1 and point2 must lie on segment 3-4: its distances to both ends must sum
		// to that segment's length within 0.02. For example, on (0,0)-(10,0), the point (4,0)
		// gives 4+6 = 10.
		if (isSameFloat(dist2 + dist4, dist1, 0.02f)) {
			contained1 = true;
		}
		if (isSameFloat(dist3 + dist5, dist1, 0.02f)) {
			contained2 = true;
		}
		
		return contained1 && contained2;
	}
	
	public static Point3f[] calcAxisAlignedBoundingRectXY(Collection<Point3f> shape) {
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		
		// An empty collection gives two origin points rather than the MAX_VALUE seeds. z is always
		// 0.
		if (shape.size()==0) {
			return new Point3f[] {new Point3f(0.0f, 0.0f, 0.0f), new Point3f(0.0f, 0.0f, 0.0f) };
		}
		
		for(Point3f p: shape) {
			if (p.x < minX) {
				minX = p.x;
			}
			if (p.y < minY) {
				minY = p.y;
			}
			if (p.x > maxX) {
				maxX = p.x;
			}
			if (p.y>maxY) {     
				maxY = p.y;
			}
		}

		return new Point3f[] { new Point3f(minX, minY, 0.0f), new Point3f(maxX, maxY, 0.0f) };
	}
}
