package net.lanmerex.utilities;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.dalmedex.icecore.basemodule.util.IArea;
import org.openmali.spatial.bodies.Plane;

public class MathUtilities {

	public static float getHighestXFromPoints(List<Point3f> points) {
		// -Float.MAX_VALUE, not Float.MIN_VALUE, which is the smallest positive float. An empty
		// list returns this sentinel.
		float highest = -Float.MAX_VALUE;
		for (Point3f point : points) {
			if (point.x > highest) {
				highest = point.x;
			}
		}
		return highest;
	}

	public static float getLowestYFromPoints(List<Point3f> points) {
		// An empty list returns Float.MAX_VALUE.
		float lowest = Float.MAX_VALUE;
		for (Point3f point : points) {
			if (point.y < lowest) {
				lowest = point.y;
			}
		}
		return lowest;
	}

	public static float getHighestYFromPoints(List<Point3f> points) {
		// An empty list returns -Float.MAX_VALUE.
		float highest = -Float.MAX_VALUE;
		for (Point3f point : points) {
			if (point.y > highest) {
				highest = point.y;
			}
		}
		return highest;
	}

	/**
	 * Checks whether two shapes overlap: the shared area must contain curves
	 * or be larger than 3 square units.
	 */
	public static boolean intersects(Shape shape1, Shape shape2) {
		boolean intersects = false;
		//Use bounds to eliminate non-intersecting shapes
		if (shape1.intersects(shape2.getBounds2D())) {
			//If that's too heavy handed, then we go to the Area class
			//since Area knows how to intersect itself
			IArea intersectArea = new IArea(shape1);
			IArea intersectArea2 = new IArea(shape2);
			intersectArea.intersect(intersectArea2);
			float area = intersectArea.getArea();
			// Curved overlaps always count. Straight-edged overlaps of 3 square units or less are
			// ignored as touching.
			intersects = intersectArea.hasCurvs() || area > 3.0f;
		}
		return intersects;
	}

	public static boolean isMatrixInvertible(AffineTransform matrix) {
		// A determinant within .0001 of zero counts as singular.
		return !(isSameFloat((float) matrix.getDeterminant(), 0f, .0001f));
	}

	/**
	 * Computes the area of a polygon
	 */
	public static float getArea(GeneralPath p) {
		if (p == null)
			return 0f;

		float area = 0f;

		float[] vx = new float[2];
		float[] vy = new float[2];
		PathIterator pi = p.getPathIterator(null);
		int vi = 0;
		// Only the first coordinate pair of each segment is read, enough for MOVETO and LINETO.
		// The path is treated as one polygon of straight edges.
		float[] buf = new float[2];

		while (!pi.isDone()) {
			if (vi == vx.length) {
				float[] vx2 = new float[vx.length * 2];
				float[] vy2 = new float[vx.length * 2];
				for (int i = 0; i < vi; i++) {
					vx2[i] = vx[i];
					vy2[i] = vy[i];
				}
				vx = vx2;
				vy = vy2;
			}

			pi.currentSegment(buf);
			vx[vi] = buf[0];
			vy[vi] = buf[1];

			vi++;
			pi.next();
		}

		int length = vi;
		int i1;

		for (int i = 0; i < length; i++) {

			i1 = (i + 1) % length;

			// Shoelace sum. A SEG_CLOSE writes no coordinates, so buf keeps the previous point,
			// and that repeated vertex adds zero. Example: square (0,0),(2,0),(2,2),(0,2) sums to
			// 8, so the area is 4. An empty path gives 0.
			area += vx[i] * vy[i1] - vx[i1] * vy[i];
		}

		if (area < 0f)
			area = -area;

		return area / 2f;
	}

	/**
	 * gets a closed general path (in the XY plane) from the array of points
	 */
	public static GeneralPath getGeneralPath(Point3f... verts) {
		GeneralPath p = new GeneralPath();
		Point3f v = null;
		if (verts.length > 1) {
			// A null first vertex leaves no moveTo, so the following lineTo throws
			// IllegalPathStateException. Later nulls are skipped. Fewer than two vertices give an
			// empty path.
			if ((v = verts[0]) != null) {
				p.moveTo(v.x, v.y);
			}

			for (int i = 1; i < verts.length; i++) {
				if ((v = verts[i]) != null) {
					p.lineTo(v.x, v.y);
				}
			}
			p.closePath();
		}

		return p;
	}

	/**
	 * Smooth Step
	 * see OpenGL
	 */
	public static float smoothStep(float x, float edge0, float edge1) {
		// Equal edges divide by zero. x equal to both edges gives NaN, which skips both clamps and
		// returns NaN.
		float t = (x - edge0) / (edge1 - edge0);
		if (t < 0)
			t = 0;
		else if (t > 1f)
			t = 1f;
		// Cubic 3t^2 - 2t^3. Example: t = 0.25 gives 0.0625 * 2.5 = 0.15625.
		return t * t * (3.0f - (2.0f * t));
	}

	/**
	 * Rounds the point coordinates
	 */
	public static void roundPoint(Point3f point, int decimals) {
		// Modifies the given point in place.
		point.set(roundFloat(point.x, decimals), roundFloat(point.y, decimals), roundFloat(point.z, decimals));
	}

	/**
	 * Check if two lines lie on each other: all four points must be on one line
	 */
	public static boolean isParallelIntersectingLines(Point3f line1p1, Point3f line1p2, Point3f line2p1, Point3f line2p2, float threshold) {
		//Determine which points in the lines are the outermost ones
		Pair<Point3f, Point3f> p = getOutterPoints(line1p1, line1p2, line2p1, threshold);
		// The outer pair of the first three points is tested against the fourth. Any non-collinear
		// triple returns false.
		if (p != null) {
			p = getOutterPoints(p.first, p.second, line2p2, threshold);
			return p != null;
		}
		return false;
	}

	/**
	 * Get the points furthest from each other in this group of 3
	 */
	private static Pair<Point3f, Point3f> getOutterPoints(Point3f p1, Point3f p2, Point3f p3, float threshold) {
		if (isPointOnLine(p1, p2, p3, true, threshold)) {
			//then p1 and p2 are outermost points
			return new Pair<Point3f, Point3f>(p1, p2);
		}
		else if (isPointOnLine(p1, p3, p2, true, threshold)) {
			//then p1 and p3 are outermost points
			return new Pair<Point3f, Point3f>(p1, p3);
		}
		else if (isPointOnLine(p2, p3, p1, true, threshold)) {
			//then p2 and p3 are outermost points
			return new Pair<Point3f, Point3f>(p2, p3);
		}
		return null;
	}

	public static float convertParametricMultiple(float number, float unit) {
		BigDecimal bNumber = new BigDecimal(number).setScale(20);
		BigDecimal bUnit = BigDecimal.ONE.divide(new BigDecimal(unit), 20, RoundingMode.HALF_UP);
		// Rounds number to the nearest multiple of unit, with halves rounded away from zero.
		// Example: 7.3 with unit 0.5 gives 7.3 * 2 = 14.6, rounded to 15, then 15 / 2 = 7.5. A
		// unit of 0 throws ArithmeticException.
		return bNumber.multiply(bUnit).setScale(0, RoundingMode.HALF_UP).divide(bUnit, 20, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * Signed distance of the point from the plane
	 */
	public static float distanceBetweenPointAndPlane(Plane plane, Point3f point) {
		float distance = Float.POSITIVE_INFINITY;
		float A = plane.getA();
		float B = plane.getB();
		float C = plane.getC();
		float D = plane.getD();
		float numerator = A * point.x + B * point.y + C * point.z + D;
		float denominator = (float) Math.sqrt(A * A + B * B + C * C);
		// A plane with a near-zero normal returns +Infinity instead of dividing. The sign is
		// positive on the side the normal (A, B, C) points to.
		if (denominator >= 1.0E-7f) {
			distance = numerator / denominator;
		}
		return distance;
	}

	public static Matrix4f calcaulteLocalMatrix(Vector3f pos, float angle, Vector3f scale, float viewScale) {

		Matrix4f trans = new Matrix4f();
		Matrix4f rot = new Matrix4f();
		Matrix4f scaleM = new Matrix4f();
		Matrix4f scaleMx = new Matrix4f();

		trans.setIdentity();
		rot.setIdentity();
		scaleM.setIdentity();
		scaleMx.setIdentity();

		scaleM.m00 = scale.x;
		scaleM.m11 = scale.y;
		scaleM.m22 = scale.z;

		//translate
		trans.setTranslation(pos);

		//rotate
		rot.rotZ(angle);

		//scale x
		scaleMx.m00 = viewScale;

		// M = Mx * T * R * S

		Matrix4f identity = new Matrix4f();
		identity.setIdentity();

		// Each mul post-multiplies, so a point is scaled by S first, then rotated about Z, then
		// translated. viewScale is applied last and so also scales the translation's x.
		identity.mul(scaleMx);
		identity.mul(trans);
		identity.mul(rot);
		identity.mul(scaleM);

		return identity;
	}

	/**
	 * Convert matrix to a row-major float array
	 */
	public static float[] convertMatrix4fToFloatArray(Matrix4f matrix) {
		float[] array = new float[16];
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				// getElement takes (row, column), so each row of the matrix is stored
				// contiguously.
				array[x * 4 + y] = matrix.getElement(x, y);
			}
		}
		return array;
	}

	/**
	 * Convert matrix to a row-major double array
	 */
	public static double[] convertMatrix4dToDoubleArray(Matrix4d matrix) {
		double[] array = new double[16];
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				array[x * 4 + y] = matrix.getElement(x, y);
			}
		}
		return array;
	}

	/**
	 * Get the matrix to convert from the current space to a different, dictated space.
	 * The given axis vectors are normalized in place.
	 */
	public static Matrix4d getMatrixToNewSpace(Point3d axisXPoint, Vector3d vecXUnit, Vector3d vecYUnit, Vector3d vecZUnit) {
		// The caller's vectors are modified. A zero vector turns into NaN components.
		vecXUnit.normalize();
		vecYUnit.normalize();
		vecZUnit.normalize();
		Matrix4d matrix = new Matrix4d();
		matrix.setIdentity();
		// The axes go into the columns and the origin into the last column, so the matrix maps
		// new-space coordinates into the current space.
		matrix.m00 = vecXUnit.x;
		matrix.m10 = vecXUnit.y;
		matrix.m20 = vecXUnit.z;
		matrix.m01 = vecYUnit.x;
		matrix.m11 = vecYUnit.y;
		matrix.m21 = vecYUnit.z;
		matrix.m02 = vecZUnit.x;
		matrix.m12 = vecZUnit.y;
		matrix.m22 = vecZUnit.z;
		matrix.m03 = axisXPoint.x;
		matrix.m13 = axisXPoint.y;
		matrix.m23 = axisXPoint.z;
		return matrix;
	}

	/**
	 * Determine the intersection of a line segment with a ray
	 */
	public static LineIntersectionType rayIntersectsLine(Point3d rayOrigin, Vector3d rayDirection, Point3d segmentPoint1, Point3d segmentPoint2, Point3d intersectionPoint) {
		Point3d pointB = new Point3d(rayDirection);
		pointB.x += rayOrigin.x;
		pointB.y += rayOrigin.y;
		pointB.z += rayOrigin.z;
		// A scratch point is needed even when the caller passes null, because the hit point is
		// tested against the ray direction below.
		if (intersectionPoint == null) {
			intersectionPoint = new Point3d();
		}
		// The ray becomes segment A from the origin to origin + direction. BEFORE and AFTER
		// describe where the hit lies on the segment, so both count as no hit here.
		LineIntersectionType result = lineIntersectsLine(rayOrigin, pointB, segmentPoint1, segmentPoint2, intersectionPoint);
		switch (result) {
		case INTERSECT_FIRST:
		case INTERSECT_SECOND:
		case INTERSECT_SEGMENT:
			//Check to make sure this is actually infront of the ray.
			//First, create a vector between the ray origin and this point of intersectionPoint
			Vector3d toIntersection = new Vector3d(intersectionPoint);
			toIntersection.sub(rayOrigin);
			//Next, dot this vector with the rayDirection vector to get the relative direction between the two
			double dot = toIntersection.dot(rayDirection);
			//If the direction is same or very close (within .001), then we intersect
			if (Math.abs(dot) < .001f || dot > 0) {
			}
			else {
				result = LineIntersectionType.NO_INTERSECTION;
			}
			break;
		case INTERSECT_SEGMENT_AFTER:
		case INTERSECT_SEGMENT_BEFORE:
			result = LineIntersectionType.NO_INTERSECTION;
			break;
		}
		return result;
	}

	/**
	 * Determine the intersection of two line segments
	 * @param A2 (this is assumed a linear relative transition after A1)
	 * @param B2 (this is assumed a linear relative transition after B1)
	 */
	public static LineIntersectionType lineIntersectsLine(Point3d A1, Point3d A2, Point3d B1, Point3d B2, Point3d intersectionPoint) {
		LineIntersectionType type = LineIntersectionType.NO_INTERSECTION;
		Vector3d vecB = new Vector3d(B2);
		vecB.sub(B1);
		Vector3d vecA = new Vector3d(A2);
		vecA.sub(A1);
		Vector3d vecA3 = new Vector3d(A1);
		vecA3.sub(B1);
		Vector3d cross = new Vector3d();
		cross.cross(vecB, vecA);

		// Scalar triple product test: the two lines can only meet when vecA3 lies in the plane
		// spanned by both directions, within an absolute .001. The tolerance does not scale with
		// the coordinates.
		if ((Math.abs(cross.dot(vecA3)) < 0 + (.001f)) ) {
			//they are coplanar
			double normVal = cross.lengthSquared();
			// A squared cross length of .001 or less counts as parallel. A zero-length B then
			// yields NaN in the projection below, which falls through to NO_INTERSECTION.
			if (normVal > .001f) {
				Vector3d cross2 = new Vector3d();
				cross2.cross(vecA3, vecA);
				// s is the parameter along B, so the hit is B1 + s * vecB. Only s is classified;
				// the position along A is never bounded. Example: A (0,0,0)-(2,0,0) and B
				// (1,-1,0)-(1,1,0) give 8/16 = 0.5 and the hit (1,0,0).
				double s = cross2.dot(cross)/normVal;

				Point3d intersection = new Point3d();
				intersection.x = B1.x + s * (vecB.x);
				intersection.y = B1.y + s * (vecB.y);
				intersection.z = B1.z + s * (vecB.z);

				if (Math.abs(s) < .001f) {
					type = LineIntersectionType.INTERSECT_FIRST;
					if (intersectionPoint != null) {
						intersectionPoint.set(B1);
					}
				}
				else if (Math.abs(s - 1) < .001f) {
					type = LineIntersectionType.INTERSECT_SECOND;
					if (intersectionPoint != null) {
						intersectionPoint.set(B2);
					}
				}
				else {
					//we have a valid value for s.
					if (s > 0 && s < 1) {
						type = LineIntersectionType.INTERSECT_SEGMENT;
					}
					else if (s < 0) {
						//line1 lies before line2
						type = LineIntersectionType.INTERSECT_SEGMENT_BEFORE;
					}
					else if (s > 1) {
						//line1 lies after line2
						type = LineIntersectionType.INTERSECT_SEGMENT_AFTER;
					}
					if (intersectionPoint != null) {
						//set the intersectionPoint to the calculated intersect on the second line
						intersectionPoint.x = intersection.x;
						intersectionPoint.y = intersection.y;
						intersectionPoint.z = intersection.z;
					}
				}
			}
			else {
				//lines are parallel. See if they are the same line
				//project vectorA3 onto the line
				Vector3d newDir = new Vector3d(vecB);
				newDir.normalize();
				double angle = vecA3.dot(newDir);
				newDir.scale(angle);
				Vector3d subV = new Vector3d(vecA3);
				subV.sub(newDir);
				double len = subV.length();
				if (len < .001f) {
					type = LineIntersectionType.INTERSECT_INFINITE;
				}
			}
		}
		//else the lines don't intersect
		return type;
	}

	/**
	 * Builds a matrix that rotates around the given point, applying Z, then Y, then X rotation
	 */
	public static org.openmali.vecmath2.Matrix4f rotateInPlace(Point3f point, Vector3f rotation) {
		org.openmali.vecmath2.Matrix4f result = new org.openmali.vecmath2.Matrix4f();
		org.openmali.vecmath2.Matrix4f toOrigin = new org.openmali.vecmath2.Matrix4f();
		org.openmali.vecmath2.Matrix4f fromOrigin = new org.openmali.vecmath2.Matrix4f();
		org.openmali.vecmath2.Matrix4f rotX = new org.openmali.vecmath2.Matrix4f();
		org.openmali.vecmath2.Matrix4f rotY = new org.openmali.vecmath2.Matrix4f();
		org.openmali.vecmath2.Matrix4f rotZ = new org.openmali.vecmath2.Matrix4f();
		result.setIdentity();
		toOrigin.setIdentity();
		fromOrigin.setIdentity();
		rotX.setIdentity();
		rotY.setIdentity();
		rotZ.setIdentity();
		toOrigin.setTranslation(-point.x, -point.y, -point.z);
		rotZ.rotZ(rotation.z);
		rotY.rotY(rotation.y);
		rotX.rotX(rotation.x);
		fromOrigin.setTranslation(point.x, point.y, point.z);
		// The product is T(p) * Rx * Ry * Rz * T(-p). A point moves to the origin, turns about Z,
		// then Y, then X, and moves back.
		result.mul(fromOrigin);
		result.mul(rotX);
		result.mul(rotY);
		result.mul(rotZ);
		result.mul(toOrigin);
		return result;
	}

	public static enum LineIntersectionType {
		NO_INTERSECTION,
		INTERSECT_FIRST,
		INTERSECT_SECOND,
		INTERSECT_SEGMENT,
		INTERSECT_SEGMENT_BEFORE,
		INTERSECT_SEGMENT_AFTER,
		INTERSECT_INFINITE;
	}

	/**
	 * Precomputed values of a planar face (triangle or quad) for face intersection tests
	 */
	public static final class FaceIntersectionPrecomputedData {
		private final Vector3f faceNormal;//this is not normalized
		//these vectors are relative to points[0]
		private Vector3f vec1;
		private Vector3f vec2 = new Vector3f();
		//these values are precomputed to save some CPU cycles
		private float vec1_vec1;
		private float vec2_vec2;
		private float vec1_vec2;
		private float vecs_denom_inv;
		//QUAD precomputed values
		private Vector3f vec3;
		private Vector3f vec4;
		private float vec3_vec3;
		private float vec4_vec4;
		private float vec3_vec4;
		private float vecs_denom_inv34;

		/**
		 * Calculate the normal from the first three points; with four points the
		 * values for the second triangle of the quad are computed too
		 */
		public FaceIntersectionPrecomputedData(Point3f[] points) {
			//vec2
			vec2.x = points[2].x - points[0].x;
			vec2.y = points[2].y - points[0].y;
			vec2.z = points[2].z - points[0].z;
			//vec1
			vec1 = new Vector3f();
			vec1.x = points[1].x - points[0].x;
			vec1.y = points[1].y - points[0].y;
			vec1.z = points[1].z - points[0].z;
			faceNormal = new Vector3f();
			Vector3f v1 = new Vector3f(vec1);
			v1.normalize();
			Vector3f v2 = new Vector3f(vec2);
			v2.normalize();
			// Both edges are normalized before the cross product, so the normal's length is the
			// sine of the angle between them, not 1.
			faceNormal.cross(v1, v2);

			//calculate gradients
			vec1_vec1 = (vec1.x * vec1.x + vec1.y * vec1.y + vec1.z * vec1.z);
			vec2_vec2 = (vec2.x * vec2.x + vec2.y * vec2.y + vec2.z * vec2.z);
			vec1_vec2 = (vec1.x * vec2.x + vec1.y * vec2.y + vec1.z * vec2.z);

			// For collinear or repeated points this denominator is 0 and the inverse becomes
			// infinite.
			vecs_denom_inv = 1f / (vec1_vec2 * vec1_vec2 - vec1_vec1 * vec2_vec2);

			//QUAD points
			if (points.length == 4) {
				vec4 = new Vector3f();
				vec4.x = points[3].x - points[0].x;
				vec4.y = points[3].y - points[0].y;
				vec4.z = points[3].z - points[0].z;

				vec3 = new Vector3f();
				vec3.x = points[2].x - points[0].x;
				vec3.y = points[2].y - points[0].y;
				vec3.z = points[2].z - points[0].z;

				//calculate gradients
				vec3_vec3 = (vec3.x * vec3.x + vec3.y * vec3.y + vec3.z * vec3.z);
				vec4_vec4 = (vec4.x * vec4.x + vec4.y * vec4.y + vec4.z * vec4.z);
				vec3_vec4 = (vec3.x * vec4.x + vec3.y * vec4.y + vec3.z * vec4.z);

				vecs_denom_inv34 = 1f / (vec3_vec4 * vec3_vec4 - vec3_vec3 * vec4_vec4);
			}
		}
	}

	/**
	 * Convert a rotation vector to a quaternion via its rotation matrix
	 */
	public static Quat4f rotationVectorToQuaternion(Vector3f rotation) {
		Matrix4f matrix = rotationVectorToRotationMatrix(rotation);
		Quat4f quaternion = rotationMatrixToQuaternion(matrix);
		return quaternion;
	}

	public static Quat4f rotationMatrixToQuaternion(Matrix4f matrix) {
		double t;
		Quat4f quat = new Quat4f();

		//Determine the largest component so that we always divide by this component
		t = matrix.m00 + matrix.m11 + matrix.m22;

		// The trace branch needs t clearly positive because t equals 4w and is divided by.
		// Otherwise the largest diagonal element picks the divisor. Identity example: t = sqrt(4)
		// * 2 = 4, giving w = 1 and x = y = z = 0.
		if (t > .001f) {
			t = Math.sqrt(t + 1f) * 2f;
			quat.w = (float) (.25f * t);
			quat.x = (float) ((matrix.m21 - matrix.m12) / t);
			quat.y = (float) ((matrix.m02 - matrix.m20) / t);
			quat.z = (float) ((matrix.m10 - matrix.m01) / t);
		}
		else if (matrix.m00 > matrix.m11 && matrix.m00 > matrix.m22) {
			//in this case, x is the largest
			t = Math.sqrt(1f + matrix.m00 - matrix.m11 - matrix.m22) * 2f;
			quat.w = (float) ((matrix.m21 - matrix.m12) / t);
			quat.x = (float) (.25f * t);
			quat.y = (float) ((matrix.m01 + matrix.m10) / t);
			quat.z = (float) ((matrix.m02 + matrix.m20) / t);
		}
		else if (matrix.m11 > matrix.m22) {
			//y is the highest component
			t = Math.sqrt(1f + matrix.m11 - matrix.m00 - matrix.m22) * 2f;

			quat.w = (float) ((matrix.m02 - matrix.m20) / t);
			quat.x = (float) ((matrix.m01 + matrix.m10) / t);
			quat.y = (float) (.25f * t);
			quat.z = (float) ((matrix.m12 + matrix.m21) / t);
		}
		else {
			//z is the highest component
			t = Math.sqrt(1f + matrix.m22 - matrix.m00 - matrix.m11) * 2f;

			quat.w = (float) ((matrix.m10 - matrix.m01) / t);
			quat.x = (float) ((matrix.m02 + matrix.m20) / t);
			quat.y = (float) ((matrix.m12 + matrix.m21) / t);
			quat.z = (float) (.25f * t);
		}

		return quat;
	}

	/**
	 * Clamp the double within a range of 0-1
	 */
	public static double clamp(double d) {
		return clamp(d, 0, 1);
	}

	/**
	 * Clamp the double within a range
	 */
	public static double clamp(double d, double min, double max) {
		// If min exceeds max, max is returned. NaN passes through unchanged.
		return Math.min(max, Math.max(min, d));
	}

	public static Float parseFloat(Object modelValue) {
		Float result = null;
		if (modelValue instanceof Number) {
			result = ((Number) modelValue).floatValue();
		}
		else if (modelValue != null) {
			try {
				// Unparseable text yields null instead of an exception.
				result = Float.parseFloat(modelValue.toString());
			}
			catch (Exception e) {
			}
		}
		return result;
	}

	public static float parseFloat(Object modelValue, float i) {
		Float result = parseFloat(modelValue);
		return result == null ? i : result;
	}

	public static int parseInt(Object modelValue, int i) {
		Integer result = null;
		if (modelValue instanceof Number) {
			// Numbers are truncated, so 2.9 becomes 2, but the string "2.9" fails to parse and
			// returns the default.
			result = ((Number) modelValue).intValue();
		}
		else if (modelValue != null) {
			try {
				result = Integer.parseInt(modelValue.toString());
			}
			catch (Exception e) {
			}
		}
		return result == null ? i : result;
	}
}
