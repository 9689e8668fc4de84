package net.lanmerex.utilities;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.Vector;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;

public class MathUtilities
{
    public static final java.text.DecimalFormat df2 = new java.text.DecimalFormat("0.00");
    public static final java.text.DecimalFormat df02 = new java.text.DecimalFormat("00.00");

    //determinant of the upper-left 3x3 part of the matrix
    public static double calcDeterminant(Matrix4d matrix)
    {
	Matrix3d m = new Matrix3d();
	matrix.get(m);
	return m.determinant();
    }

    public static void assignPoint3f(Point3f pA, Point3f pB)
    {
	// The values are copied into pA's own fields, so every holder of pA sees the change.
	pA.x = pB.x;
	pA.y = pB.y;
	pA.z = pB.z;
    }

    public static void swapPoint3f(Point3f pA,Point3f pB)
    {
	// The copy of pB keeps the swap correct, and passing the same object twice leaves it
	// unchanged.
	Point3f p = new Point3f(pB);
	pB.x = pA.x;
	pA.x = p.x;

	pB.y = pA.y;
	pA.y = p.y;

	pB.z = pA.z;
	pA.z = p.z;
    }

    public static void swapPoint2D (Point2D.Float p1, Point2D.Float p2)
    {
	Point2D.Float p = new Point2D.Float(p2.x,p2.y);
	p2.x = p1.x;
	p1.x = p.x;

	p2.y = p1.y;
	p1.y = p.y;
    }

    /**
     * function to help with arranging the points for angular dimensions
     * returns the point where the lines intersect if they are not parallel,
     * for parallel lines on top of each other returns a point between them,
     * otherwise returns null
     * @param a0
     * @param a1
     * @param b0
     * @param b1
     * @return
     */
 public static Point3f arrangePointsForAngularDimensions(Point3f a0,Point3f a1,Point3f b0, Point3f b1)
    {
        //tolerances for angle and position comparisons
        float Acc = 0.2f;
        float places = 0.0001f;
	float placeness = 0.0001f;
        Point2D.Float t_a0 = new Point2D.Float(a0.x,a0.y);
	Point2D.Float t_a1 = new Point2D.Float(a1.x,a1.y);
	Point2D.Float t_b0 = new Point2D.Float(b0.x,b0.y);
	Point2D.Float t_b1 = new Point2D.Float(b1.x,b1.y);
	//first make sure the lines aren't parrallel and if they are move the dimensions over
        float theta = normalizeRotation(calculateRotation(a1, a0));
        float phi = normalizeRotation(calculateRotation(b1, b0));
	float diff = findDifferenceBetweenAngles(theta,phi);
	//this might get angles that need to be reflected
	if(diff >(float)(Math.PI/2))
	{
	    // Only the acute angle between the lines matters, so 170 degrees becomes 10.
	    diff = (float)(Math.PI - diff);
	}
	// Acc is in degrees, so lines less than 0.2 degrees apart take the parallel branch.
	if(isGreaterThanOrEqualTo((float)Math.toDegrees(diff),Acc,placeness))
	{
	    Point3f pIntersection = getIntersectionPoint2(a0, a1, b0, b1); //point of intersection of two line
	    Point2D.Float pInter2D = new Point2D.Float(pIntersection.x,pIntersection.y);
            int r1 = 0, r2 = 0;
            Line2D.Float temp = new Line2D.Float(t_a0,t_a1);
            float dist = (float)temp.ptSegDist(pInter2D);
            if (isSameFloat(0f, dist,placeness))
            {
                r1 = 1;
            }
            temp.setLine(t_b0,t_b1);
            dist = (float)temp.ptSegDist(pInter2D);
            if (isSameFloat(0f, dist, placeness))
            {
                r2 = 1;
            }
            //the case where the interception of the lines is inbetween the two dimension lines
            if (r1 == 1 && r2 == 1)
            {
		// A hit at a segment end does not count as lying inside that segment, so lines that share
		// an endpoint are not treated as crossing.
		if (isSamePoint(pInter2D, t_a0, placeness) || isSamePoint(pInter2D,  t_a1, placeness))
                {
                    r1 = 0;
                }

		if (isSamePoint(pInter2D, t_b0, placeness) || isSamePoint(pInter2D,  t_b1, placeness))
                {
                    r2 = 0;
                }
            }
            // 1 means the crossing is inside both segments, 2 inside only one, and 3 inside
            // neither.
            int s;//type
	    if(r1 ==1 && r2 ==1)
	    {
		s=1;
	    }
	    else if(r1 ==0 && r2==0)
	    {
		s=3;
	    }
	    else
	    {
		//if there is one intersection make the closest lines line up
		s = 2;
	    }
            if(s==2)
            {
                //swap the lines if the intersection lies on the first one
		if(r1 !=0)
		{
		   // After this swap the segment that holds the crossing is always b.
		   swapPoint3f(a0,b0);
		   swapPoint3f(a1,b1); 
		}
                //swap a0 and a1
              if (pIntersection.distance(a0) < pIntersection.distance(a1))
                {
		    swapPoint3f(a0,a1);
                }
            }
            else if(s==3)
            {
		//swap only if the cordinates are off
               if (pIntersection.distance(a0) < pIntersection.distance(a1))
                {
		    swapPoint3f(a0,a1);
                }
                if (pIntersection.distance(b0) < pIntersection.distance(b1))
                {
		    swapPoint3f(b0,b1);
                }
            }
            //here is where points are moved around
            theta = normalizeRotation(calculateRotation(a1, a0));
            phi = normalizeRotation(calculateRotation(b1, b0));
            diff = findDifferenceBetweenAngles(theta, phi);
            if(s ==1)
            {
                if (diff > (float) (Math.PI / 2))
                {
                    diff = (float) (Math.PI - diff);
                }
                theta = normalizeRotation(calculateRotation(pIntersection,(a0)));
                phi = normalizeRotation(calculateRotation(pIntersection,(b0)));
                //now the smallest angle should be made to equal the setting of the dimensions based on a known angle direction
                if (!isSameFloat(normalizeRotation(theta + diff), phi, places))
                {

		    phi = normalizeRotation(calculateRotation(pIntersection,(b1)));
                    if (isSameFloat(normalizeRotation(theta + diff), phi, places))
                    {

			swapPoint3f(b0,b1);
                    }
                    else if (isSameFloat(normalizeRotation(theta - diff), phi, places))
                    {
			// These three swaps exchange the two lines and reverse the new first one: from
			// A0,A1,B0,B1 the result is a0=B1, a1=B0, b0=A0, b1=A1.
			swapPoint3f(a0, b1);
			swapPoint3f(a1, b0);
			swapPoint3f(b0, b1);
                    }
                    else
                    {
			// Neither end of b matches the offset, so the two lines are exchanged whole.
			swapPoint3f(a0, b0);
			swapPoint3f(a1, b1);
                    }
               }
            }
            else if(s==2)
            {
                if (!isSameFloat(normalizeRotation(theta + diff), phi, places))
                {
		    swapPoint3f(b0, b1);
                }
            }
	    else if(s==3)
	    {
                if (!isSameFloat(normalizeRotation(theta + diff), phi, places))
                {
		    swapPoint3f(a0, b0);
		    swapPoint3f(a1, b1);
                }
	    }

	return pIntersection;
        }
        else
	{
	    //if we are shifting dimensions parrallel to angular
	    //first we rotate the points so the angular reference line is horizontal
	    rotatePointRelativeOriginPoint(t_a1, -theta, t_a0);
	    // This looser tolerance decides whether the parallel lines lie on one line.
	    float pl = 0.1f;
	    rotatePointRelativeOriginPoint(t_a1, -theta, t_b0); //rotate points
	    rotatePointRelativeOriginPoint(t_a1, -theta, t_b1); //rotate points
	    if (t_b0.x < t_b1.x) //order the new moved points
	    {
		swapPoint3f(b0,b1);
	    }
	    // The midpoint is returned only when the rotated b0 lies level with a1 within 0.1;
	    // otherwise the result is null.
	    if (isSameFloat(t_a1.y, t_b0.y,pl))
	    {
		if (t_b0.x > t_a0.x)
                {
		    swapPoint3f(a0,b0);
		    swapPoint3f(a1,b1);
		}
		// The z value is always 0, whatever the inputs held.
		return new Point3f((a1.x + b0.x  ) / 2f, ((a1.y + b0.y  ) / 2f), 0f);
	    }
	}
	return null;
    }
 public static float calculateAngleForAngularDimensions(Point3f A, Point3f B, Point3f C, Point3f D)
    {
	Vector ptlist = new Vector();
ptlist.add(A);
ptlist.add(B);
ptlist.add(C);
ptlist.add(D);
	Point3f centerPoint = new Point3f();
	Point3f endA = null, endB=null;
	float dist = 0.1f;
	boolean brk = false;
    for (int i = 0; i < ptlist.size(); i++)
    {
        for (int j = i + 1; j < ptlist.size(); j++)
        {
		//look for two points in the same spot
                if (((Point3f)ptlist.get(i)).distance(((Point3f)ptlist.get(j))) < dist)
                {
                    centerPoint = (Point3f)ptlist.get(i);
		    //check if end points have been assigned yet
		    for(int k = 0; k < ptlist.size(); k++)
		    {
			if(k != i && k != j)
			{
			    if(endA != null)
			    {
				endB = ((Point3f)ptlist.get(k));
				// Once both ends are set, brk ends all the loops, so later coincident pairs are
				// ignored.
				brk = true;
				break;
			    }
			    else
			    {
				endA = (Point3f)ptlist.get(k);
			    }
			}
		    }
                }
		//cut from the current loops(break)
		if(brk)
		{
		    break;
		}
            }
	    //cut from the first loop(break)
	    if(brk)
	    {
		break;
	    }
        }
	//now we need to find the length of the triangle sides created by these points
	float a1, b1, c1;
	a1 = calculate2DLength(centerPoint, endA);
	b1 = calculate2DLength(centerPoint, endB);
	c1 = calculate2DLength(endA, endB);
	// Law of cosines: a vertex at (0,0) with ends (1,0) and (0,1) gives a=1, b=1, c=sqrt(2), so
	// acos(0) is 90 degrees.
	return (float)Math.toDegrees(Math.acos((a1 * a1 + b1 * b1 - c1 * c1) / (2f * a1 * b1)));
    }

    public static float roundToNearestDecmial(float n, float accuracy)
    {
       	// Java's % keeps the sign of n, so for negative n p is zero or negative and the second
       	// branch is taken. For n=1.26 and accuracy 0.1, p is about 0.06, so the result is about
       	// 1.3.
       	float p = n % accuracy;
	if(p >= (accuracy / (float)2))
	{
	    return n + (accuracy - p);
	}
	else
	{
	    return n - p;
	}
    }

    public static double roundToNearestDecmial(double n, double accuracy)
    {
       	double p = n % accuracy;
	if(p >= (accuracy / (float)2))
	{
	    return n + (accuracy - p);
	}
	else
	{
	    return n - p;
	}
    }

    public static float numericObjectAsFloat(Object numeric)
    {
	// Any other type, including Long and null, throws. An Integer above 2^24 can lose precision as
	// a float.
	if(numeric instanceof Float)
	{
	    return ((Float)numeric);
	}
	else if(numeric instanceof Double)
	{
	    return ((Double)numeric).floatValue();
	}
	else if(numeric instanceof Integer)
	{
	    return ((Integer)numeric).floatValue();
	}
	else
	{
	    throw new IllegalArgumentException("Unrecognized value in numericObjectAsFloat.");
	}
    }

    public static double numericObjectAsDouble(Object numeric)
    {
	if(numeric instanceof Double)
	{
	    return ((Double)numeric);
	}
	else if(numeric instanceof Float)
	{
	    return ((Float)numeric).doubleValue();
	}
	else if(numeric instanceof Integer)
	{
	    return ((Integer)numeric).doubleValue();
	}
	else
	{
	    throw new IllegalArgumentException("Unrecognized value in numericObjectAsDouble.");
	}
    }

    public static float round(float num, int place)
    {
        //round(pi, 2) gives 3.14
	float p = (float)Math.pow(10, place); //number to multiply the number by
	// Math.round(float) returns an int, so num*p beyond the int range is clamped.
	return Math.round(num * p) / p;
    }

    public static float floatTrunc(float num, int place)
    {
        float p = (float) Math.pow(10, place); //number to multiply the number by
        // The long cast truncates toward zero, so floatTrunc(-1.239f, 2) gives -1.23.
        return (long)(num * p) / p;
    }

    /**
     * return the milliseconds as: minutes:seconds (seconds)
     * @param millis
     *
     */
    public static String millisToMinutes(long millis)
    {
        // 125500 ms gives "2:05.50 (125.50s)". DecimalFormat is not synchronized, so the shared
        // formatters need outside locking when used from several threads.
        return (long) ((millis / 1000.0) / 60.0) + ":" + (df02.format((millis / 1000.0) % 60.0)) + " (" + df2.format(millis / 1000.0) + "s)";
    }

    //find rotation of a line, normalized to a positive value
    public static float calculateRotationAlwaysPositive(float startX, float startY, float endX, float endY)
    {
	float t_startAngle = calculateRotation(startX, startY, endX, endY);
	return normalizeRotation(t_startAngle);
    }

    public static boolean areLinesParallel(SimplePlanLine l1, SimplePlanLine l2)
    {
        return isParallel(l1.getStartPoint3f(), l1.getEndPoint3f(), l2.getStartPoint3f(), l2.getEndPoint3f(), 0.1f);
    }

    public static boolean isParallel (Point3f p1, Point3f p2, Point3f p3, Point3f p4, float roundoffconstant)
    {
        return isParallel (p1, p2, p3, p4, roundoffconstant, false);
    }

    public static boolean isParallel (Point3f p1, Point3f p2, Point3f p3, Point3f p4, float roundoffconstant, boolean direction)
    {
        ILine iline1 = new ILine(p1, p2);
        ILine iline2 = new ILine(p3, p4);
        //first check if 1 and 3 are the same, if yes, return true
        float a = iline1.getRotation();
        float b = iline2.getRotation();

        // With direction set, both rotations are normalized without snapping near-zero values to 0
        // before they are compared.
        if (direction)
        {
            a = normalizeRotation(a, false);
            b = normalizeRotation(b, false);
        }


        //if 1,3 are the same, return true
        if (isSameFloat(a, b, roundoffconstant))
        {

            return true;
        }


        //else check_if 1,4 are the same, if so, return true, else return false
        ILine iline3 = new ILine(p4, p3);
        b = iline3.getRotation();

        if (direction)
        {
            b = normalizeRotation(b, false);
        }

        if (isSameFloat(a, b, roundoffconstant))
        {

            return true;
        }
        else
        {

            return false;
        }


    }

    public static boolean lineIsParallel(Point3f linePointA, Point3f linePointB, Point3f linePointC, Point3f linePointD, float checkPlace)
    {
        //the lines are parallel if their rotations match in either direction
        float line1, line2;
        line1 = calculateRotation(linePointA,linePointB);
        line2 = calculateRotation(linePointC,linePointD);
        return (Rotation.isSameRotation(line1, line2,checkPlace) || Rotation.isSameRotation(line1 + (float)Math.PI, line2, checkPlace));
    }

    public static float normalizeRotation(float rotation)
    {
        return normalizeRotation(rotation, true);
    }

    public static double normalizeRotation(double rotation)
    {
        return normalizeRotation(rotation, true);
    }

    public static float normalizeRotation(float rotation, boolean snapToZero)
    {
        // The loops bring the value into [0, 2*PI]; for example -PI/2 becomes 3*PI/2. NaN falls
        // through both loops unchanged.
        while (rotation < 0)
        {
            rotation += (float) (Math.PI * 2);
        }
        while(rotation > (Math.PI * 2))
        {
            rotation -= (float) (Math.PI * 2);
        }
        
        // Values within 0.001 of 0 or of 2*PI become 0, so with snapping the result lies in [0,
        // 2*PI).
        if(snapToZero)
        {
            if (isSameFloat(rotation, 0f, .001f) || isSameFloat(rotation, (float)(2f*Math.PI), .001f))
            {
                rotation = 0f;
            }
        }

        return rotation;
    }

    public static double normalizeRotation(double rotation, boolean snapToZero)
    {
        while (rotation < 0)
        {
            rotation += (Math.PI * 2);
        }
        while(rotation > (Math.PI * 2))
        {
            rotation -= (Math.PI * 2);
        }

        if(snapToZero)
        {
            if (isSameDouble(rotation, 0d, .001d) || isSameDouble(rotation,(Math.PI*2),.001d))
            {
                rotation = 0d;
            }
        }

        return rotation;
    }

    //here we will normalize the rotation when measuring the difference between two rotations
    public static float normalizeTwoRotations(float rotation)
    {
        // This brings the value into [-PI, PI] so a difference takes the shorter way round: 3*PI/2
        // becomes -PI/2.
        while (rotation < -Math.PI)
        {
            rotation += (float) (Math.PI * 2);
        }
        while (rotation > Math.PI)
        {
            rotation -= (float) (Math.PI * 2);
        }
        return rotation;
    }

    public static double normalizeTwoRotations(double rotation)
    {
        while (rotation < -Math.PI)
        {
            rotation += (Math.PI * 2);
        }
        while (rotation > Math.PI)
        {
            rotation -= (Math.PI * 2);
        }
        return rotation;
    }

   //brings the rotation into the range 0 to pi/2
    public static float getRotationForSideSnap(float rotation)
    {
        while (rotation < 0)
        {
            rotation += (float) (Math.PI);
        }
        while (rotation > Math.PI)
        {
            rotation -= (float) (Math.PI);
        }
        // The value is folded about PI/2, so 3*PI/4 and -PI/4 both give PI/4.
        if(rotation > Math.PI/2)
            rotation = (float) Math.PI - rotation;
        return rotation;
    }

    //brings the rotation into the range 0 to pi
    public static float getRotationForEndSnap(float rotation)
    {
        while (rotation < 0)
        {
            rotation += (float) (Math.PI);
        }
        // The period is PI, so 3*PI/2 becomes PI/2, while PI itself stays PI.
        while (rotation > Math.PI)
        {
            rotation -= (float) (Math.PI);
        }
        return rotation;
    }

    public static Point3f calculateNextPoint(float rotation, float distance, Point3f previousPoint)
    {
        Point3f nextPoint = new Point3f(previousPoint.x,previousPoint.y,previousPoint.z);
        
        //if the next point is straight up or down then only change y
        if (rotation == (float)(Math.PI / 2) || rotation == (float)(-Math.PI / 2))
        {
            nextPoint.y = (float)(previousPoint.y + Math.sin(rotation) * distance);
        }
        //if the next point is 180 degrees from here then only change x
        else if (rotation == (float)(Math.PI) || rotation == (float)(0))
        {
            nextPoint.x = (float)(previousPoint.x + Math.cos(rotation) * distance);
        }
        else
        {
            nextPoint.x = (float)(previousPoint.x + Math.cos(rotation) * distance);
            nextPoint.y = (float)(previousPoint.y + Math.sin(rotation) * distance);
        }
        return nextPoint;
    }

    public static Point3d calculateNextPoint(double rotation, double distance, Point3d previousPoint)
    {
        Point3d nextPoint = new Point3d(previousPoint.x,previousPoint.y,previousPoint.z);

        //if the next point is straight up or down then only change y
        if (rotation == (Math.PI / 2d) || rotation == (-Math.PI / 2d))
        {
            nextPoint.y = (previousPoint.y + Math.sin(rotation) * distance);
        }
        //if the next point is 180 degrees from here then only change x
        else if (rotation == (Math.PI) || rotation == (0f))
        {
            nextPoint.x = (previousPoint.x + Math.cos(rotation) * distance);
        }
        else
        {
            nextPoint.x = (previousPoint.x + Math.cos(rotation) * distance);
            nextPoint.y = (previousPoint.y + Math.sin(rotation) * distance);
        }
        return nextPoint;
    }

    public static Point3f calculateNextPoint(Vector3f vector, float distance, Point3f previous)
    {
         // The vector is not normalized, so its length scales the step along with distance.
         return new Point3f((previous.x + (vector.x * distance)),(previous.y + (vector.y * distance)), previous.z + (vector.z * distance));
    }

    //calculate the squared distance point is from the start of a segment given the perpendicular distance away from the line
    public static float calculateDistFromSegStartSq (float dist, Point3f start, Point3f end)
    {
	// Pythagoras with the start-to-end length as the hypotenuse: length 5 and dist 3 give 16. The
	// result is negative when dist exceeds that length.
	float slope = start.distance(end);
	return ((slope* slope) - (dist*dist));
    }

    //returns the offset from the origin for a line with a length and rotation
    public static Point3f calculateDeltaPoint(float rotation, float length)
    {
        return new Point3f (MathUtilities.calculateNextPoint(rotation, length, new Point3f(0f, 0f, 0f)));
    }

    public static Point3f calculateMidpoint(Point3f p1, Point3f p2)
    {
        //this just finds a midpoint between two other points
        float xMid = (((p2.x - p1.x) / 2f) + p1.x);
        float yMid = (((p2.y - p1.y) / 2f) + p1.y);
        float zMid = (((p2.z - p1.z) / 2f) + p1.z);
        return new Point3f(xMid, yMid, zMid);
    }

    public static Point3d calculateMidpoint(Point3d p1, Point3d p2)
    {
        //this just finds a midpoint between two other points
        double xMid = (((p2.x - p1.x) / 2d) + p1.x);
        double yMid = (((p2.y - p1.y) / 2d) + p1.y);
        double zMid = (((p2.z - p1.z) / 2d) + p1.z);
        return new Point3d(xMid, yMid, zMid);
    }

    public static Point3f[] calculateInbetweenPoints(Point3f first, Point3f last, int count)
    {
        // This gives count evenly spaced points that exclude both ends: count 3 from 0 to 4 gives
        // 1, 2, 3. A count of 0 returns an empty array, and a negative count throws
        // NegativeArraySizeException.
        Point3f[] points = new Point3f[count];
        float xgap = (last.x - first.x) / (count + 1);
        float ygap = (last.y - first.y) / (count + 1);
        float zgap = (last.z - first.z) / (count + 1);

        if(count >= 1)
            points[0] = new Point3f((xgap + first.x), (ygap + first.y), (zgap + first.z));
        for(int i = 1; i < count; i++)
        {
            // Each point builds on the one before it, so rounding errors add up along the row.
            points[i] = new Point3f((points[i-1].x + xgap), (points[i-1].y + ygap), (points[i-1].z + zgap));
        }
        return points;

    }

    public static Point3d[] calculateInbetweenPoints(Point3d first, Point3d last, int count)
    {
        Point3d[] points = new Point3d[count];
        double xgap = (last.x - first.x) / (count + 1);
        double ygap = (last.y - first.y) / (count + 1);
        double zgap = (last.z - first.z) / (count + 1);

        if(count >= 1)
            points[0] = new Point3d((xgap + first.x), (ygap + first.y), (zgap + first.z));
        for(int i = 1; i < count; i++)
        {
            points[i] = new Point3d((points[i-1].x + xgap), (points[i-1].y + ygap), (points[i-1].z + zgap));
        }
        return points;

    }

    public static void calculateMidPoint (Point3f lineA1, Point3f lineA2, Point3f lineB1, Point3f lineB2, Point3f p1, Point3f p2)
    {
        //now we have p1,p2 for a segment and  lineA1,lineA2 for the rails
        //to find the other segment we need the midpoint between the other sets of points
        float t = 0.1f;
        //only parallel lines are handled
        if (isParallel(lineA1, lineA2, lineB1, lineB2, t))
        {
        boolean case1 = true;//if a1 matches b1
        Point3f midpoint1 = null;
        Point3f midpoint2 = null;
        // The direction of each line is judged along whichever axis it runs farther on. A from
        // (0,0) to (10,0) and B from (10,2) to (0,2) run opposite ways, which gives midpoints
        // (0,1) and (10,1).
        if (Math.abs(lineA2.x - lineA1.x) > Math.abs(lineA2.y - lineA1.y))
        {
            if (lineA2.x >= lineA1.x)
            {
                if (lineB2.x >= lineB1.x)
                {
                    case1 = true;
                }
                else
                {
                    //lineB1 is on the right of lineB2 but lineA1 is on the right of lineA2
                    case1 = false;
                }
            }
            else
            {
                if (lineB2.x >= lineB1.x)
                {
                    case1 = false;
                }
                else
                {
                   //else the case will be 1 again
                    case1 = true;
                }
            }
        }
        else
        {
            if (lineA2.y >= lineA1.y)
            {
                if (lineB2.y >= lineB1.y)
                {
                    case1 = true;
                }
                else
                {
                    //lineB1 is on the right of lineB2 but lineA1 is on the right of lineA2
                    case1 = false;
                }
            }
            else
            {
                if (lineB2.y >= lineB1.y)
                {
                    case1 = false;
                }
                else
                {
                   //else the case will be 1 again
                    case1 = true;
                }
            }
        }

        if (case1)
        {
            midpoint1 = calculateMidpoint(lineA1, lineB1);
            midpoint2 = calculateMidpoint(lineA2, lineB2);
        }
        else
        {
            midpoint1 = calculateMidpoint(lineA1, lineB2);
            midpoint2 = calculateMidpoint(lineA2, lineB1);
        }

        p1.x = midpoint1.x;
        p1.y = midpoint1.y;
        p1.z = midpoint1.z;
        p2.x = midpoint2.x;
        p2.y = midpoint2.y;
        p2.z = midpoint2.z;
        }

    }

    public static Point3f calculateMidpoint(Line2D.Float line, float z)
    {
        //this just finds a midpoint between two other points
        float xMid = (((line.x1 - line.x2) / 2f) + line.x2);
        float yMid = (((line.y1 - line.y2) / 2f) + line.y2);
        return new Point3f(xMid, yMid, z);
    }

    /**
     * calculate the distance from pA to pB, returns a float
     * @param pA
     * @param pB
     * @return
     */
    public static float calculateLength(Point3f pA, Point3f pB)
    {
        return pA.distance(pB);
    }

    /**
     * calculates 2D length of lines
     * @param pA
     * @param pB
     * @return
     */
    public static float calculateLength2D(Point3f pA, Point3f pB)
    {
	// z is dropped, so only the distance in the xy plane is measured.
	Point3f p1 = new Point3f(pA.x,pA.y,0), p2 = new Point3f(pB.x,pB.y,0);
        return calculateLength(p1, p2);
    }

    public static float calculateLength(float x1, float y1, float x2, float y2)
    {
	float slopeX = x2 - x1;
	float slopeY = y2 - y1;
	return (float)Math.sqrt((slopeX * slopeX) + (slopeY * slopeY));
    }

    /**
     * calculate the x,y,z by finding the respective values being divded, return a point3f
     * @param pA
     * @param pB
     * @return
     */
    public static Point3f getPoint3fDivide(Point3f pA, Point3f pB)
    {
        Point3f pC = new Point3f(0, 0, 0);
        // A zero component in pB gives Infinity or NaN in float arithmetic, with no exception.
        pC.x = pA.x / pB.x;
        pC.y = pA.y / pB.y;
        pC.z = pA.z / pB.z;
        return pC;
    }

    /**
     * calculate the x,y,z by finding the respective values being multiplied together, return a point3f
     * @param pA
     * @param pB
     * @return
     */
    public static Point3f getPoint3fMultiply(Point3f pA, Point3f pB)
    {
        Point3f pC = new Point3f(0, 0, 0);
        pC.x = pA.x * pB.x;
        pC.y = pA.y * pB.y;
        pC.z = pA.z * pB.z;
        return pC;
    }
}
