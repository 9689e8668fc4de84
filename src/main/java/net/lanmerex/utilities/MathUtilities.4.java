package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;

public class MathUtilities
{
	/**
	 * Also true slightly below compareValue when isSameDouble treats the two as equal.
	 */
	public static boolean isGreaterThanOrEqualTo(double value, double compareValue, double epsilonHigh)
	{
		return value > compareValue || isSameDouble(value, compareValue, epsilonHigh);
	}

	/**
	 * Excludes values that isSameDouble treats as equal, so exceeding compareValue by less than
	 * the tolerance is not enough.
	 */
	public static boolean isGreaterThan(double value, double compareValue, double epsilonHigh)
	{
		return value > compareValue && !isSameDouble(value, compareValue, epsilonHigh);
	}

	/**
	 * Returns the smaller angle between two radian angles, in [0, PI]. 350 and 10 degrees give a
	 * difference of 340 degrees, which folds to 20 degrees.
	 */
	public static float checkAngleBetweenTwoTriggers(float angle1, float angle2)
	{
		float difAngle = angle1 - angle2;
		float PI = (float) Math.PI;
		float outAngle = Math.abs(difAngle % (2f * PI)); // angle is now
															// between 0 and 2PI

		if (outAngle > PI)
		{
			// Folds a reflex difference back so the result never exceeds PI.
			outAngle = (2f * PI) - outAngle;
		}
		return outAngle;
	}

	/**
	 * This averages unit vectors, not raw angles, so wrap-around works: 350 and 10 give 0, not
	 * 180. For opposite angles the midpoint is near the origin, and the result depends on float
	 * rounding.
	 */
	public static float bisectAnglesDegrees(float degrees1, float degrees2)
	{
		float x1 = (float) Math.cos(Math.toRadians(degrees1));
		float y1 = (float) Math.sin(Math.toRadians(degrees1));
		float x2 = (float) Math.cos(Math.toRadians(degrees2));
		float y2 = (float) Math.sin(Math.toRadians(degrees2));
		// The midpoint of the two unit vectors is shorter than 1, but atan2 only needs its
		// direction.
		float biX = x1 + (x2 - x1) * .5f;
		float biY = y1 + (y2 - y1) * .5f;
		return (float) Math.toDegrees(Math.atan2(biY, biX));
	}

	public static float bisectAnglesRadians(float radians1, float radians2)
	{
		float x1 = (float) Math.cos(radians1);
		float y1 = (float) Math.sin(radians1);
		float x2 = (float) Math.cos(radians2);
		float y2 = (float) Math.sin(radians2);
		float biX = x1 + (x2 - x1) * .5f;
		float biY = y1 + (y2 - y1) * .5f;
		return (float) Math.atan2(biY, biX);
	}

	public static Point3f calculate15DegreePoint(Point3f firstBasePoint, Point3f secondBasePoint)
	{
		return calculateNextPointAtRotation(15f, firstBasePoint, secondBasePoint);
	}

	/**
	 * Keeps the distance from the first to the second point and snaps the direction to a multiple
	 * of roundedRotation degrees.
	 */
	public static Point3f calculateNextPointAtRotation(float roundedRotation, Point3f firstBasePoint,
			Point3f secondBasePoint)
	{
		float rotation15 = roundedRotation;
		// round the direction to the nearest multiple of the given step, in degrees
		int degrees = (int) (Math.toDegrees(normalizeRotation(calculateRotation(firstBasePoint, secondBasePoint))) + (rotation15 * .5f));
		// This truncates to a multiple of the step. For step 15 and a 37 degree direction: 37 +
		// 7.5 = 44.5, which becomes 44, then 44 - 14 = 30. For 38 degrees: 45.5 becomes 45, which
		// stays 45.
		degrees -= (int) (degrees % rotation15);
		float length = calculateLength(firstBasePoint, secondBasePoint);
		Point3f calculatedPoint = calculateNextPoint((float) Math.toRadians(degrees), length, firstBasePoint);
		return calculatedPoint;
	}

	public static Point3f convertSpaces(TransformableEntity worldBasedEntity, TransformableEntity secondEntity)
	{
		return convertSpaces(worldBasedEntity.getBasePoint3f(), secondEntity.getEntWorldSpaceMatrix());
	}

	public static Point3f convertSpaces(Point3f worldBase, EntityObject localSpaceEntity,
			EntityObject worldBaseEntity2)
	{
		return convertSpaces(worldBase, localSpaceEntity.getEntWorldSpaceMatrix(),
				worldBaseEntity2.getEntWorldSpaceMatrix());
	}

	public static Point3d convertSpaces(Point3d worldBasePoint, EntityObject worldBaseEntity1,
			EntityObject worldBaseEntity2)
	{
		Matrix4d matrixToWorldSpace1 = new Matrix4d(worldBaseEntity1.getEntWorldSpaceMatrix());
		Matrix4d matrixToWorldSpace2 = new Matrix4d(worldBaseEntity2.getEntWorldSpaceMatrix());
		return convertSpaces(worldBasePoint, matrixToWorldSpace1, matrixToWorldSpace2);
	}

	public static Point3f convertSpacesGeneral(Point3f worldBasePoint, IceEntity worldBaseEntity1,
			IceEntity worldBaseEntity2)
	{
		Matrix4f matrixToWorldSpace1 = SpaceAspectUtilities.getWorldSpaceFloat(worldBaseEntity1);
		Matrix4f matrixToWorldSpace2 = SpaceAspectUtilities.getWorldSpaceFloat(worldBaseEntity2);
		return convertSpaces(worldBasePoint, matrixToWorldSpace1, matrixToWorldSpace2);
	}

	public static Point3d convertSpacesGeneral(Point3d worldBasePoint, IceEntity worldBaseEntity1,
			IceEntity worldBaseEntity2)
	{
		Matrix4d matrixToWorldSpace1 = SpaceAspectUtilities.getWorldSpace(worldBaseEntity1);
		Matrix4d matrixToWorldSpace2 = SpaceAspectUtilities.getWorldSpace(worldBaseEntity2);
		return convertSpaces(worldBasePoint, matrixToWorldSpace1, matrixToWorldSpace2);
	}

	/**
	 * The float world matrices are widened to double, so the result carries only float precision.
	 */
	public static Matrix4d convertSpacesMatrix(IceEntity worldBaseEntity1, IceEntity worldBaseEntity2)
	{
		Matrix4d matrixToWorldSpace1 = new Matrix4d(SpaceAspectUtilities.getWorldSpaceFloat(worldBaseEntity1));
		Matrix4d matrixToWorldSpace2 = new Matrix4d(SpaceAspectUtilities.getWorldSpaceFloat(worldBaseEntity2));
		return convertSpacesMatrix(matrixToWorldSpace1, matrixToWorldSpace2);
	}

	/**
	 * Maps a world point into the matrix's local space. A clone is inverted so the caller's matrix
	 * is untouched; a singular matrix makes invert throw.
	 */
	public static Point3f convertSpaces(Point3f worldBasePoint, Matrix4f toWorldMatrix)
	{
		Point3f worldPoint = new Point3f(worldBasePoint);
		Matrix4f matrixToWorldSpace = (Matrix4f) toWorldMatrix.clone();

		matrixToWorldSpace.invert();
		matrixToWorldSpace.transform(worldPoint);
		return worldPoint;
	}

	/**
	 * Rotation is about the Z axis only; the result keeps the Z of the input unchanged by the
	 * rotation step.
	 */
	public static Point3f rotatePoint(Point3f rotationPoint, Point3f worldBasePoint, float rotation)
	{
		Matrix4f transform = new Matrix4f();
		Matrix4f transformToWorldSpace = new Matrix4f();
		Matrix4f transformToRotationSpace = new Matrix4f();

		transform.setIdentity();
		transform.setTranslation(new Vector3f(rotationPoint));

		transformToWorldSpace.setIdentity();
		transformToWorldSpace.setTranslation(new Vector3f(rotationPoint));

		transformToRotationSpace.setIdentity();
		transformToRotationSpace.rotZ(-rotation);

		transformToWorldSpace.mul(transformToRotationSpace);

		return convertSpaces(worldBasePoint, transform, transformToWorldSpace);
	}

	public static Point3f[] convertSpacesOfTwoPoints(Point3f worldBasePoint1, Point3f worldBasePoint2,
			EntityObject worldBaseEntity1, EntityObject worldBaseEntity2)
	{
		Matrix4f matrix1 = worldBaseEntity1.getEntWorldSpaceMatrix();
		Matrix4f matrix2 = worldBaseEntity2.getEntWorldSpaceMatrix();

		return convertSpacesOfTwoPoints(worldBasePoint1, worldBasePoint2, matrix1, matrix2);
	}

	/**
	 * Despite the parameter names, the first matrix is applied as given and only the second is
	 * inverted. The points move from the first matrix's local space through world space into the
	 * second's local space.
	 */
	public static Point3f[] convertSpacesOfTwoPoints(Point3f worldBasePoint1, Point3f worldBasePoint2,
			Matrix4f worldToLocalMatrix, Matrix4f localToWorldMatrix)
	{
		// create point space A
		Point3f pointSpaceA1 = new Point3f(worldBasePoint1);
		Point3f pointSpaceA2 = new Point3f(worldBasePoint2);

		// get space A matrix to world space
		Matrix4f matrixToWorldSpace = (Matrix4f) worldToLocalMatrix.clone();
		// apply space A matrix
		matrixToWorldSpace.transform(pointSpaceA1);
		matrixToWorldSpace.transform(pointSpaceA2);

		// get space B matrix to world space and transform
		Matrix4f matrixFromWorldToLocal = (Matrix4f) localToWorldMatrix.clone();
		matrixFromWorldToLocal.invert();
		matrixFromWorldToLocal.transform(pointSpaceA1);
		matrixFromWorldToLocal.transform(pointSpaceA2);

		// Always two new points, in argument order.
		Point3f[] twoNewPoints = new Point3f[2];
		twoNewPoints[0] = pointSpaceA1;
		twoNewPoints[1] = pointSpaceA2;

		return twoNewPoints;
	}

	/**
	 * Local space A to world to local space B. Both matrices are copied, so inputs are never
	 * modified.
	 */
	public static Point3f convertSpaces(Point3f worldBasePoint, Matrix4f toWorldMatrix, Matrix4f toLocalMatrix)
	{
		// create point space A
		Point3f pointSpaceA1 = new Point3f(worldBasePoint);

		// get space A matrix to world space
		Matrix4f matrixToWorldSpace = new Matrix4f(toWorldMatrix);
		// apply space A matrix
		matrixToWorldSpace.transform(pointSpaceA1);

		// get space B matrix to world space and transform
		Matrix4f matrixFromWorldToLocal = new Matrix4f(toLocalMatrix);
		matrixFromWorldToLocal.invert();
		matrixFromWorldToLocal.transform(pointSpaceA1);
		return pointSpaceA1;
	}

	/**
	 * Double matrices are narrowed to float before use, so precision drops to float.
	 */
	public static Point3f convertSpaces(Point3f worldBasePoint, Matrix4d toWorldMatrix, Matrix4f toLocalMatrix)
	{
		return convertSpaces(worldBasePoint, new Matrix4f(toWorldMatrix), toLocalMatrix);
	}

	public static Point3f convertSpaces(Point3f worldBasePoint, Matrix4f toWorldMatrix, Matrix4d toLocalMatrix)
	{
		return convertSpaces(worldBasePoint, toWorldMatrix, new Matrix4f(toLocalMatrix));
	}

	public static Point3f convertSpaces(Point3f worldBasePoint, Matrix4d toWorldMatrix, Matrix4d toLocalMatrix)
	{
		return convertSpaces(worldBasePoint, new Matrix4f(toWorldMatrix), new Matrix4f(toLocalMatrix));
	}

	/**
	 * Composes a single matrix and transforms once, keeping double precision throughout.
	 */
	public static Point3d convertSpaces(Point3d worldBasePoint, Matrix4d toWorldMatrix, Matrix4d toLocalMatrix)
	{
		Matrix4d localMatrixToOtherLocalSpace = convertSpacesMatrix(toWorldMatrix, toLocalMatrix);
		// create point space A
		Point3d localSpacePoint = new Point3d(worldBasePoint);
		localMatrixToOtherLocalSpace.transform(localSpacePoint);
		return localSpacePoint;
	}

	/**
	 * vecmath mul(m) sets this = this * m, so the combined matrix applies toWorldMatrix first and
	 * the inverse of toLocalMatrix second. Swapping the operands gives a different transform.
	 */
	public static Matrix4d convertSpacesMatrix(Matrix4d toWorldMatrix, Matrix4d toLocalMatrix)
	{
		// get space A matrix to world space
		Matrix4d matrixToWorldSpace = new Matrix4d(toWorldMatrix);
		// get space B matrix to world space and transform
		Matrix4d matrixFromWorldToLocal = new Matrix4d(toLocalMatrix);
		matrixFromWorldToLocal.invert();
		matrixFromWorldToLocal.mul(matrixToWorldSpace);
		return matrixFromWorldToLocal;
	}

	/**
	 * Copies the XY rotation/scale and the XY translation (column 3) into the AffineTransform; Z
	 * terms are dropped. Entries that isSameFloat matches to zero within 1e-7 are first
	 * overwritten with +0 in the caller's matrix.
	 */
	public static void setAffineTransform(AffineTransform sourceAT, Matrix4f newMatrix)
	{
		if (isSameFloat(newMatrix.m00, -0f, 0.0000001f))
		{
			newMatrix.m00 = 0f;
		}
		if (isSameFloat(newMatrix.m01, -0f, 0.0000001f))
		{
			newMatrix.m01 = 0f;
		}
		if (isSameFloat(newMatrix.m03, -0f, 0.0000001f))
		{
			newMatrix.m03 = 0f;
		}
		if (isSameFloat(newMatrix.m10, -0f, 0.0000001f))
		{
			newMatrix.m10 = 0f;
		}
		if (isSameFloat(newMatrix.m11, -0f, 0.0000001f))
		{
			newMatrix.m11 = 0f;
		}
		if (isSameFloat(newMatrix.m13, -0f, 0.0000001f))
		{
			newMatrix.m13 = 0f;
		}
		sourceAT.setTransform(newMatrix.m00, newMatrix.m10, newMatrix.m01, newMatrix.m11, newMatrix.m03, newMatrix.m13);
	}

	/**
	 * Same zero snapping as setAffineTransform, but on all sixteen entries, in place.
	 */
	public static void fixNonInvertableMatrix4f(Matrix4f toFix)
	{
		if (isSameFloat(toFix.m00, -0f, 0.0000001f))
		{
			toFix.m00 = 0f;
		}
		if (isSameFloat(toFix.m01, -0f, 0.0000001f))
		{
			toFix.m01 = 0f;
		}
		if (isSameFloat(toFix.m02, -0f, 0.0000001f))
		{
			toFix.m02 = 0f;
		}
		if (isSameFloat(toFix.m03, -0f, 0.0000001f))
		{
			toFix.m03 = 0f;
		}
		if (isSameFloat(toFix.m10, -0f, 0.0000001f))
		{
			toFix.m10 = 0f;
		}
		if (isSameFloat(toFix.m11, -0f, 0.0000001f))
		{
			toFix.m11 = 0f;
		}
		if (isSameFloat(toFix.m12, -0f, 0.0000001f))
		{
			toFix.m12 = 0f;
		}
		if (isSameFloat(toFix.m13, -0f, 0.0000001f))
		{
			toFix.m13 = 0f;
		}
		if (isSameFloat(toFix.m20, -0f, 0.0000001f))
		{
			toFix.m20 = 0f;
		}
		if (isSameFloat(toFix.m21, -0f, 0.0000001f))
		{
			toFix.m21 = 0f;
		}
		if (isSameFloat(toFix.m22, -0f, 0.0000001f))
		{
			toFix.m22 = 0f;
		}
		if (isSameFloat(toFix.m23, -0f, 0.0000001f))
		{
			toFix.m23 = 0f;
		}
		if (isSameFloat(toFix.m30, -0f, 0.0000001f))
		{
			toFix.m30 = 0f;
		}
		if (isSameFloat(toFix.m31, -0f, 0.0000001f))
		{
			toFix.m31 = 0f;
		}
		if (isSameFloat(toFix.m32, -0f, 0.0000001f))
		{
			toFix.m32 = 0f;
		}
		if (isSameFloat(toFix.m33, -0f, 0.0000001f))
		{
			toFix.m33 = 0f;
		}
	}

	public static float calculate3DLength(Point3f pStart, Point3f pEnd)
	{
		float deltaX = pEnd.x - pStart.x;
		float deltaY = pEnd.y - pStart.y;
		float deltaZ = pEnd.z - pStart.z;
		float sumOfSquares = (deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ);
		return (float) Math.sqrt(sumOfSquares);
	}

	public static double calculate3DLength(Point3d pStart, Point3d pEnd)
	{
		double deltaX = pEnd.x - pStart.x;
		double deltaY = pEnd.y - pStart.y;
		double deltaZ = pEnd.z - pStart.z;
		double sumOfSquares = (deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ);
		return Math.sqrt(sumOfSquares);
	}

	/**
	 * Z is ignored.
	 */
	public static float calculate2DLength(Point3f pStart, Point3f pEnd)
	{
		float deltaX = pEnd.x - pStart.x;
		float deltaY = pEnd.y - pStart.y;
		float sumOfSquares = (deltaX * deltaX) + (deltaY * deltaY);
		return (float) Math.sqrt(sumOfSquares);
	}

	/**
	 * Computed in double but returned as float.
	 */
	public static float calculate2DLength(Point3d pStart, Point3d pEnd)
	{
		double deltaX = pEnd.x - pStart.x;
		double deltaY = pEnd.y - pStart.y;
		double sumOfSquares = (deltaX * deltaX) + (deltaY * deltaY);
		return (float) Math.sqrt(sumOfSquares);
	}

	public static float calculate3DLength(Vector3f pStart, Vector3f pEnd)
	{
		float deltaX = pEnd.x - pStart.x;
		float deltaY = pEnd.y - pStart.y;
		float deltaZ = pEnd.z - pStart.z;
		float sumOfSquares = (deltaX * deltaX) + (deltaY * deltaY) + (deltaZ * deltaZ);
		return (float) Math.sqrt(sumOfSquares);
	}

	/**
	 * Projects onto the infinite line. dotProd / length is the fraction along the line and is not
	 * clamped to [0, 1]. For line (0,0,0)-(10,0,0) and point (4,3,0): dotProd 4, fraction 0.4,
	 * result (4,0,0). A zero-length line returns a copy of lineStart.
	 */
	public static Point3f getPerpendicularPoint(Point3f pointOffLine, Point3f lineStart, Point3f lineEnd)
	{
		Point3f outputPoint = new Point3f(lineStart);
		float length = calculate3DLength(lineStart, lineEnd);
		if (length > 0)
		{
			float dotProd = ((lineEnd.x - lineStart.x) * (pointOffLine.x - lineStart.x)
					+ (lineEnd.y - lineStart.y) * (pointOffLine.y - lineStart.y)
					+ (lineEnd.z - lineStart.z) * (pointOffLine.z - lineStart.z)) / length;
			outputPoint.x += (dotProd / length) * (lineEnd.x - outputPoint.x);
			outputPoint.y += (dotProd / length) * (lineEnd.y - outputPoint.y);
			outputPoint.z += (dotProd / length) * (lineEnd.z - outputPoint.z);
		}
		return outputPoint;
	}

	/**
	 * Unbounded projection. With lineStart equal to lineEnd, normalizing the zero vector yields
	 * NaN coordinates.
	 */
	public static Point3d getClosestPointOnLineToPoint(Point3d pointOffLine, Point3d lineStart, Point3d lineEnd)
	{
		Vector3d lineVector = new Vector3d(lineEnd);
		lineVector.sub(lineStart);
		Vector3d lineUnitVector = new Vector3d(lineVector);
		lineUnitVector.normalize();

		Vector3d lineStartToPoint = new Vector3d(pointOffLine);
		lineStartToPoint.sub(lineStart);

		lineUnitVector.scale(lineStartToPoint.dot(lineUnitVector));

		Point3d result = new Point3d(lineStart);
		result.add(lineUnitVector);
		return result;
	}

	/**
	 * In 2D the distance to the segment is never less than the distance to the infinite line. The
	 * two are equal only when the perpendicular foot falls between the ends. For segment
	 * (0,0)-(10,0), point (5,3) gives 9 and 9, so true; point (12,3) gives 9 and 13, so false.
	 */
	public static boolean insideLineSegmentRange(Point3f testPoint, Point3f pInLine1, Point3f pInLine2)
	{
		boolean result = false;

		float pInLineDistance = (float) Line2D.ptLineDistSq(testPoint.x, testPoint.y, pInLine1.x, pInLine1.y,
				pInLine2.x, pInLine2.y);
		float pInSegDistance = (float) Line2D.ptSegDistSq(testPoint.x, testPoint.y, pInLine1.x, pInLine1.y, pInLine2.x,
				pInLine2.y);
		if (pInLineDistance >= pInSegDistance)
		{
			result = true;
		}
		return result;
	}

	public static boolean isPointOnLine(Point3f testPoint, Point3f pStart, Point3f pEnd)
	{
		return isPointOnLine(testPoint, pStart, pEnd, true, 0.01f);
	}

	public static boolean isPointOnLine(Point3d testPoint, Point3d pStart, Point3d pEnd)
	{
		return isPointOnLine(testPoint, pStart, pEnd, true, 0.00001f);
	}

	/**
	 * With bounded set, maxError is compared against a squared 2D distance, so the default 0.01
	 * accepts points about 0.1 units from the segment. Z is ignored.
	 */
	public static boolean isPointOnLine(Point3f testPoint, Point3f pStart, Point3f pEnd, boolean bounded, float maxError)
	{
		boolean result = false;
		float difference = Float.MAX_VALUE;
		if (bounded)
		{
			difference = (float) Line2D.ptSegDistSq(testPoint.x, testPoint.y, pStart.x, pStart.y, pEnd.x, pEnd.y);
		}
		else
		{
			float fullLength = testPoint.distance(pStart);
			float sumLength = testPoint.distance(pEnd) + pEnd.distance(pStart);
			difference = sumLength - fullLength;
		}
		result = MathUtilities.isSameFloat(difference, 0f, maxError);
		return result;
	}

	public static boolean isPointOnLine(Point3d testPoint, Point3d pStart, Point3d pEnd, boolean bounded,
			double maxError)
	{
		boolean result = false;
		double difference = Float.MAX_VALUE;
		if (bounded)
		{
			difference = Line2D.ptSegDistSq(testPoint.x, testPoint.y, pStart.x, pStart.y, pEnd.x, pEnd.y);
		}
		else
		{
			double fullLength = testPoint.distance(pStart);
			double sumLength = testPoint.distance(pEnd) + pEnd.distance(pStart);
			difference = sumLength - fullLength;
		}
		result = MathUtilities.isSameDouble(difference, 0d, maxError);
		return result;
	}

	public static float getDistanceSqFromLine(Point3f point, Point3f pStart, Point3f pEnd, boolean bounded)
	{
		float value = Float.MAX_VALUE;
		if (bounded)
		{
			value = (float) Line2D.ptSegDistSq(point.x, point.y, pStart.x, pStart.y, pEnd.x, pEnd.y);
		}
		else
		{
			value = getDistanceSqFromLine3D(point, pStart, pEnd);
		}

		return value;
	}

	public static float getDistanceFromLine(Point3f point, Point3f pStart, Point3f pEnd, boolean bounded)
	{
		return (float) Math.sqrt(getDistanceSqFromLine(point, pStart, pEnd, bounded));
	}

	public static Point3f calculatePointNormalProjection(Point3f testPoint, Point3f pInLine1, Point3f pInLine2)
	{
		return calculatePointNormalProjection(new Line2D.Float(pInLine1.x, pInLine1.y, pInLine2.x, pInLine2.y),
				testPoint.x, testPoint.y);
	}

	/**
	 * u is 0 at P1 and 1 at P2 and is not clamped. For line (0,0)-(10,0) and test (4,3): u =
	 * 40/100 = 0.4, giving (4,0,0). Coincident endpoints divide 0 by 0 and produce NaN. Z is
	 * always 0.
	 */
	public static Point3f calculatePointNormalProjection(Line2D line, float testX, float testY)
	{
		Point3f result = null;
		Point3f pointOnLine1 = new Point3f((float) line.getP1().getX(), (float) line.getP1().getY(), 0f);
		Point3f pointOnLine2 = new Point3f((float) line.getP2().getX(), (float) line.getP2().getY(), 0f);
		float x1 = pointOnLine1.x;
		float y1 = pointOnLine1.y;
		float x2 = pointOnLine2.x;
		float y2 = pointOnLine2.y;
		float u = ((testX - x1) * (x2 - x1) + (testY - y1) * (y2 - y1))
				/ (float) (Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
		// intersection point
		float x = x1 + u * (x2 - x1);
		float y = y1 + u * (y2 - y1);
		result = new Point3f(x, y, 0f);
		return result;
	}

	/**
	 * Projects dummyPlacementPoint onto the line through pointToMark and testPoint2. The
	 * projection is unbounded, so points past testPoint2 are still returned.
	 */
	public static Point3f calculatePointNormalProjectionOnSecondLine(Line2D firstLine, Point3f pointToMark,
			float intersectingDegrees, Point3f dummyPlacementPoint)
	{
		Point3f pointOnLine1 = new Point3f((float) firstLine.getP1().getX(), (float) firstLine.getP1().getY(), 0f);
		Point3f pointOnLine2 = new Point3f((float) firstLine.getP2().getX(), (float) firstLine.getP2().getY(), 0f);
		Vector3f line1VectorUnit = getUnitVector(pointOnLine1, pointOnLine2);
		rotateVector(line1VectorUnit, intersectingDegrees);
		Point3f testPoint2 = getPointAlongVector(20000f, pointToMark, line1VectorUnit);
		Point3f result = calculatePointNormalProjection3D(pointToMark, testPoint2, dummyPlacementPoint);
		return result;
	}

	public static Point3f calculatePointArbitraryAngleProjection(Line2D firstLine, Point3f pointToMark,
			float intersectingDegrees)
	{
		Point3f pointOnLine1 = new Point3f((float) firstLine.getP1().getX(), (float) firstLine.getP1().getY(), 0f);
		Point3f pointOnLine2 = new Point3f((float) firstLine.getP2().getX(), (float) firstLine.getP2().getY(), 0f);
		Point3f result = calculatePointNormalProjection3D(pointOnLine1, pointOnLine2, pointToMark);

		Vector3f line1VectorUnit = getUnitVector(pointOnLine1, pointOnLine2);
		return result;
	}

	/**
	 * Same projection as the 2D version, in 3D. Math.pow runs in double before the cast back to
	 * float.
	 */
	public static Point3f calculatePointNormalProjection3D(Point3f pInLine1, Point3f pInLine2, Point3f testPoint)
	{
		Point3f result = null;
		{
			Point3f pointOnLine1 = pInLine1;
			Point3f pointOnLine2 = pInLine2;
			float x1 = pointOnLine1.x;
			float y1 = pointOnLine1.y;
			float z1 = pointOnLine1.z;
			float x2 = pointOnLine2.x;
			float y2 = pointOnLine2.y;
			float z2 = pointOnLine2.z;
			float u = ((testPoint.x - x1) * (x2 - x1) + (testPoint.y - y1) * (y2 - y1) + (testPoint.z - z1) * (z2 - z1))
					/ (float) (Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2) + Math.pow(z2 - z1, 2));
			// intersection point
			float x = x1 + u * (x2 - x1);
			float y = y1 + u * (y2 - y1);
			float z = z1 + u * (z2 - z1);
			result = new Point3f(x, y, z);
		}
		return result;
	}

	public static Point3d projectPointOntoLine(Point3d pInLine1, Point3d pInLine2, Point3d testPoint)
	{
		Point3d result = null;
		{
			Point3d pointOnLine1 = pInLine1;
			Point3d pointOnLine2 = pInLine2;
			double x1 = pointOnLine1.x;
			double y1 = pointOnLine1.y;
			double z1 = pointOnLine1.z;
			double x2 = pointOnLine2.x;
			double y2 = pointOnLine2.y;
			double z2 = pointOnLine2.z;
			double u = ((testPoint.x - x1) * (x2 - x1) + (testPoint.y - y1) * (y2 - y1) + (testPoint.z - z1) * (z2 - z1))
					/ ((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
			// intersection point
			double x = x1 + u * (x2 - x1);
			double y = y1 + u * (y2 - y1);
			double z = z1 + u * (z2 - z1);
			result = new Point3d(x, y, z);
		}
		return result;
	}

	/**
	 * Java % keeps the sign of the dividend, so results lie in (-360, 360). -7 rad gives about -41
	 * degrees.
	 */
	public static float convertRadiansIntoDegrees(float inputRadians)
	{
		return (inputRadians % (2 * (float) Math.PI)) * (180 / (float) Math.PI);
	}

	public static float convertDegreesIntoRadians(float inputDegrees)
	{
		return inputDegrees * 0.0174532925f; // multiply by PI/180
	}

	/**
	 * Maps degrees into (-180, 180]. 200 gives -160, 540 gives 180, and 1260 gives 180. NaN fails
	 * every comparison and is returned unchanged.
	 */
	public static double normalizeDegrees(double inputDegrees)
	{
		if (inputDegrees > 180)
		{
			if (inputDegrees <= (3 * 180))
			{
				inputDegrees -= 360d; // deg in the range ]180, 540]
			}
			else
			{
				// IEEEremainder rounds the quotient to the nearest even integer. For 1260 the
				// quotient is 3.5, which rounds to 4, giving -180 and hence the fix below.
				inputDegrees = Math.IEEEremainder(inputDegrees, 360d);
				// It should be in the range ]-180,180]
				// IEEEremainder may return -180 in this case
				if (inputDegrees == -180)
				{
					inputDegrees = 180;
				}
			}
		}
		else if (inputDegrees <= -180)
		{
			// -180 itself lands here and becomes +180, keeping the range (-180, 180].
			if (inputDegrees > (-3 * 180))
			{
				inputDegrees += 360d; // deg in the range ]-540, -180]
			}
			else
			{
				inputDegrees = Math.IEEEremainder(inputDegrees, 360d);
				// It should be in the range ]-180,180]
				// IEEEremainder may return -180 in this case
				if (inputDegrees == -180)
				{
					inputDegrees = 180;
				}
			}
		}
		return inputDegrees;
	}

}
