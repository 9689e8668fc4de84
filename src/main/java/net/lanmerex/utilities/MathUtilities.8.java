package net.lanmerex.utilities;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.Collection;
import java.util.List;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class MathUtilities
{
    /**
     * Returns the three world unit axes after they are turned by the bearings.
     */
    public static Vector3d[] createCoordinates(Vector3f bearings)
    {
        // First generate a matrix containing the simulated joint's rotations.
        Matrix4f rotXMatrix = new Matrix4f();
        rotXMatrix.setIdentity();
        rotXMatrix.rotX(bearings.x);

        Matrix4f rotYMatrix = new Matrix4f();
        rotYMatrix.setIdentity();
        rotYMatrix.rotY(bearings.y);

        Matrix4f rotZMatrix = new Matrix4f();
        rotZMatrix.setIdentity();
        rotZMatrix.rotZ(bearings.z);

        // The result is Rx·Ry·Rz, so on a point the Z rotation acts first, then Y, then X, all
        // about fixed world axes. For bearings (0, 0, π/2), (1, 0, 0) maps to (0, 1, 0).
        rotXMatrix.mul(rotYMatrix);
        rotXMatrix.mul(rotZMatrix);

        // The array keeps this order: index 1 comes from (0, 1, 0) and index 2 from (0, 0, 1).
        // Callers in this class unpack it as x, z, y.
        Point3f xAxis = new Point3f(1, 0, 0);
        Point3f zAxis = new Point3f(0, 1, 0);
        Point3f yAxis = new Point3f(0, 0, 1);

        rotXMatrix.transform(xAxis);
        rotXMatrix.transform(zAxis);
        rotXMatrix.transform(yAxis);

        // Generate vectors corresponding to the rotations.  
        Vector3d[] newCoords = new Vector3d[3];

        newCoords[0] = new Vector3d(xAxis.x, xAxis.y, xAxis.z);
        newCoords[1] = new Vector3d(zAxis.x, zAxis.y, zAxis.z);
        newCoords[2] = new Vector3d(yAxis.x, yAxis.y, yAxis.z);
        return newCoords;
    }


    public static Vector3f getRotationVectorAfterApplyingXYZrotations(Vector3f currentBearings, Vector3f rotationsToApply)
{
    final double precision = .0001f;
    // Use precision as angle tolerance when comparing vector rotations.
    double angleTolerance = precision;

    // Convert the simulation's current orientation from Euler Angles 
    //  to a set of local coordinates within the world.
    Vector3d[] bearingsVectors1 = createCoordinates(currentBearings);
    Vector3d x1 = bearingsVectors1[0];
    Vector3d z1 = bearingsVectors1[1];
    Vector3d y1 = bearingsVectors1[2];

    // Apply any new rotations  to the current orientation. 
    // This is done in the same order as the joint does it, 
    // so this method can be used to facilitate in rendering 
    // gestures for a joint that has a limitation on the order 
    // of rotations.                
    double yawDelta = rotationsToApply.x;
    double pitchDelta = rotationsToApply.y;
    double rollDelta = rotationsToApply.z;

    // Each step turns all three axes about an axis already moved by the previous step, so the x,
    // z, y order matters. rotationsToApply.y turns about z2, and .z turns about y3.
    Vector3d[] newCoords = rotateCoordinates(x1, yawDelta, x1, z1, y1);
    Vector3d x2 = newCoords[0];
    Vector3d z2 = newCoords[1];
    Vector3d y2 = newCoords[2];

    Vector3d[] newCoords1 = rotateCoordinates(z2, pitchDelta, x2, z2, y2);
    Vector3d x3 = newCoords1[0];
    Vector3d z3 = newCoords1[1];
    Vector3d y3 = newCoords1[2];

    Vector3d[] newCoords2 = rotateCoordinates(y3, rollDelta, x3, z3, y3);
    Vector3d x4 = newCoords2[0];
    Vector3d z4 = newCoords2[1];
    Vector3d y4 = newCoords2[2];

    // Rotation vector representing the translation between the initial world axes,
    // and the current axes of orientation.
    Vector3d xInWorld = new Vector3d(1, 0, 0);
    Vector3d zInWorld = new Vector3d(0, 1, 0);
    Vector3d yInWorld = new Vector3d(0, 0, 1);
    // The turned axes are measured against the world axes, so the result is the full new
    // orientation, not the deltas.
    Vector3d newBearingsVector = getRotationVector(xInWorld, zInWorld, yInWorld, x4, z4, y4, (float) angleTolerance);

    return new Vector3f(newBearingsVector);
}

public static Point3f getPointAfterApplyingXYZrotations(Vector3f eulerAnglesBearings, Vector3f eulerAnglesRotation, 
                                                          Point3f initialPoint, Point3f pivotPointOfBody)
{
    // Convert the simulation's current orientation from Euler Angles 
    //  to a set of local coordinates within the world.
    Vector3d[] bearingsVectors = createCoordinates(eulerAnglesBearings);
    Vector3d x1 = bearingsVectors[0];
    Vector3d z1 = bearingsVectors[1];
    Vector3d y1 = bearingsVectors[2];
    
    // Apply any new rotations  to the current orientation. 
	// This is done in the same order as the joint does it, 
	// so this method can be used to facilitate in rendering 
	// gestures for a joint that has a limitation on the order 
	// of rotations.  
	double yawDelta = eulerAnglesRotation.x;
	double pitchDelta = eulerAnglesRotation.y;
	double rollDelta = eulerAnglesRotation.z;

    // Get the required axes for the rotations.  This needs to be done
    //  as a series- each time the rotations are applied, the new rotation
    //  vectors need to be obtained.
    Point3d point = new Point3d(initialPoint);
    Point3d pivotPoint = new Point3d(pivotPointOfBody);
    // Yaw (perform on x')
    Point3d yawedPoint = rotatePoint(point, x1, Math.cos(yawDelta), Math.sin(yawDelta), pivotPoint);

    // Each step takes its axis from the frame left by the step before it.
    Vector3d[] newCoords = rotateCoordinates(x1, yawDelta, x1, z1, y1);
    Vector3d x2 = newCoords[0];
    Vector3d z2 = newCoords[1];
    Vector3d y2 = newCoords[2];

    // Pitch (perform on z')
    Point3d pitchedPoint = rotatePoint(point, z2, Math.cos(pitchDelta), Math.sin(pitchDelta), yawedPoint);

    Vector3d[] newCoords2 = rotateCoordinates(z2, pitchDelta, x2, z2, y2);
    Vector3d x3 = newCoords2[0];
    Vector3d z3 = newCoords2[1];
    Vector3d y3 = newCoords2[2];

    // Roll (perform on y')
    Point3d rolledPoint = rotatePoint(point, y3, Math.cos(rollDelta), Math.sin(rollDelta), pitchedPoint);
    		

    return new Point3f(rolledPoint);
}

    public static Vector3f getRotationVector(Vector3f currentBearingsA, Vector3f currentBearingsB)
    {
        final double precision = .0001f;
        // Use precision as angle tolerance when comparing vector rotations.
        double angleTolerance = precision;

        // Convert two sets of Euler Angles to unit coordinate system representations.  
        // From there, get the rotation vector between them. 
        Vector3d[] bearingsVectorsA = createCoordinates(currentBearingsA);
        Vector3d xA = bearingsVectorsA[0];
        Vector3d zA = bearingsVectorsA[1];
        Vector3d yA = bearingsVectorsA[2];

        Vector3d[] bearingsVectorsB = createCoordinates(currentBearingsB);
        Vector3d xB = bearingsVectorsB[0];
        Vector3d zB = bearingsVectorsB[1];
        Vector3d yB = bearingsVectorsB[2];

        Vector3d rotation = getRotationVector(xA, zA, yA, xB, zB, yB, (float) angleTolerance);

        return new Vector3f(rotation);
    }

    /**
     * Splits the turn from the A axes to the B axes into an X, Y, Z angle triple. precision is a
     * tolerance in radians.
     */
    public static Vector3d getRotationVector(Vector3d xAInWorld, Vector3d zAInWorld, Vector3d yAInWorld,
                                               Vector3d xBInWorld, Vector3d zBInWorld, Vector3d yBInWorld, float precision)
    {
        // Find the rotation from the A set to the B set, applied around X, then Y, then Z.
        Vector3d newRotationVector = new Vector3d();

        // These are copies, so rotateCoordinates and the helpers below receive them instead of the
        // caller's vectors.
        Vector3d xA = new Vector3d(xAInWorld);
        Vector3d zA = new Vector3d(zAInWorld);
        Vector3d yA = new Vector3d(yAInWorld);

        double alpha = 0;
        double beta = 0;

        // If the third axes already line up, only the rotation around Z is left.
        if (yBInWorld.angle(yA) < precision)
        {
            newRotationVector.set(alpha, beta, getRotationAroundZ(xA, zA, yA, xBInWorld, zBInWorld, yBInWorld, precision));
            return newRotationVector;
        }

        // Rotation around the X-axis.
        alpha = getRotationAroundX(xA, zA, yA, xBInWorld, zBInWorld, yBInWorld, precision);

        // Update to reflect new rotated coordinates...
        Vector3d[] newCoords = rotateCoordinates(xA, alpha, xA, zA, yA);
        xA = newCoords[0];
        zA = newCoords[1];
        yA = newCoords[2];

        // After the X step, beta stays 0 if the third axes now agree.
        if (yBInWorld.angle(yA) < precision)
        {
            newRotationVector.set(alpha, beta, getRotationAroundZ(xA, zA, yA, xBInWorld, zBInWorld, yBInWorld, precision));
            return newRotationVector;
        }

        // Rotation around the Y-axis.
        beta = getRotationAroundY(xA, zA, yA, xBInWorld, zBInWorld, yBInWorld, precision);

        // Update to reflect new rotation values...
        Vector3d[] newCoords2 = rotateCoordinates(zA, beta, xA, zA, yA);

        newRotationVector.set(alpha, beta,
                getRotationAroundZ(newCoords2[0], newCoords2[1], newCoords2[2], xBInWorld, zBInWorld, yBInWorld, precision));
        return newRotationVector;
    }

    /**
* Get the rotation vector between the axes of two transforms.
* @param oldlocalRotations
* @param newlocalRotations
*/
public static Vector3f convertRotations(Matrix4f oldlocalRotations, Matrix4f newlocalRotations)
	{
		final double precision = .0001f;
    // Use precision as angle tolerance when comparing vector rotations.
    double angleTolerance = precision;

    // Matrix4f.transform(Point3f) also applies translation, so the transformed origin is
    // subtracted below to leave only the axis directions.
    Point3f worldPosition = new Point3f();
    Point3f x = new Point3f(1, 0, 0);
    Point3f y = new Point3f(0, 1, 0);
    Point3f z = new Point3f(0, 0, 1);
    {
        Matrix4f localRotations = oldlocalRotations;

        localRotations.transform(worldPosition);
        localRotations.transform(x);
        localRotations.transform(y);
        localRotations.transform(z);
    }

    Point3f newWorldPosition = new Point3f();
    Point3f newX = new Point3f(1, 0, 0);
    Point3f newY = new Point3f(0, 1, 0);
    Point3f newZ = new Point3f(0, 0, 1);
    {
        Matrix4f localRotations = newlocalRotations;

        localRotations.transform(newWorldPosition);
        localRotations.transform(newX);
        localRotations.transform(newY);
        localRotations.transform(newZ);
    }

    Vector3d x1 = new Vector3d(x.x - worldPosition.x, x.y - worldPosition.y, x.z - worldPosition.z);
    Vector3d y1 = new Vector3d(y.x - worldPosition.x, y.y - worldPosition.y, y.z - worldPosition.z);
    Vector3d z1 = new Vector3d(z.x - worldPosition.x, z.y - worldPosition.y, z.z - worldPosition.z);

    Vector3d xB = new Vector3d(newX.x - newWorldPosition.x, newX.y - newWorldPosition.y, newX.z - newWorldPosition.z);
    Vector3d yB = new Vector3d(newY.x - newWorldPosition.x, newY.y - newWorldPosition.y, newY.z - newWorldPosition.z);
    Vector3d zB = new Vector3d(newZ.x - newWorldPosition.x, newZ.y - newWorldPosition.y, newZ.z - newWorldPosition.z);

    x1 = normalizeRotationVector(x1);
    y1 = normalizeRotationVector(y1);
    z1 = normalizeRotationVector(z1);

    // The new axes go in as the first set and the old ones as the second, so the angles run from
    // the new frame to the old one. The image of (0, 1, 0) fills the second slot, as in
    // createCoordinates.
    Vector3d newLocalRotationVector = getRotationVector(normalizeRotationVector(xB), normalizeRotationVector(yB),
                                                        normalizeRotationVector(zB), x1, y1, z1, (float) angleTolerance);

    return new Vector3f((float) newLocalRotationVector.x, (float) newLocalRotationVector.y, (float) newLocalRotationVector.z);
	}

    public static float getAlphaBetweenStartEndPoint(Point3f startPoint, Point3f endPoint, Point3f apex)
	{
		float alpha = 0;
		
		// edgeBC joins apex and start, edgeAC joins end and apex, and edgeAB joins start and end.
		// alpha is the angle at the end point.
		float edgeBC = apex.distance(startPoint);
		float edgeAC = endPoint.distance(apex);
		float edgeAB = startPoint.distance(endPoint);
		
		// This also catches the end point coinciding with the apex (edgeAC = 0), which would
		// otherwise divide by zero below.
		if(isSameFloat(edgeBC, edgeAC + edgeAB, .001f))
		{
			alpha = (float)Math.PI; // The end point lies on the line between the start point and the apex.
		}
		else if(isSameFloat(edgeAC, edgeBC + edgeAB, .001f) || isSameFloat(edgeAB, edgeAC + edgeBC, .001f))
		{
			// Rotation should not occur here as it would be impossible to get to the destination.
			alpha = 0; // Set it to zero, it doesn't matter.
		}
		else
		{
			// Use cosine rule to find this angle...
			alpha = (float)Math.acos((edgeAC * edgeAC + edgeAB * edgeAB - edgeBC * edgeBC) / 
					(2 * edgeAC * edgeAB));
		}
		
		return alpha;		
	}	
	
	public static Pair<Point3f, Point3f> calculateArcTangentPoints(float arcRadius, 
			float alpha, Point3f midPoint, Point3f segmentCenter, Point3f newSegmentEnd)
	{
		// An exact comparison works because getAlphaBetweenStartEndPoint returns exactly
		// (float)Math.PI or 0 in its degenerate cases. A value that is only close passes through.
		if(alpha == (float)Math.PI || alpha == 0)
		{
			throw new RuntimeException("Can't call calculateArcTangentPoints for alpha 0 or 180");
		}
		
		// This is the tangent length from the corner for a circle of radius arcRadius inside an
		// angle alpha. With alpha = π/2 and radius 1 it is 1.
		float edgeAC = arcRadius / (float)Math.tan(alpha / 2);
		
		Pair<Point3f, Point3f> arcTangents = new Pair<Point3f, Point3f>();
		arcTangents.first = MathUtilities.getPointAlongVector(edgeAC, 
				segmentCenter, midPoint);
		arcTangents.second = MathUtilities.getPointAlongVector(edgeAC, 
				segmentCenter, newSegmentEnd);
		
		return arcTangents;
	}
	
	public static Point3f calculateArcCenterPoint(float alpha, Point3f segmentStart, 
			Point3f midPoint, Point3f newSegmentEnd)
	{
		if(alpha == (float)Math.PI || alpha == 0)
		{
			throw new RuntimeException("Can't call calculateArcCentPoint for alpha 0 or 180");
		}
		
		float edgeAB = segmentStart.distance(newSegmentEnd);		
		Point3f midPointOfA = MathUtilities.calculateMidpoint(segmentStart, midPoint);
		// As alpha nears π, cos(alpha / 2) nears 0 and edgeCE grows without bound. With alpha =
		// π/2, edgeCE is about 1.414 × edgeAB.
		float edgeCE = edgeAB / (float)Math.cos(alpha / 2);
		
		Point3f apexCenter = 
			getPointAlongVector(edgeCE, newSegmentEnd, midPointOfA);
		
		return apexCenter;
	}
	
	public static void calculate3DArc(Point3f startPoint, Point3f endPoint, Point3f centerPoint, Collection<Point3f> arcPoints, int levelOfRecursion)
	{		
		// The radius is taken from startPoint only, so endPoint is assumed to lie at the same
		// distance from centerPoint.
		float segmentRadius = centerPoint.distance(startPoint);    	
    	
    	Point3f midPointOfArc = getPointAlongVector(segmentRadius, centerPoint, 
    			MathUtilities.calculateMidpoint(startPoint, endPoint));    	
    	
	    // Recursing left, adding the midpoint, then recursing right keeps arcPoints ordered from
	    // start to end. Level n adds 2^(n+1) − 1 points (level 2 adds 7). The endpoints are never
	    // added, and a negative level acts like 0.
	    if(levelOfRecursion > 0)
    		calculate3DArc(startPoint, midPointOfArc, centerPoint, arcPoints, levelOfRecursion-1);    	
	    
    	arcPoints.add(midPointOfArc);
    	
    	if(levelOfRecursion > 0)
	    	calculate3DArc(midPointOfArc, endPoint, centerPoint, arcPoints, levelOfRecursion-1);    	
    	
	}
	
		/**
		 * Return the rotations of the given segment vector relative to the default axes of the world.
		 * @param segmentVector
		 * @return Vector3d representing the angles between the segment and the defaults axes of the world.
		 */
		public static Vector3d getSegmentRotation(Vector3d segmentVector)
		{
			return getSegmentRotation(segmentVector, new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1));
		}
		
		public static Vector3d getSegmentRotation(Vector3d segmentVector, Vector3d defaultVectorForLongitudinalDegree,
													Vector3d defaultVectorForLatitudinalDegree,
													Vector3d defaultVectorForVerticalDegrees)
		{
			float precision = .0001f;
			
			Vector3d segmentRotation = new Vector3d();
			
			double latitude = 0;

			// 1. How much needs to be rotated on the longitudinal plane (around the z-axis)?

			// To find this we must find the perpendicular vector of z in the the segment triangle,
			// and then the angle between that vector and the default x axis.
			Vector3d normalizedSegmentVector = MathUtilities.normalizeRotationVector(segmentVector);

			// A segment at right angles to the vertical default needs only a turn about it. (0, 1,
			// 0) gives (0, 0, π/2).
			if(isSameFloat((float)defaultVectorForVerticalDegrees.angle(normalizedSegmentVector), (float)Math.PI/2,
					 precision)) // If this is true, then the z vector should remain the same...
			{
				segmentRotation.set(0, 0, Math.atan2(normalizedSegmentVector.y, normalizedSegmentVector.x));
				return segmentRotation;
			}
			else
			{		
				// n − (L·n)L removes the part of n along defaultVectorForLatitudinalDegree. This
				// holds only if that vector has unit length.
				Vector3d perpendicularZ = new Vector3d(defaultVectorForLatitudinalDegree);
				perpendicularZ.scale(-defaultVectorForLatitudinalDegree.dot(normalizedSegmentVector));
				perpendicularZ.add(normalizedSegmentVector);

				perpendicularZ = MathUtilities.normalizeRotationVector(perpendicularZ);
				double longitude = perpendicularZ.angle(defaultVectorForLongitudinalDegree);
		
				// angle() returns only 0 to π, so the sign comes from the z component.
				if(perpendicularZ.z > 0)
					longitude = -longitude;
			
				// Now, we have the longitude, we need to find how much it needs to rotate on its latitude:
				// the angle between the projected vector and the segment vector.
				latitude = normalizedSegmentVector.angle(perpendicularZ);

				// Angles below precision count as 0, which also skips the cross product of nearly
				// parallel vectors.
				if(latitude < precision)
					latitude = 0;
				else
				{
					Vector3d lengthVector = new Vector3d(Math.sin(longitude), 0, Math.cos(longitude));

					// The sign of the latitude follows the side the segment lies on.
					Vector3d vectorP = new Vector3d();
					vectorP.cross(perpendicularZ, normalizedSegmentVector);

					if(vectorP.dot(lengthVector) < 0)
						latitude = -latitude;
				}
				
				// With the default axes, (1, 0, 1) projects onto itself, its longitude π/4 is
				// negated because z > 0, and its latitude is 0, giving (0, −π/4, 0).
				segmentRotation.set(0, longitude, latitude);
				return segmentRotation;
			}
		}

		
		/**
		 * Bijective base 26 whose input counts from 1: 1 gives "A", 26 gives "Z", 27 gives "AA"
		 * and 52 gives "AZ", while 0 gives an empty string. radix26_inv reverses it.
		 */
		public static String radix26(int i)
		{			
			String output = "";

			// start with the highest power of 26 to be displayed
			// base 26 is used, with A = 1, Z = 26			
			int natural = i + 1;  
			
			// This is the highest power of 26 that will to be displayed. That is:            
			//digit at charAt(max) will be our highest power of 26.
			int max = (int) (Math.log(25 * natural) / Math.log(26)) - 1;

			for (int step = max; step >= 0; step--)
			{
				// Calculate the value that will be subtracted for this char.
				int deduction = (int) ((Math.pow(26, (step + 1)) - 1) / 25) - 1;
				// For each power of 26, there will be some number of the letter.
				// That is divide the remaining value by the value of the position,
				// and get the remainder.
				if (i > deduction)
				{
					// There is a remainder.  Convert it to base 10.
					int numerator = i - deduction - 1;
					double divisor = Math.pow(26.0, step);
					int remainder = (int) (numerator / divisor) % 26;

					char thisLevel = (char) (remainder + 65);
					output = output + thisLevel;
				}
			}

			return output;
		}
		
		public static int radix26_inv(String i)
		{
			// (This returns the natural count not zero-based, but easily 
			//can be changed by subtracting 1.)		
			int output = 0;

			// Start with the left, or highest power etc.
			for (int step = 0; step < i.length(); step++)
			{
				char thisLevel = (char) (i.charAt(step));
				// Only uppercase A to Z map to 1 to 26. Other characters are not rejected and add
				// values outside that range. An empty string gives 0.
				int thisLevelInt = thisLevel - 64; // base 26, a = 1! Ascii 65 = 1, z = ascii 90 = 26.
				double stepValue = thisLevelInt * Math.pow(26, (i.length() - step - 1));

				// The sum is formed as a double and then narrowed, so a result beyond the int
				// range clamps to Integer.MAX_VALUE.
				output = (int) (output + stepValue);
			}

			return output;
		}		
				
		public static float[] getExtents(Collection<Point3f> points)
		{
			float minX = Float.MAX_VALUE;
			// Float.MIN_VALUE is the smallest positive float, not the most negative one, so the
			// first point seeds every min and max. Without that, an axis holding only negative
			// values would report a positive max.
			float maxX = Float.MIN_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = Float.MIN_VALUE;
			float minZ = Float.MAX_VALUE;
			float maxZ = Float.MIN_VALUE;
			
			for (Point3f point : points)
			{
				// Use first point to start:
				if (minX == Float.MAX_VALUE)
					minX = point.x;
				if (maxX == Float.MIN_VALUE)
					maxX = point.x;

				if (minY == Float.MAX_VALUE)
					minY = point.y;
				if (maxY == Float.MIN_VALUE)
					maxY = point.y;

				if (minZ == Float.MAX_VALUE)
					minZ = point.z;
				if (maxZ == Float.MIN_VALUE)
					maxZ = point.z;

				minX = Math.min(minX, point.x);
				maxX = Math.max(maxX, point.x);
				minY = Math.min(minY, point.y);
				maxY = Math.max(maxY, point.y);
				minZ = Math.min(minZ, point.z);
				maxZ = Math.max(maxZ, point.z);
			}

            // The order is minX, maxX, minY, maxY, minZ, maxZ. An empty collection returns the
            // sentinels: Float.MAX_VALUE for the mins and Float.MIN_VALUE for the maxes.
            float[] barriersOfPoints = new float[6];
            barriersOfPoints[0] = minX;
            barriersOfPoints[1] = maxX;
            barriersOfPoints[2] = minY;
            barriersOfPoints[3] = maxY;
            barriersOfPoints[4] = minZ;
            barriersOfPoints[5] = maxZ;

            return barriersOfPoints;
		}

    public static FaceIntersectionPrecomputedData precomputeFaceIntersectionData(Point3f vertices[])
    {
        return new FaceIntersectionPrecomputedData(vertices);
    }

    public static boolean lineIntersectsFace(Point3f vertices3D[], FaceIntersectionPrecomputedData precomputedData, Point3f locationA, Point3f locationB, float maxDistance, float[] locationI, boolean ignoreNormalDirection)
    {
        Point3f segmentStart = new Point3f(locationA.x, locationA.y, locationA.z);
        Point3f segmentEnd = new Point3f(locationB.x, locationB.y, locationB.z);
        point3fSubtract(segmentEnd, segmentStart);

        Vector3f lengthVector = new Vector3f(segmentEnd);
        lengthVector.normalize();

        float dot = precomputedData.faceNormal.x * lengthVector.x + precomputedData.faceNormal.y * lengthVector.y + precomputedData.faceNormal.z * lengthVector.z;

        // With ignoreNormalDirection false, only directions pointing against the face normal (dot
        // below -0.00001) go on, so faces seen from behind are skipped; with it true, only
        // directions nearly parallel to the plane are rejected.
        if (dot >= -.00001 && (!ignoreNormalDirection || dot <= .00001))
            return false;

        float distFromPointToPlane = vertices3D[0].x - locationA.x;
        float yDiffFromPointToPlane = vertices3D[0].y - locationA.y;
        float zDiffFromPointToPlane = vertices3D[0].z - locationA.z;

        float dist;

        // Compute the distance from the point to the plane and then divide it by the dot product in the direction of the ray
        // to get the ray's scaling factor to place the ray on the plane.
        float temp = (float) (precomputedData.faceNormal.x * distFromPointToPlane + precomputedData.faceNormal.y * yDiffFromPointToPlane + precomputedData.faceNormal.z * zDiffFromPointToPlane);
        // lengthVector has unit length, so dist is in the same units as the coordinates and can be
        // compared with maxDistance directly.
        float denom = temp / dot;

        dist = denom;
        // locationI[0] is set before the range and triangle tests, so it holds the distance even
        // when the method returns false.
        if (locationI != null)
        {
            locationI[0] = dist;
        }

        // Written as a negation so that a NaN distance also fails. Hits at or just past locationA
        // (up to 0.0001) and hits beyond maxDistance are rejected.
        if (!(dist > .0001 && dist <= maxDistance))
        {
            return false;
        }

        Point3f locationP = new Point3f(locationA.x + dist * lengthVector.x, locationA.y + dist * lengthVector.y, locationA.z + dist * lengthVector.z);

        // Express the point on the plane as AP = s(vec1) + t(vec2), where vec1 and vec2 are the sides of the triangle,
        // and solve the two equations for the two unknowns.

        distFromPointToPlane = locationP.x - vertices3D[0].x;
        yDiffFromPointToPlane = locationP.y - vertices3D[0].y;
        zDiffFromPointToPlane = locationP.z - vertices3D[0].z;

        float C = distFromPointToPlane * precomputedData.vec2.x + yDiffFromPointToPlane * precomputedData.vec2.y + zDiffFromPointToPlane * precomputedData.vec2.z;
        float E = distFromPointToPlane * precomputedData.vec1.x + yDiffFromPointToPlane * precomputedData.vec1.y + zDiffFromPointToPlane * precomputedData.vec1.z;

        float t = (float) ((precomputedData.vec1_vec2 * C - precomputedData.vec2_vec2 * E) * precomputedData.vecs_denom_inv);

        if (t >= 0 && t <= 1)
        {
            float s = (float) ((precomputedData.vec1_vec2 * E - precomputedData.vec1_vec1 * C) * precomputedData.vecs_denom_inv);
            // s >= 0, t >= 0 and s + t <= 1 hold exactly when the point is inside the triangle or
            // on its edge.
            if (s >= 0 && t + s <= 1)
                return true;
        }

        // A quad face is also tested against its second triangle.
        if (vertices3D.length == 4)
        {
            // These use the same differences from vertices3D[0], so the second triangle shares
            // vertex 0 with the first. Any length other than 4 tests the first triangle only.
            float C34 = distFromPointToPlane * precomputedData.vec4.x + yDiffFromPointToPlane * precomputedData.vec4.y + zDiffFromPointToPlane * precomputedData.vec4.z;
            float E34 = distFromPointToPlane * precomputedData.vec3.x + yDiffFromPointToPlane * precomputedData.vec3.y + zDiffFromPointToPlane * precomputedData.vec3.z;

            float t34 = (float) ((precomputedData.vec3_vec4 * C34 - precomputedData.vec4_vec4 * E34) * precomputedData.vecs_denom_inv34);

            if (t34 >= 0 && t34 <= 1)
            {
                float s34 = (float) ((precomputedData.vec3_vec4 * E34 - precomputedData.vec3_vec3 * C34) * precomputedData.vecs_denom_inv34);
                if (s34 >= 0 && t34 + s34 <= 1)
                    return true;
            }
        }

        return false;
    }
    
	public static final Shape getTransformedShape(AffineTransform transform, Shape shape)
	{
		// Path2D is not thread safe!!!								
		return shape == null ? null : new Path2D.Float(shape, transform);
	}

	public static final Shape getTransformedShape(AffineTransform transform, Shape shape, Path2D.Float threadSafePath)
	{		
		// Path2D is not thread safe!!!					
		if(shape != null)
		{
			threadSafePath.reset();
			threadSafePath.append(shape, false);
			// The returned shape is threadSafePath itself, so the next call with the same path
			// overwrites it. A null shape returns null and leaves the path untouched.
			threadSafePath.transform(transform);
			
			return threadSafePath;
		}
		else
			return null;
	}

	public static boolean is90DegreeAngle(float AngleA, float AngleB)
	{
		float angle = Math.abs(AngleA - AngleB);
		
		// The absolute difference must be within 0.1 rad of π/2 or 3π/2. It is not reduced modulo
		// 2π, so 0 and 2π + π/2 do not count.
		if(!isSameFloat(angle, 1.5707964f, .1f) && !isSameFloat(angle, 4.712389f, .1f))
			return false;
		else
			return true;
	}

	public static boolean isSameAngle(float AngleA, float AngleB)
	{
		float angle = Math.abs((float)AngleA - (float)AngleB);
		
		// The difference must be within 0.1 rad of 0 or π, so opposite directions count as the
		// same angle: 0 and 3.1 give true.
		if(!isSameFloat(angle, 0, .1f) && !isSameFloat(angle, 3.1415927f, .1f))
			return false;
		else
			return true;
	}
	
	/**
	 * Two real roots of quadratic equation a*x*x+b*x+c=0
	 * The special case a=0 is solved as a linear equation.
	 * @param a real parameter of quadratic equation
	 * @param b real parameter of quadratic equation
	 * @param c real parameter of quadratic equation
	 * @return double array of length 2 with two real roots.
	 * @throws IllegalArgumentException if there is no real solution or both a and b are 0.
	 */
	public static double[] quadraticEquation(double a, double b, double c)
	{	
		double double_min = 1e-10d;
		double[] x = new double[2];	

        // An a no larger than 1e-10 in magnitude is treated as zero, and the equation is solved as
        // linear.
        if ((a > double_min) || (a < -double_min))
		{
            double discr = b * b - 4 * a * c;

            if (discr < 0.0)
                throw new IllegalArgumentException("MathUtilities.quadraticEquation: discriminant of quadratic equation is negative - it is wrong");
            else 
			{            	
                if (discr > 0.0) 
				{
                    double sqrt_discr = Math.sqrt(discr);
                    // x[0] takes the plus sign, so it is the larger root when a > 0. a = 1, b =
                    // −3, c = 2 gives [2, 1].
                    x[0] = (-b + sqrt_discr) / 2 / a;
                    x[1] = (-b - sqrt_discr) / 2 / a;
                }
                else 
				{
                    x[0] = -b / 2 / a;
					x[1] = x[0];
                }
            }
        }
        else 
		{        
            if ((b > double_min) || (b < -double_min)) 
			{
                x[0] = -c / b;
				x[1] = x[0];
            }
            else
                throw new IllegalArgumentException("MathUtilities.quadraticEquation: in quadratic equation both parametes a and b equal 0 - it is wrong");
        }

		return x;
	}

    public static float getLowestXFromPoints(List<Point3f> vertices)
    {
        // An empty list returns Float.MAX_VALUE.
        float lowestX = Float.MAX_VALUE;

        for (Point3f vert : vertices)
            lowestX = vert.x < lowestX ? vert.x : lowestX;

        return lowestX;
    }
}
