package net.lanmerex.utilities;

import java.awt.geom.Line2D;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

// Geometry helpers for distances, intersections, midpoints, angles, normals,
// projections and rotations of points and vectors.
public class MathUtilities {
	private static Point3f transformPoint3dHelper = new Point3f();

	/**
	 *
	 * @param p
	 *            Point
	 * @param p1
	 *            Line Start
	 * @param p2
	 *            Line End
	 * @return The Square distance between p and the nearest point on the line
	 *         p1 to p2
	 */
	public static float getDistanceSqFromLine3D(Point3f p, Point3f p1, Point3f p2) {
		return (float) ptSegDistSq3D(p.x, p.y, p.z, p1.x, p1.y, p1.z, p2.x, p2.y,
				p2.z);
	}

	/**
	 * This is a 3D version of Line2D.ptSegDistSq(double x1, double y1, double
	 * x2, double y2, double px, double py). Returns the square of the distance
	 * from a point to a line segment. The distance measured is the distance
	 * between the specified point and the closest point between the specified
	 * end points. If the specified point intersects the line segment in
	 * between the end points, this method returns 0.0.
	 *
	 * @param x1
	 *            , y1, z1 the start of the line segment
	 *            <P>
	 *
	 * @param x2
	 *            , y2, z2 the end of the line segment
	 *            <P>
	 *
	 * @param px
	 *            , py, pz
	 *            <P>
	 *
	 * The coordinates of the specified point to be measured against the
	 * specified line segment.
	 *
	 * @return The square of the distance from the specified point to the
	 *         specified line segment.
	 **/

	public static double ptSegDistSq3D(double x1, double y1, double z1,
			double x2, double y2, double z2, double px, double py, double pz) {
		// Squared distance from a point to a segment by projection. For a zero-length segment c1
		// is 0, so the first branch is taken and nothing is divided by zero.
		double vx = x2 - x1;
		double vy = y2 - y1;
		double vz = z2 - z1;

		double wx = px - x1;
		double wy = py - y1;
		double wz = pz - z1;

		double c1 = wx * vx + wy * vy + wz * vz;
		double c2, c3;
		if (c1 <= 0.0) {
			c3 = 0.0;
		} else {
			// From here w runs from the point to the segment end (v - w = p2 - p), so c2 <= 0
			// means the point lies past the end and the distance to the end is returned.
			wx = vx - wx;
			wy = vy - wy;
			wz = vz - wz;
			c2 = wx * vx + wy * vy + wz * vz;
			if (c2 <= 0.0) {
				c3 = 0.0;
			} else {
				// Removes the squared length of the projection onto the segment. The denominator
				// is nonzero here because c1 > 0 needs a nonzero v.
				c3 = (c2 * c2) / (vx * vx + vy * vy + vz * vz);
			}
		}
		double d2 = wx * wx + wy * wy + wz * wz - c3;
		// Rounding can make the subtraction slightly negative when the point is on the segment;
		// this clamps it to 0.
		if (d2 < 0.0) {
			d2 = 0.0;
		}
		return d2;
	}

	public static double distancePointToInfiniteLine(Point3d point,
			Point3d lineP0, Point3d lineP1) {
		// |axis x (p0 - point)| / |axis| is the perpendicular distance. A line shorter than 1e-5
		// degenerates to the distance to lineP0.
		double distance = Double.POSITIVE_INFINITY;
		Vector3d lineAxis = new Vector3d(lineP1);
		lineAxis.sub(lineP0);
		final double lineAxisLength = lineAxis.length();
		if (Math.abs(lineAxisLength) > 0.00001f) {
			Vector3d pointToDiffLine = new Vector3d(lineP0);
			pointToDiffLine.sub(point);

			Vector3d crossProduct = new Vector3d();
			crossProduct.cross(lineAxis, pointToDiffLine);
			distance = crossProduct.length() / lineAxisLength;

		} else {
			distance = point.distance(lineP0);
		}
		return distance;
	}

	public static Point3f mirrorPoint2D(Point3f point, Point3f mirrorLineP1,
			Vector3f mirrorDirection) {
		Point3f mirrorLineP2 = new Point3f(mirrorLineP1);
		mirrorLineP2.add(mirrorDirection);
		Point3f projection = calculatePointNormalProjection2D(mirrorLineP1,
				mirrorLineP2, point);
		// Reflection across the line: point + 2*(projection - point). The gradient has z = 0, so
		// the result keeps the point's z.
		Vector3f gradient = new Vector3f(projection.x - point.x, projection.y
				- point.y, 0);
		gradient.scale(2);
		Point3f rslt = new Point3f(point);
		rslt.add(gradient);
		return rslt;

	}


	public static Point3f calculateMidpointOnCircle2D(Point3f centerPoint,
			Point3f startPoint, Point3f endPoint, boolean clockwise) {
		Vector3f startDiff = new Vector3f();
		Vector3f endDiff = new Vector3f();
		startDiff.sub(startPoint, centerPoint);
		endDiff.sub(endPoint, centerPoint);
		// Special treatment for 180 degree arcs
		Vector3f negEndDiff = new Vector3f(endDiff);
		negEndDiff.scale(-1f);
		if (isSameVector3f(startDiff, negEndDiff, 0.0001f)) {
			return new Point3f(-endDiff.y, endDiff.x, 0f);
		}

		float radius = startDiff.length();
		Vector3f direction = new Vector3f();
		direction.add(startDiff, endDiff);
		Vector3f sub = new Vector3f();
		if (clockwise) {
			sub.sub(direction, centerPoint);
		} else {
			sub.sub(centerPoint, direction);
		}

		sub.normalize();
		sub.scale(radius);
		Point3f com = new Point3f(centerPoint);
		com.add(sub);
		return com;
	}

	public static boolean isHalfPI(float value) {
		return isSameRAD(value, (float) (Math.PI / 2));
	}

	public static boolean isQuarterPI(float value) {
		return isSameRAD(value, (float) (Math.PI / 4));
	}

	public static boolean isSameRAD(float rad1, float rad2) {
		// Plain difference within 1e-4 with no wrap, so 0 and 2*PI do not count as the same.
		return isSameFloat(rad1, rad2, 0.0001f);
	}

	/**
	 * Pushes a value away from zero: (3, 1) gives 4 and (-3, 1) gives -4. Zero stays zero.
	 */
	public static float applyOffset(float value, float offset) {
		if (value < 0) {
			value -= offset;
		} else if (value > 0) {
			value += offset;
		}
		return value;
	}


	public static ArrayList<Point3d> rayCircleIntersectD(Vector3d start,
			Point3d startPoint, double radius, Point3d circleCenter) {
		// set up the quadratic equation to solve for the points of
		// intersection of the ray startPoint + t * start with the circle

		// a, b, and c, are parts of the quadratic formula
		double a = start.x * start.x + start.y * start.y;
		double b = 2 * start.x * startPoint.x + 2 * start.y * startPoint.y
				- 2 * circleCenter.x * start.x - 2 * circleCenter.y * start.y;
		double c = startPoint.x * startPoint.x + startPoint.y * startPoint.y - 2
				* circleCenter.x * startPoint.x - 2 * circleCenter.y
				* startPoint.y + circleCenter.x * circleCenter.x
				+ circleCenter.y * circleCenter.y - radius * radius;

		double threshold = 1e-5;

		ArrayList<Point3d> rslt = new ArrayList<Point3d>();

		// a zero direction vector gives no ray
		if (isSameDouble(a, 0, threshold)) {
			return rslt;
		}
		// the 2 possible solutions (if intersection exists)
		if ((b * b - 4 * a * c) >= 0) {
			double tminus = (-b + Math.sqrt(b * b - 4 * a * c)) / (2 * a);
			double tplus = (-b - Math.sqrt(b * b - 4 * a * c)) / (2 * a);

			rslt.add(new Point3d((start.x * tminus + startPoint.x), // X.
					(start.y * tminus + startPoint.y), 0));// Y
			// a second point only if the ray is not tangent to the circle
			if (!(isSameDouble(tminus, tplus, threshold))) {
				rslt.add(new Point3d((start.x * tplus + startPoint.x), // X.
						(start.y * tplus + startPoint.y), 0));// Y
			}
		}
		return rslt;

	}

	public static double calculateRotationD(double fromX, double fromY,
			double toX, double toY) {
		// atan2 gives (-PI, PI]; equal points give 0.
		double rotation = Math.atan2(toY - fromY, toX - fromX);
		return rotation;

	}

	/**
	 * Returns the intersection point of two lines that are defined by the two
	 * pairs of points.
	 *
	 * @param start1        Start of first line.
	 * @param end1          End of first line.
	 * @param start2        Start of second line.
	 * @param end2          End of second line.
	 * @param unlimitedLine If false, the intersection point must be on the
	 *                      defined line segments.
	 * @param precision     number of significant digits used in the calculation
	 * @return Point3d with intersection point or null if no intersection point
	 * was found.
	 */
	public static Point3d getIntersectionPointD(Point3d start1, Point3d end1,
			Point3d start2, Point3d end2, boolean unlimitedLine, int precision) {

		// return a null on null input.
		if (start1 == null || end1 == null || start2 == null || end2 == null) return null;


		// used for whole section for identifying same point or same line cases
		double threshold = 0.00001f;
		// A line whose x extent is at most 0.03 is treated as vertical and takes the x of its
		// start point. The same value is the tolerance for the on-segment tests below.
		double lineIntersectionThreshold = 0.03f;
		// A precision of 0 gives an unlimited MathContext, and a division with a non-terminating
		// decimal result then throws ArithmeticException.
		MathContext mc = new MathContext(precision, RoundingMode.HALF_UP);

		// intersection point coordinates
		BigDecimal ip_x = new BigDecimal(Double.toString(.0), mc);
		BigDecimal ip_y = new BigDecimal(Double.toString(.0), mc);

		// start and end points of first line
		BigDecimal p1_x = new BigDecimal(Double.toString(start1.x), mc);
		BigDecimal p1_y = new BigDecimal(Double.toString(start1.y), mc);
		BigDecimal p2_x = new BigDecimal(Double.toString(end1.x), mc);
		BigDecimal p2_y = new BigDecimal(Double.toString(end1.y), mc);

		// start and end points of second line
		BigDecimal p3_x = new BigDecimal(Double.toString(start2.x), mc);
		BigDecimal p3_y = new BigDecimal(Double.toString(start2.y), mc);
		BigDecimal p4_x = new BigDecimal(Double.toString(end2.x), mc);
		BigDecimal p4_y = new BigDecimal(Double.toString(end2.y), mc);

		// slopes of line 1 and 2
		BigDecimal m1 = new BigDecimal(Double.toString(.0), mc);
		BigDecimal m2 = new BigDecimal(Double.toString(.0), mc);
		boolean line1Vertical = false;
		boolean line2Vertical = false;

		Point3d result = new Point3d();

		// check for same point (wouldn't be an intersection point)
		if ((!isSamePoint(start1, end1, threshold))
				&& (!isSamePoint(start2, end2, threshold))) {

			// prevent vertical lines

			if ((p2_x.subtract(p1_x, mc).abs(mc).doubleValue()) > lineIntersectionThreshold) {
				m1 = (p2_y.subtract(p1_y, mc)).divide(
						p2_x.subtract(p1_x, mc), mc);
			} else
				line1Vertical = true; // ...don't calculate slope, is = infinite

			if ((p4_x.subtract(p3_x, mc).abs(mc).doubleValue()) > lineIntersectionThreshold) {
				m2 = (p4_y.subtract(p3_y, mc)).divide(
						p4_x.subtract(p3_x, mc), mc);
			} else
				line2Vertical = true; // ...don't calculate slope, is = infinite

			// both lines vertical or parallel
			if ((line1Vertical && line2Vertical)
					|| ((!(line1Vertical || line2Vertical)) &&
					isSameDouble(m2.doubleValue(), m1.doubleValue(), threshold))) {

				// only a shared end point counts as intersection
				if ((isSamePoint(start1, start2, threshold))
						|| (isSamePoint(start1, end2, threshold)))
					return start1;
				else if ((isSamePoint(end1, start2, threshold))
						|| (isSamePoint(end1, end2, threshold)))
					return end1;
				else
					return null;

			}

			// line1 is vertical, calculate intersection point
			if (line1Vertical) {
				ip_x = p1_x; // intersection x coord
				BigDecimal p3_b = p3_y.subtract(m2.multiply(p3_x, mc), mc);
				// intersection y coord based on line2 equation:
				ip_y = p3_b.add(m2.multiply(ip_x, mc), mc);
			} else {
				// line2 is vertical, calculate intersection point
				if (line2Vertical) {
					ip_x = p3_x; // intersection x coord
					BigDecimal p1_b = p1_y
							.subtract(m1.multiply(p1_x, mc), mc);
					// intersection y coord based on line1 equation:
					ip_y = p1_b.add(m1.multiply(ip_x, mc), mc);
				} else {
					// if both lines are NOT vertical:

					// calculate b of both line equations
					BigDecimal p1_b = p1_y
							.subtract(m1.multiply(p1_x, mc), mc);
					BigDecimal p3_b = p3_y
							.subtract(m2.multiply(p3_x, mc), mc);

					// calculate intersection point coordinates:
					ip_x = (p3_b.subtract(p1_b, mc)).divide(
							m1.subtract(m2, mc), mc);
					ip_y = p1_b.add(m1.multiply(ip_x, mc), mc);
				}

			}

			// set result to intersection point
			result.x = ip_x.doubleValue();
			result.y = ip_y.doubleValue();

			if (unlimitedLine) // do not care whether behind end1 or start1
				return result;
			else { // line segment

				if (line1Vertical) { // line 1 is vertical
					// position on line 2 by x, on line 1 by y
					double a = ip_x.subtract(p3_x, mc).divide(
							p4_x.subtract(p3_x, mc), mc).doubleValue();
					// The sum of the distances to both ends of line 1 equals its length when ip_y
					// lies between them. Subtracting the threshold lets points just outside pass.
					double b = (ip_y.subtract(p1_y, mc).abs(mc)
							.add(ip_y.subtract(p2_y, mc).abs(mc), mc))
							.doubleValue() - lineIntersectionThreshold;
					if (0 <= a && a <= 1
							&& b <= (p2_y.subtract(p1_y, mc).abs(mc))
							.doubleValue()) {
						return result;
					}
				} else if (line2Vertical) // line 2 is vertical
				{
					double a = ip_x.subtract(p1_x, mc).divide(
							p2_x.subtract(p1_x, mc), mc).doubleValue();
					double b = (ip_y.subtract(p3_y, mc).abs(mc)
							.add(ip_y.subtract(p4_y, mc).abs(mc))).doubleValue()
							- lineIntersectionThreshold;

					if (0 <= a && a <= 1
							&& b <= p4_y.subtract(p3_y, mc).abs(mc)
							.doubleValue()) {
						return result;
					}
				} else // none is vertical
				{
					double a = ip_x.subtract(p1_x, mc).divide(
							p2_x.subtract(p1_x, mc), mc).doubleValue();
					double b = ip_x.subtract(p3_x, mc).divide(
							p4_x.subtract(p3_x), mc).doubleValue();
					if (0 <= a && a <= 1 && 0 <= b && b <= 1) {
						return result;
					}
				}

				// otherwise accept the point if it lies on both segments
				// within the threshold
				double distanceToLine1 = Line2D.Double.ptSegDist(p1_x
						.doubleValue(), p1_y.doubleValue(), p2_x.doubleValue(),
						p2_y.doubleValue(), result.x, result.y);
				double distanceToLine2 = Line2D.Double.ptSegDist(p3_x
						.doubleValue(), p3_y.doubleValue(), p4_x.doubleValue(),
						p4_y.doubleValue(), result.x, result.y);

				if (distanceToLine1 < lineIntersectionThreshold
						&& distanceToLine2 < lineIntersectionThreshold) {
					return result;
				}
				return null;
			}

		} else
			return null;
	}

	public static Point3d calculateMidpointD(Point3d startPoint,
			Point3d endPoint) {
		double xDiff = (endPoint.x - startPoint.x);
		double yDiff = (endPoint.y - startPoint.y);
		double zDiff = (endPoint.z - startPoint.z);
		double xMidPoint = xDiff / 2.0d + startPoint.x;
		double yMidPoint = yDiff / 2.0d + startPoint.y;
		double zMidPoint = zDiff / 2.0d + startPoint.z;
		return new Point3d(xMidPoint, yMidPoint, zMidPoint);

	}

	public static double normalizeRotationD(double rotation) {

		// Maps into [0, 2*PI); for example -PI/2 becomes 3*PI/2. Results within 1e-5 of 0 or 2*PI
		// become 0.
		while (rotation < 0) {
			rotation = 2.0 * Math.PI + rotation;
		}
		while (rotation > 2.0 * Math.PI) {
			rotation = rotation - 2.0 * Math.PI;
		}

		if (MathUtilities.isSameDouble(rotation, 0, 0.00001f)
				|| MathUtilities.isSameDouble(rotation, 2 * Math.PI,
						0.00001f)) {
			rotation = 0;
		}

		return rotation;
	}

	/**
	 * returns Vector3d
	 *
	 * @return Vector3d perpendicular to the direction from start to end in
	 *         the XY plane
	 */
	public static Vector3d calculateNormalFromPointsD(Point3d start, Point3d end) {
		// The direction rotated 90 degrees counterclockwise and not normalized: (0,0) to (1,0)
		// gives (0,1,0).
		return new Vector3d(-(end.y - start.y), end.x - start.x, 0);
	}

	/**
	 * returns Vector3f
	 *
	 * @return Vector3f perpendicular to the direction from start to end in
	 *         the XY plane
	 */
	public static Vector3f calculateNormalFromPoints(Point3f start, Point3f end) {
		return new Vector3f(-(end.y - start.y), end.x - start.x, 0);
	}

	public static boolean isPointOnArc(Point3d center, Point3d startPoint,
			Point3d endPoint, Point3d point) {
		boolean rslt = false;

		double diameter = center.distance(startPoint);
		double rotation = calculateRotationD(center.x, center.y, point.x,
				point.y);
		double sRotation = calculateRotationD(center.x, center.y, startPoint.x,
				startPoint.y);
		double eRotation = calculateRotationD(center.x, center.y, endPoint.x,
				endPoint.y);

		rotation = normalizeRotationD(rotation);
		sRotation = normalizeRotationD(sRotation);
		eRotation = normalizeRotationD(eRotation);

		boolean anticlockwise = false;
		// When the start angle exceeds the end angle, the arc wraps through angle 0. Either way
		// the arc runs counterclockwise from start to end. The endpoints themselves never count,
		// because the comparisons are strict.
		if (sRotation > eRotation)
			anticlockwise = true;

		// Radial tolerance is 0.1 of the start point's distance from center; z is ignored
		// throughout.
		if (MathUtilities.isSameDouble(point.distance(center), diameter, 0.1d)) {
			if (anticlockwise) {
				if ((rotation > sRotation && rotation < 2 * Math.PI)
						|| (rotation < eRotation))
					rslt = true;
			} else {
				if (rotation > sRotation && rotation < eRotation)
					rslt = true;
			}

		}
		return rslt;
	}

	public static Point3d calculateNextPointD(double rotation, double length,
			Point3d oldP) {
		Point3d result = new Point3d(oldP.x, oldP.y, oldP.z);

		// special cases: vertical direction, only y changes
		if ((rotation == Math.PI / 2) || (rotation == -(Math.PI / 2))) {
			result.y = oldP.y + Math.sin(rotation) * length;
		} else {

			// horizontal direction, only x changes
			if ((rotation == Math.PI) || (rotation == 0)) {
				result.x = oldP.x + Math.cos(rotation) * length;
			} else { // else regular case
				result.x = oldP.x + Math.cos(rotation) * length;
				result.y = oldP.y + Math.sin(rotation) * length;
			}
		}
		return result;
	}

	/**
	 * @param oldP
	 *            The old point
	 * @param points
	 *            A list of points
	 * @return The closest point to oldP of the list of points, or oldP if the
	 *         list is empty.
	 */
	public static Point3d findClosestPoint(Point3d oldP,
			ArrayList<Point3d> points) {
		double miniDistance = Double.MAX_VALUE;
		double dist = 0;
		Point3d minPoint = null;
		Iterator<Point3d> iter = points.iterator();
		while (iter.hasNext()) {
			Point3d flatLoopPoint = (Point3d) iter.next();
			dist = flatLoopPoint.distance(oldP);
			// Strict comparison keeps the first of equally close points; an empty list leaves
			// minPoint null.
			if (dist < miniDistance) {
				miniDistance = dist;
				minPoint = flatLoopPoint;
			}

		}
		return (minPoint == null) ? oldP : minPoint;
	}

	public static Point3d calculatePointNormalProjection2DD(Point3d linePoint1,
			Point3d linePoint2, Point3d point) {

		// x1, y1 -- one end of the line segment; x2,y2 the second end; x and y
		// the point.
		// return a new point, the projected.

		double x1 = linePoint1.x;
		double y1 = linePoint1.y;
		double x2 = linePoint2.x;
		double y2 = linePoint2.y;

		// t is the position along the infinite line (0 at linePoint1, 1 at linePoint2) and is not
		// clamped. Coincident line points give 0/0, so the result is NaN. The result z is always
		// 0.
		double t = ((point.x - x1) * (x2 - x1) + (point.y - y1) * (y2 - y1))
				/ (Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));

		return new Point3d(x1 + t * (x2 - x1), y1 + t * (y2 - y1), 0);

	}

	/**
	 * Returns a number using the nearest highest increment (incrementValue). Ie,
	 * value=4, incrementValue 18 returns 18 value=999, incrementValue 1000
	 * return 1000
	 *
	 * @param value
	 *            The value to be raised.
	 * @param incrementValue
	 *            The incremental value
	 * @return The value nearest to the incremental value multiple
	 */
	public static int roundToNearastMultiplicationOf(double value,
			int incrementValue) {
		int resultValue = 0;
		double nowValue = value / incrementValue;
		// Rounds up to a multiple, toward zero for negatives: value -5, increment 4 gives
		// ceil(-1.25) * 4 = -4. An increment of 0 returns 0, because (int) of an infinite or NaN
		// quotient times 0 is 0.
		resultValue = ((int) Math.ceil(nowValue)) * incrementValue;
		return resultValue;
	}

	public static void transformPoint3d(Matrix4f matrix4f, Point3d target) {
		transformPoint3dHelper
				.set((float) target.x, (float) target.y, (float) target.z);
		// Coordinates pass through float, so a double target keeps only float precision.
		matrix4f.transform(transformPoint3dHelper);
		target.set(transformPoint3dHelper.x, transformPoint3dHelper.y,
				transformPoint3dHelper.z);

	}

	/**
	 * Rotates the three axis vectors around the given rotation axis through
	 * the origin.
	 *
	 * @param rotationAxe
	 *            The rotation axis
	 * @param sintheta
	 *            The rotation angle in radians
	 * @param xAxis
	 *            The x axis to rotate
	 * @param yAxis
	 *            The y axis to rotate
	 * @param zAxis
	 *            The z axis to rotate
	 * @return The rotated x, y and z axes
	 */
	public static Vector3d[] rotateCoordinates(Vector3d rotationAxe,
			double sintheta, Vector3d xAxis, Vector3d yAxis, Vector3d zAxis) {

		Vector3d[] rslt = new Vector3d[3];
		final Point3d piximgCrossSection = new Point3d();
		// The parameter holds the angle itself; it is turned into its sine on the next line. The
		// rotation axis passes through the origin.
		final double costheta = Math.cos(sintheta);
		sintheta = Math.sin(sintheta);
		Point3d newXAxis = new Point3d(xAxis);
		Point3d newYAxis = new Point3d(yAxis);
		Point3d newZAxis = new Point3d(zAxis);
		newXAxis = rotatePoint(piximgCrossSection, rotationAxe, costheta,
				sintheta, newXAxis);
		newYAxis = rotatePoint(piximgCrossSection, rotationAxe, costheta,
				sintheta, newYAxis);
		newZAxis = rotatePoint(piximgCrossSection, rotationAxe, costheta,
				sintheta, newZAxis);

		rslt[0] = new Vector3d(newXAxis);
		rslt[1] = new Vector3d(newYAxis);
		rslt[2] = new Vector3d(newZAxis);

		// the rotated coordinates

		return rslt;

	}

	/**
	 * Rotates a point around the axis through originalCenter with direction
	 * axeDirection.
	 *
	 * @param originalCenter
	 *            A point on the rotation axis
	 * @param axeDirection
	 *            The direction of the rotation axis
	 * @param costheta
	 *            Cosine of the rotation angle
	 * @param sintheta
	 *            Sine of the rotation angle
	 * @param inputTargetPoint
	 *            The point to rotate
	 * @return The rotated point
	 */
	public static Point3d rotatePoint(Point3d originalCenter,
			Vector3d axeDirection, double costheta, double sintheta,
			Point3d inputTargetPoint) {
		Vector3d perpdir;
		Point3d newCenter = new Point3d();
		final double k0 = axeDirection.x;
		final double k1 = axeDirection.y;
		final double k2 = axeDirection.z;

		// Work is done in float, so a double input loses precision beyond float.
		Point3f originalCenterP3f = new Point3f((float) originalCenter.x,
				(float) originalCenter.y, (float) originalCenter.z);
		Point3f inputTargetPointP3f = new Point3f((float) inputTargetPoint.x,
				(float) inputTargetPoint.y, (float) inputTargetPoint.z);
		Point3f tmpCenterP3f = calculatePointNormalProjection3D(
				originalCenterP3f, new Point3f((float) (originalCenter.x + k0),
				(float) (originalCenter.y + k1), (float) (originalCenter.z + k2)),
				inputTargetPointP3f);
		float tmpRadius = tmpCenterP3f.distance(inputTargetPointP3f);
		// a point on the axis stays where it is
		if (tmpRadius < 0.001f) {
			// A point within 0.001 of the axis returns its projection on the axis.
			return new Point3d(tmpCenterP3f.x, tmpCenterP3f.y, tmpCenterP3f.z);
		}
		Vector3d d = new Vector3d(k0, k1, k2);
		// Unit vector from the axis to the point. With a unit-length axeDirection, d x perpdir is
		// also unit length and at right angles to both. The result is center + r*(cos*perpdir +
		// sin*dirX).
		perpdir = new Vector3d((inputTargetPointP3f.x - tmpCenterP3f.x)
				/ tmpRadius, (inputTargetPointP3f.y - tmpCenterP3f.y)
				/ tmpRadius, (inputTargetPointP3f.z - tmpCenterP3f.z)
				/ tmpRadius);

		// dirX is perpendicular to both the axis and perpdir
		Vector3d dirX = new Vector3d();
		dirX.cross(d, perpdir);
		perpdir.scale(tmpRadius * costheta);
		dirX.scale(tmpRadius * sintheta);

		Vector3d summ = new Vector3d();

		summ.add(perpdir, dirX);
		newCenter = new Point3d((float) (tmpCenterP3f.x + summ.x),
				(float) (tmpCenterP3f.y + summ.y),
				(float) (tmpCenterP3f.z + summ.z));
		return newCenter;
	}

	/**
	 * Normalize a rotation vector
	 *
	 * @param vect
	 * @return Normalized rotation Vector3d
	 */
	public static Vector3d normalizeRotationVector(Vector3d vect) {
		// The length is narrowed to float before dividing. A zero vector yields NaN components.
		float len = (float) Math.sqrt(vect.x * vect.x + vect.y * vect.y
				+ vect.z * vect.z);
		return new Vector3d(vect.x / len, vect.y / len, vect.z / len);
	}

	public static double getRotationAroundX(Vector3d transcos,
			Vector3d transsin, Vector3d v1, Vector3d v2, Vector3d cosvect,
			Vector3d sinvect, float tolerance) {

		double rslt = 0d;
		Point3d p0 = new Point3d();
		Vector3d sumv = new Vector3d();
		sumv.add(transcos);
		// Subtracts the component of sinvect along transcos, which leaves the part perpendicular
		// to transcos when transcos has unit length.
		sumv.scale(-(sinvect.dot(transcos)));
		sumv.add(sinvect);
		final Point3d rescos = new Point3d(sumv);
		if (rescos.distance(p0) < 0.001f) {
			rslt = 0d;
		} else {
			// rotate around X
			rslt = sumv.angle(v1);
			// Vector3d.angle lies in [0, PI]; angles within tolerance of 0 or PI are reported as
			// 0.
			if ((rslt < tolerance) || (Math.PI - rslt < tolerance)) {
				rslt = 0D;
			} else {
				// sign part from original sin:
				Vector3d sign = new Vector3d();
				sign.cross(transcos, v2);
				if (sign.dot(transcos) < 0)
					rslt = -rslt;
			}
		}
		return rslt;
	}

	public static double getRotationAroundZ(Vector3d transcos,
			Vector3d transsin, Vector3d v1, Vector3d v2, Vector3d cosvect,
			Vector3d sinvect, float tolerance) {
		double rslt = 0d;
		// rotate around Z: the angle
		rslt = transcos.angle(v2);

		if ((rslt < tolerance) || (Math.PI - rslt < tolerance)) {
			// Angles within tolerance snap to exactly PI or 0. Otherwise the sign comes from which
			// side of v1 the cross product transcos x v2 points.
			rslt = Math.PI - rslt < tolerance ? Math.PI : 0D; // 180 or 0 degrees
		} else {
			// sign part from original sin:
			Vector3d sign = new Vector3d();
			sign.cross(transcos, v2);
			if (sign.dot(v1) < 0)
				rslt = -rslt;

		}
		return rslt;
	}

	public static double getRotationAroundY(Vector3d cosvect, Vector3d sinvect,
			Vector3d transcos, Vector3d transsin, Vector3d v1, Vector3d v2,
			float tolerance) {
		double rslt = 0d;
		// rotate around Y:
		rslt = transcos.angle(v2);

		if ((rslt < tolerance) || (Math.PI - rslt < tolerance)) {
			// Same snapping as the Z case, but the sign is taken against sinvect.
			rslt = (Math.PI - rslt < tolerance) ? Math.PI : 0D; // 180 or 0 degrees
		}
		else { // not 180

			// sign part from original sin:
			Vector3d sign = new Vector3d();
			sign.cross(transcos, v2);
			if (sign.dot(sinvect) < 0)
				rslt = -rslt;
		}
		return rslt;
	}
}
