package net.lanmerex.utilities;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point2f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.main.EntityObject;

import org.apache.log4j.Logger;
import java.awt.geom.Line2D;
import javax.vecmath.Matrix3d;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import net.lanmerex.icelib.main.ILinePaintable;
import com.dalmedex.icebox.icecore.aspects.utilities.SpaceAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.geom.AffineTransform;
import net.lanmerex.icelib.main.TransformableEntity;
import java.awt.Rectangle;
import javax.vecmath.Tuple3f;
import net.lanmerex.icelib.main.BoundingCube;
import net.dalmedex.vecmath.MathLibraryConversions;
import java.util.ArrayList;
import net.dalmedex.industry.walls.AbstractWallSegment;
import org.openmali.spatial.bodies.Plane;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import javax.vecmath.Quat4f;
import net.dalmedex.icecore.basemodule.util.IArea;

/**
 * 数学计算共通方法クラス
 */
public class MathUtilities {

	public static Logger logger = Logger.getLogger(MathUtilities.class);
	public static final float TOLERANCE = 0.1f;
	public static final float NORMAL_FLOAT_TOLERANCE = 0.001f;
	public static final double NORMAL_DOUBLE_TOLERANCE = 0.00001f;
	public static final float INVERSE_TOLERANCE = 0.0001f;
	public static final float ILINE_INTERSECTION_TOLERANCE = 0.03f; //absolute tolerance in drawing units
	public static final DecimalFormat df4 = new DecimalFormat("0.#"); //round to nearest .1
	public static final DecimalFormat df3 = new DecimalFormat("0.###"); //round to nearest .001
	public static final DecimalFormat df2 = new DecimalFormat("0.00"); //round to nearest .01
	public static final DecimalFormat df02 = new DecimalFormat("00.00");
	public final static DecimalFormat format = new DecimalFormat("###,###,###,##0.00");
	public static final NumberFormat US_LOCALE_NF = NumberFormat.getNumberInstance(Locale.US);
	/**
	 * The cast depends on NumberFormat.getNumberInstance returning a DecimalFormat for Locale.US,
	 * which the JDK does.
	 */
	public final static DecimalFormat df1 = (DecimalFormat) US_LOCALE_NF;

	/**
	 * This uses the default locale, so grouping and decimal separators depend on the machine.
	 */
	public static final NumberFormat nf42 = NumberFormat.getNumberInstance();

	public static final float HALF_PI = (float) (Math.PI / 2);
	public static final float QUARTER_PI = (float) (Math.PI / 4);
	public static final float THREEQUARTERS_PI = (float) (3d * Math.PI / 4d);
	public static final float ANGLE_45 = QUARTER_PI;
	public static final float ANGLE_135 = THREEQUARTERS_PI;
	public static final float ANGLE_225 = (float) (5d * Math.PI / 4d);
	public static final float ANGLE_315 = (float) (7d * Math.PI / 4d);
	public static final float ANGLE_90 = (float) Math.toRadians(90);
	public static final float ANGLE_270 = (float) Math.toRadians(270);
	public static final float BEAM_BEAM_DELTA_DEGREE = 15.0f;//when 2 beams are within this many degrees of each other in a world space X-Y view
	private static Point3f transformPoint3dHelper = new Point3f();
	public static final float BENT_ANGLE = 0.0f;
	public static final float STRAIGHT_ANGLE = (float) Math.PI;

	// the shared formats are configured whenever an instance is created
	public MathUtilities() {
		// Every construction rewrites these shared static formats. Until an instance exists, df1
		// keeps the US number instance's own pattern and nf42 the default digit counts. df1 is the
		// same object as US_LOCALE_NF, so the pattern "0.0" applies to both; for example, 3.14159
		// formats as "3.1".
		df1.applyPattern("0.0");
		nf42.setMaximumFractionDigits(4);
		nf42.setMinimumFractionDigits(2);
	}

	public static float calculateRotation(final Point3f pointIsrc, final Point3f pointIdst) {
		return calculateRotation(pointIsrc.x, pointIsrc.y, pointIdst.x, pointIdst.y);
	}

	public static float calculateRotation(final Vector3f VectorIsrc, final Vector3f VectorIdst) {
		return calculateRotation(VectorIsrc.x, VectorIsrc.y, VectorIdst.x, VectorIdst.y);
	}

	public static float calculateRotation(final Point2D.Float pointIsrc, final Point2D.Float pointIdst) {
		return calculateRotation(pointIsrc.x, pointIsrc.y, pointIdst.x, pointIdst.y);
	}

	public static float calculateRotation(final Point2f pointIsrc, final Point2f pointIdst) {
		return calculateRotation(pointIsrc.x, pointIsrc.y, pointIdst.x, pointIdst.y);
	}

	public static double calculateRotation(final Point3d pointIsrc, final Point3d pointIdst) {
		return calculateRotation(pointIsrc.x, pointIsrc.y, pointIdst.x, pointIdst.y);
	}

	public static float calculateRotation(final float x1, final float y1, final float x2, final float y2) {
		// atan2 gives the direction from the first point to the second, in (-π, π]. From (0,0) to
		// (0,1) gives π/2, and equal points give 0.
		final float rotation = (float) (Math.atan2(y2 - y1, x2 - x1));
		return rotation;
	}

	public static double calculateRotation(final double x1, final double y1, final double x2, final double y2) {
		final double rotation = (Math.atan2(y2 - y1, x2 - x1));
		return rotation;
	}

	/**
	 * this returns a vector representing rotation around the x, y, and z axes
	 * of the direction from <x1,y1,z1> to <x2,y2,z2>
	 */
	public static Vector3f calculateRotation(final float x1, final float y1, final float z1, final float x2, final float y2, final float z2) {

		float rotationX = 0;
		float rotationY = 0;
		float rotationZ = 0;
		float rotation = 0;

		final double deltaX = (x2 - x1);
		final double deltaY = (y2 - y1);
		final double deltaZ = (z2 - z1);
		// Each component is the atan2 of one pair of deltas. From (0,0,0) to (1,1,0), z = π/4, y =
		// atan2(0,1) = 0 and x = atan2(1,0) = π/2.
		rotation = (float) (Math.atan2(deltaY, deltaX));
		rotationZ = rotation;

		//in x, y--> y maps to z, x maps to x, z maps to y
		rotation = (float) (Math.atan2(deltaZ, deltaX));
		rotationY = rotation;

		//in x,y-->y maps to z, x maps to x, z maps to y
		rotation = (float) (Math.atan2(deltaY, deltaZ));
		rotationX = rotation;
		return new Vector3f(rotationX, rotationY, rotationZ);
	}

	//Get the rotation (in radians) to get from ent1 to ent2
	public static Vector3f convertRotations(final EntityObject ent1, final EntityObject ent2) {
		// ent2's matrix is cloned before the call, while ent1's is passed as is.
		return convertRotations(ent1.getEntWorldSpaceMatrix(), (Matrix4f) ent2.getEntWorldSpaceMatrix().clone());
	}

	/**
	 * this makes a unit vector on the x-y plane pointing counter clockwise
	 * around the z axis by the given angle
	 */
	public static Vector3f convertRotationToUnitVector(final float n) {
		// Angle 0 gives (1,0,0) and π/2 gives about (0,1,0), always of length 1 up to float
		// rounding.
		final float x = (float) Math.cos(n);
		final float y = (float) Math.sin(n);
		return new Vector3f(x, y, 0f);
	}

	/**
	 * this returns the components of the cross product of a and b, with the
	 * sign of the y component reversed
	 */
	public static Vector3f calculateDerivative(final Vector3f a, final Vector3f b) {
		final float x = (a.y * b.z) - (a.z * b.y);
		final float y = (a.x * b.z) - (a.z * b.x);
		final float z = (a.x * b.y) - (a.y * b.x);
		return new Vector3f(x, y, z);

	}

	//rotate each point in the list of points around reference point ptRef
	public static void rotateVectorOfPointsRelativeOriginPoint(final Point3f ptRef, final float inAngleRadsCCW, final List<Point3f> _pts) {
		float referenceX = ptRef.x;
		float referenceY = ptRef.y;
		// Points are changed in place, and only x and y move; z is kept. A point object listed
		// twice is rotated twice.
		for (int i = 0; i < _pts.size(); i++) {
			Point3f _p = _pts.get(i);
			float localX = _p.x - referenceX; // subtract offset
			float localY = _p.y - referenceY;
			// Normalizing the start angle doesn't change the result, since cos and sin repeat
			// every 2π. A point lying on ptRef has radius 0 and stays put.
			float ang = MathUtilities.normalizeRotation((float) Math.atan2(localY, localX)); // angle is the angle between just the points sans offset
			float radius = (float) Math.sqrt(localX * localX + localY * localY); // distance from ptRef
			ang += inAngleRadsCCW;
			localX = radius * (float) Math.cos(ang); // give them the new angle
			localY = radius * (float) Math.sin(ang);
			_p.x = referenceX + localX; // add offset back
			_p.y = referenceY + localY;
		}
	}

	//rotate point _p around the reference point ptRef
	public static void rotatePointRelativeOriginPoint(final Point3f ptRef, final float inAngleRadsCCW, final Point3f _p) {
		float localX = _p.x - ptRef.x;
		float localY = _p.y - ptRef.y;
		float ang = normalizeRotation((float) Math.atan2(localY, localX));
		final float radius = (float) Math.sqrt(localX * localX + localY * localY); // distance from ptRef to _p
		// Rotating (1,0) about the origin by π/2 lands near (0,1), with float rounding leaving a
		// tiny nonzero x.
		ang += inAngleRadsCCW;
		localX = radius * (float) Math.cos(ang); //calulcate local deltas of point from ptRef
		localY = radius * (float) Math.sin(ang);
		_p.x = ptRef.x + localX; //put point into correct coords
		_p.y = ptRef.y + localY;
	}

	public static void rotatePointRelativeOriginPoint(final Point2D.Float ptRef, final float inAngleRadsCCW, final Point2D.Float _p) {
		float localX = _p.x - ptRef.x;
		float localY = _p.y - ptRef.y;
		float ang = normalizeRotation((float) Math.atan2(localY, localX));
		final float radius = (float) Math.sqrt(localX * localX + localY * localY); // distance from ptRef to _p
		ang += inAngleRadsCCW;
		localX = radius * (float) Math.cos(ang);
		localY = radius * (float) Math.sin(ang);
		_p.x = ptRef.x + localX;
		_p.y = ptRef.y + localY;
	}

	//assumes the vector is lying flat on the z == 0 plane
	public static void rotateVector(final Vector3f pt, final float inAngleRadsCCW) {

		// z is left untouched, and a zero vector stays zero since its radius is 0.
		float x = pt.x;
		float y = pt.y;
		float ang = normalizeRotation((float) Math.atan2(y, x));
		float radius = (float) Math.sqrt(x * x + y * y); // distance from 0 to original
		ang += inAngleRadsCCW;
		x = radius * (float) Math.cos(ang);
		y = radius * (float) Math.sin(ang);

		pt.x = x;
		pt.y = y;
	}

	private void createCurve(final float Dc, final float Da, final float Db, final float angleAC, final float angleBC, final Vector2f vCenter, final Vector2f vCenter_UnitVector, final Vector2f ptHolder, final Vector2f modifiers, final Vector pts) {
		// pts is cleared and refilled with exactly five Point2f. ptHolder and modifiers are
		// scratch and end up holding the last point's values.
		pts.clear();
		for (int i = 1; i <= 5; i++) {
			ptHolder.set(vCenter);
			modifiers.set(vCenter_UnitVector);
			switch (i) {
				// scaleAdd sets ptHolder to s * vCenter plus modifiers. So points 1 and 5, and
				// likewise 2 and 4, share the same distance along vCenter and sit on opposite
				// sides along vCenter_UnitVector. Point 3 is vCenter scaled by Dc alone.
				case 1:
					modifiers.scale(-Da);
					ptHolder.scaleAdd(Dc + angleAC + angleBC, modifiers);
					break;
				case 2:
					modifiers.scale(-Db);
					ptHolder.scaleAdd(Dc + angleAC, modifiers);
					break;
				case 3:
					ptHolder.scale(Dc);
					break;
				case 4:
					modifiers.scale(Db);
					ptHolder.scaleAdd(Dc + angleAC, modifiers);
					break;
				case 5:
					modifiers.scale(Da);
					ptHolder.scaleAdd(Dc + angleAC + angleBC, modifiers);
					break;
				default:
					break;

			}
			pts.add(new Point2f(ptHolder.x, ptHolder.y));

		}
	}

	private float[] distances51and42(final Vector pts1, final Vector pts2, final float[] distances) {

		// pts1 needs at least five Point2f and pts2 at least two. distances needs length two; it
		// is filled in place and is the array returned.
		Point2f upperCenter_5=(Point2f)pts1.get(3);
		Point2f lowerRightWall_5=(Point2f)pts2.get(0);
		Point2f angledWall_5=(Point2f)pts1.get(4);
		Point2f upperCenter_4=(Point2f)pts2.get(1);
		distances[0]=angledWall_5.distance(lowerRightWall_5);
		distances[1]=upperCenter_5.distance(upperCenter_4);
		return distances;

	}

	/**
	 * Create a normalized rotation matrix that rotates angle around vector
	 * 
	 * @param angleInDegrees
	 *            (CCW)
	 * @param axis
	 *            the axis to rotate about (not Normalized - will be done in
	 *            this function)
	 * @return rotation matrix
	 **/
	public static Matrix4f createRotationMatrixAboutAxis(final float angleInDegrees, final Vector3f axis) {
		//clone so we don't modify original
		final Vector3f modVector = new Vector3f(axis);
		// Normalizing a copy leaves the caller's axis unchanged. A zero-length axis leaves NaN
		// entries.
		modVector.normalize();
		final double two_pi_angle = Math.toRadians(angleInDegrees);
		final double c = Math.cos(two_pi_angle);
		final double s = Math.sin(two_pi_angle);
		final double t = 1 - c;
		final Matrix4f outRotation = new Matrix4f();
		// This is the axis-angle (Rodrigues) form. For 90 degrees about z, c = 0, s = 1 and t = 1,
		// so m00 = m11 = 0, m10 = 1, m01 = -1 and m22 = 1, and the x axis maps onto the y axis.
		outRotation.m00 = (float) (c + modVector.x * modVector.x * t);
		outRotation.m11 = (float) (c + modVector.y * modVector.y * t);
		outRotation.m22 = (float) (c + modVector.z * modVector.z * t);
		double tmp1 = (modVector.x * modVector.y * t);
		double tmp2 = (modVector.z * s);
		outRotation.m10 = (float) (tmp1 + tmp2);
		outRotation.m01 = (float) (tmp1 - tmp2);
		tmp1 = (modVector.x * modVector.z * t);
		tmp2 = (modVector.y * s);
		outRotation.m20 = (float) (tmp1 - tmp2);
		outRotation.m02 = (float) (tmp1 + tmp2);
		tmp1 = (modVector.y * modVector.z * t);
		tmp2 = (modVector.x * s);
		outRotation.m21 = (float) (tmp1 + tmp2);
		outRotation.m12 = (float) (tmp1 - tmp2);
		// The new matrix starts all zero, so translation stays zero and only m33 needs setting.
		outRotation.m33 = 1f;
		return outRotation;
	}

	/**
	 * Create a normalized rotation matrix that rotates angle around vector
	 * 
	 * @param angleInDegrees
	 *            (CCW)
	 * @param axis
	 *            the axis to rotate about (not Normalized - will be done in
	 *            this function)
	 * @return rotation matrix
	 **/
	public static Matrix4d createRotationMatrixAboutAxis(final double angleInDegrees, final Vector3d axis) {
		//clone so we don't modify original
		final Vector3d modVector = new Vector3d(axis);
		modVector.normalize();
		final double two_pi_angle = Math.toRadians(angleInDegrees);
		final double c = Math.cos(two_pi_angle);
		final double s = Math.sin(two_pi_angle);
		final double t = 1 - c;
		final Matrix4d outRotation = new Matrix4d();
		outRotation.m00 = (c + modVector.x * modVector.x * t);
		outRotation.m11 = (c + modVector.y * modVector.y * t);
		outRotation.m22 = (c + modVector.z * modVector.z * t);
		double tmp1 = (modVector.x * modVector.y * t);
		double tmp2 = (modVector.z * s);
		outRotation.m10 = tmp1 + tmp2;
		outRotation.m01 = tmp1 - tmp2;
		tmp1 = (modVector.x * modVector.z * t);
		tmp2 = (modVector.y * s);
		outRotation.m20 = tmp1 - tmp2;
		outRotation.m02 = tmp1 + tmp2;
		tmp1 = (modVector.y * modVector.z * t);
		tmp2 = (modVector.x * s);
		outRotation.m21 = tmp1 + tmp2;
		outRotation.m12 = tmp1 - tmp2;
		outRotation.m33 = 1f;
		return outRotation;
	}

	/**
	 * Converts a rotation vector to a rotation matrix. The components refer to
	 * rotation about (x, y, z).
	 * 
	 * @param rotationIn
	 *            rotation
	 * @return Matrix4f rotationMatrix that corresponds to rotation
	 **/
	public static Matrix4f rotationVectorToRotationMatrix(final Vector3f rotationIn) {

		final Matrix4f xRot = new Matrix4f();
		xRot.rotX(rotationIn.x);

		final Matrix4f yRot = new Matrix4f();
		yRot.rotY(rotationIn.y);

		final Matrix4f zRot = new Matrix4f();
		zRot.rotZ(rotationIn.z);

		// The product is X * Y * Z, so on a column vector the z rotation acts first, then y, then
		// x. givenVectorsComputeMatrix and the determinant search rely on this order; changing it
		// changes every rebuilt matrix.
		xRot.mul(yRot);
		xRot.mul(zRot);

		return xRot;
	}

	/**
	 * Converts a rotation vector to a rotation matrix. The components refer to
	 * rotation about (x, y, z).
	 * 
	 * @param rotationIn
	 *            rotation
	 * @return Matrix4d
	 *            rotationMatrix that corresponds to rotation
	 **/
	public static Matrix4d rotationVectorToRotationMatrix(final Vector3d rotationIn) {

		final Matrix4d xRot = new Matrix4d();
		xRot.rotX(rotationIn.x);

		final Matrix4d yRot = new Matrix4d();
		yRot.rotY(rotationIn.y);

		final Matrix4d zRot = new Matrix4d();
		zRot.rotZ(rotationIn.z);

		xRot.mul(yRot);
		xRot.mul(zRot);

		return xRot;
	}

	/**
	 * given an initial and new rotation matrix, we can reconstruct a new
	 * rotation matrix where a flipped x, y or z
	 * 
	 * @param m1
	 *            original rotation matrix
	 * @param newRotationMatrix
	 *            with a neg x y or z
	 * @param determinant
	 *            - determinant of newmatrix
	 * @param newRotation
	 *            rotation to try flipping
	 * @param newScale
	 *            scale to try flipping
	 * @param outXYZFlipRotationVector
	 *            flipped rotation output once found
	 * @param outXYZFlipScaleVector
	 *            flipped scale output once found
	 */
	static Matrix4f reconstructMatrixUsingDeterminant(final Matrix4f m1, final Matrix4f newRotationMatrix, final float determinant, final Vector3f newRotation, final Vector3f newScale, final Vector3f outXYZFlipRotationVector, final Vector3f outXYZFlipScaleVector) {

		// The outputs first get the unflipped rotation and scale. A caller therefore sees them
		// unchanged when no candidate matches or when no search runs.
		Matrix4f reconstructedMatrix = new Matrix4f(newRotationMatrix);
		//set the outputs to the default values
		if (outXYZFlipScaleVector != null) {
			outXYZFlipScaleVector.x = newScale.x;
			outXYZFlipScaleVector.y = newScale.y;
			outXYZFlipScaleVector.z = newScale.z;
		}
		if (outXYZFlipRotationVector != null) {
			outXYZFlipRotationVector.x = newRotation.x;
			outXYZFlipRotationVector.y = newRotation.y;
			outXYZFlipRotationVector.z = newRotation.z;
		}
		// The search runs only when newRotationMatrix differs from m1 by more than 1e-5 in some
		// entry and its determinant is negative. The first candidate within 1e-5 of m1 wins.
		if (!newRotationMatrix.epsilonEquals(m1, 1e-05f) && (determinant < 0f)) {
			//flip the x, then y, then z
			Vector3f flippedRotationOrScale = new Vector3f();
			boolean foundAndFixed = false;
			// First this tries negating one rotation component at a time with the scale unchanged,
			// giving three candidates.
			for (int i = 0; i < 3; i++) {
				flippedRotationOrScale.x = newRotation.x;
				flippedRotationOrScale.y = newRotation.y;
				flippedRotationOrScale.z = newRotation.z;
				switch (i) {
					case 0:
						flippedRotationOrScale.x *= -1f;
						break;
					case 1:
						flippedRotationOrScale.y *= -1f;
						break;
					case 2:
						flippedRotationOrScale.z *= -1f;
						break;
				}
				Matrix4f flippedRotationOrScaleMatrix = givenVectorsComputeMatrix(flippedRotationOrScale, newScale);
				if (flippedRotationOrScaleMatrix.epsilonEquals(m1, 1e-05f)) {
					// The candidate is a new matrix, so the result never aliases newRotationMatrix
					// or m1.
					reconstructedMatrix = flippedRotationOrScaleMatrix;
					if (outXYZFlipRotationVector != null) {
						outXYZFlipRotationVector.x = flippedRotationOrScale.x;
						outXYZFlipRotationVector.y = flippedRotationOrScale.y;
						outXYZFlipRotationVector.z = flippedRotationOrScale.z;
					}
					foundAndFixed = true;
					break;
				}
			}
			//if there is no rotation solution, try flipping the scales
			if (!foundAndFixed) {
				//invert rotation & scale, if there is a neg, since you cannot invert a rotation & scale if there is only a scale flip

				//flip rotation and scale, first iteration is to flip rotation only
				Vector3f flippedRotation;
				// Next, each rotation variant (j = 0 unchanged, j = 1..3 with one component
				// negated) is paired with each single scale negation. That adds twelve candidates,
				// fifteen in all. With no match, the copy of newRotationMatrix is returned.
				for (int j = 0; j < 4; j++) {

					flippedRotation = new Vector3f();
					flippedRotation.x = newRotation.x;
					flippedRotation.y = newRotation.y;
					flippedRotation.z = newRotation.z;

					switch (j) {
						case 1:
							flippedRotation.x *= -1f;
							break;
						case 2:
							flippedRotation.y *= -1f;
							break;
						case 3:
							flippedRotation.z *= -1f;
							break;
					}

					for (int i = 0; i < 3; i++) {
						Vector3f flippedScale = new Vector3f();
						flippedScale.x = newScale.x;
						flippedScale.y = newScale.y;
						flippedScale.z = newScale.z;
						switch (i) {
							case 0:
								flippedScale.x *= -1f;
								break;
							case 1:
								flippedScale.y *= -1f;
								break;
							case 2:
								flippedScale.z *= -1f;
								break;
						}
						Matrix4f flippedRotationOrScaleMatrix = givenVectorsComputeMatrix(flippedRotation, flippedScale);
						if (flippedRotationOrScaleMatrix.epsilonEquals(m1, 1e-05f)) {
							reconstructedMatrix = flippedRotationOrScaleMatrix;
							if (outXYZFlipScaleVector != null) {
								outXYZFlipScaleVector.x = flippedScale.x;
								outXYZFlipScaleVector.y = flippedScale.y;
								outXYZFlipScaleVector.z = flippedScale.z;
							}
							if (outXYZFlipRotationVector != null) {
								outXYZFlipRotationVector.x = flippedRotation.x;
								outXYZFlipRotationVector.y = flippedRotation.y;
								outXYZFlipRotationVector.z = flippedRotation.z;
							}
							foundAndFixed = true;
						}
						if (foundAndFixed) {
							break;
						}
					}
					if (foundAndFixed) {
						break;
					}
				}
			}
		}
		return reconstructedMatrix;
	}

	/**
	 * given an initial and new rotation matrix, we can reconstruct a new
	 * rotation matrix where a flipped x, y or z
	 * 
	 * @param m1
	 *            original rotation matrix
	 * @param newRotationMatrix
	 *            with a neg x y or z
	 * @param determinant
	 *            - determinant of newmatrix
	 * @param newRotation
	 *            rotation to try flipping
	 * @param newScale
	 *            scale to try flipping
	 * @param outXYZFlipRotationVector
	 *            flipped rotation output once found
	 * @param outXYZFlipScaleVector
	 *            flipped scale output once found
	 */
	static Matrix4d reconstructMatrixUsingDeterminant(final Matrix4d m1, final Matrix4d newRotationMatrix, final double determinant, final Vector3d newRotation, final Vector3d newScale, final Vector3d outXYZFlipRotationVector, final Vector3d outXYZFlipScaleVector) {

		// This runs the same search as the float version. The match is copied into this fresh
		// matrix, so newRotationMatrix itself is never returned.
		final Matrix4d reconstructedMatrix = new Matrix4d(newRotationMatrix);
		//set the outputs to the default values
		if (outXYZFlipScaleVector != null) {
			outXYZFlipScaleVector.x = newScale.x;
			outXYZFlipScaleVector.y = newScale.y;
			outXYZFlipScaleVector.z = newScale.z;
		}
		if (outXYZFlipRotationVector != null) {
			outXYZFlipRotationVector.x = newRotation.x;
			outXYZFlipRotationVector.y = newRotation.y;
			outXYZFlipRotationVector.z = newRotation.z;
		}
		if (!newRotationMatrix.epsilonEquals(m1, 1e-05) && (determinant < 0f)) {
			//flip the x, then y, then z
			Vector3d flippedRotationOrScale = new Vector3d();
			boolean foundAndFixed = false;
			for (int i = 0; i < 3; i++) {
				flippedRotationOrScale.x = newRotation.x;
				flippedRotationOrScale.y = newRotation.y;
				flippedRotationOrScale.z = newRotation.z;
				switch (i) {
					case 0:
						flippedRotationOrScale.x *= -1f;
						break;
					case 1:
						flippedRotationOrScale.y *= -1f;
						break;
					case 2:
						flippedRotationOrScale.z *= -1f;
						break;
				}
				Matrix4d flippedRotationOrScaleMatrix = givenVectorsComputeMatrix(flippedRotationOrScale, newScale);
				if (flippedRotationOrScaleMatrix.epsilonEquals(m1, 1e-05)) {
					reconstructedMatrix.set(flippedRotationOrScaleMatrix);
					if (outXYZFlipRotationVector != null) {
						outXYZFlipRotationVector.x = flippedRotationOrScale.x;
						outXYZFlipRotationVector.y = flippedRotationOrScale.y;
						outXYZFlipRotationVector.z = flippedRotationOrScale.z;
					}
					foundAndFixed = true;
					break;
				}
			}
			//if there is no rotation solution, try flipping the scales
			if (!foundAndFixed) {
				//invert rotation & scale, if there is a neg, since you cannot invert a rotation & scale if there is only a scale flip

				//flip rotation and scale, first iteration is to flip rotation only
				Vector3d flippedRotation;
				// Here too, j = 0 keeps the rotation and only the scale is negated; four rotation
				// variants times three scale flips.
				for (int j = 0; j < 4; j++) {

					flippedRotation = new Vector3d();
					flippedRotation.x = newRotation.x;
					flippedRotation.y = newRotation.y;
					flippedRotation.z = newRotation.z;

					switch (j) {
						case 1:
							flippedRotation.x *= -1f;
							break;
						case 2:
							flippedRotation.y *= -1f;
							break;
						case 3:
							flippedRotation.z *= -1f;
							break;
					}

					for (int i = 0; i < 3; i++) {
						Vector3d flippedScale = new Vector3d();
						flippedScale.x = newScale.x;
						flippedScale.y = newScale.y;
						flippedScale.z = newScale.z;
						switch (i) {
							case 0:
								flippedScale.x *= -1f;
								break;
							case 1:
								flippedScale.y *= -1f;
								break;
							case 2:
								flippedScale.z *= -1f;
								break;
						}
						Matrix4d flippedRotationOrScaleMatrix = givenVectorsComputeMatrix(flippedRotation, flippedScale);
						if (flippedRotationOrScaleMatrix.epsilonEquals(m1, 1e-05)) {
							reconstructedMatrix.set(flippedRotationOrScaleMatrix);
							if (outXYZFlipScaleVector != null) {
								outXYZFlipScaleVector.x = flippedScale.x;
								outXYZFlipScaleVector.y = flippedScale.y;
								outXYZFlipScaleVector.z = flippedScale.z;
							}
							if (outXYZFlipRotationVector != null) {
								outXYZFlipRotationVector.x = flippedRotation.x;
								outXYZFlipRotationVector.y = flippedRotation.y;
								outXYZFlipRotationVector.z = flippedRotation.z;
							}
							foundAndFixed = true;
						}
						if (foundAndFixed) {
							break;
						}
					}
					if (foundAndFixed) {
						break;
					}
				}
			}
		}
		return reconstructedMatrix;
	}

	static Matrix4f givenVectorsComputeMatrix(final Vector3f rotationIn_RadsCCW_XYZ, final Vector3f scaleIn_XYZ) {

		//make a scale matrix
		final Matrix4f scale = new Matrix4f();
		scale.setIdentity();
		// Scale sits on the diagonal and acts on a point before the rotation, since the product is
		// rotation * scale.
		scale.m00 = scaleIn_XYZ.x;
		scale.m11 = scaleIn_XYZ.y;
		scale.m22 = scaleIn_XYZ.z;

		//multiply by Rotation matrix
		final Matrix4f rotationScaleMatrix = rotationVectorToRotationMatrix(rotationIn_RadsCCW_XYZ);

		rotationScaleMatrix.mul(scale);
		return rotationScaleMatrix;
	}

	static Matrix4d givenVectorsComputeMatrix(final Vector3d rotationIn_RadsCCW_XYZ, final Vector3d scaleIn_XYZ) {

		//make a scale matrix
		final Matrix4d scale = new Matrix4d();
		scale.setIdentity();
		scale.m00 = scaleIn_XYZ.x;
		scale.m11 = scaleIn_XYZ.y;
		scale.m22 = scaleIn_XYZ.z;

		//multiply by Rotation matrix
		final Matrix4d rotationScaleMatrix = rotationVectorToRotationMatrix(rotationIn_RadsCCW_XYZ);

		rotationScaleMatrix.mul(scale);
		return rotationScaleMatrix;
	}

	static Vector3f getPositveScaleComponents(final Matrix4f m1) {
		final Vector3d scale = new Vector3d();
		final Transform3D transform = new Transform3D(m1);
		// Transform3D reports scale as magnitudes, so a negative scale from a mirror comes back
		// positive. The determinant search is what recovers the sign.
		transform.getScale(scale);
		return new Vector3f(scale);
	}

	static Vector3d getPositveScaleComponents(final Matrix4d m1) {
		final Vector3d scale = new Vector3d();
		final Transform3D transform = new Transform3D(m1);
		transform.getScale(scale);
		return scale;
	}

	//get the determinant of the 3x3 part only w/o all the overhead
	public static float calcDeterminant(final Matrix4f m) {
		// Only the upper 3x3 enters, so translation has no effect. A negative result is what
		// reconstructMatrixUsingDeterminant looks for.
		Matrix3f a = new Matrix3f();
		m.getRotationScale(a);
		return a.determinant();
	}

    //determinant of the upper-left 3x3 part of the matrix
    public static double calcDeterminant(Matrix4d matrix)
    {
	Matrix3d m = new Matrix3d();
	matrix.getRotationScale(m);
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

	/**
	 * Point3f同士の足し算
	 * 
	 * @param p1 1つ目のPoint3f。
	 * @param p2 2つ目のPoint3f。
	 * @return 足したPoint3fを返す。
	 */
	public static Point3f getPoint3fAdd(Point3f p1, Point3f p2) {
		// A new point is built, so neither input is changed.
		Point3f res = new Point3f(0, 0, 0);
		res.x = p1.x + p2.x;
		res.y = p1.y + p2.y;
		res.z = p1.z + p2.z;
		return res;
	}

	/**
	 * Point3f同士の引き算
	 * 
	 * @param p1 1つ目のPoint3f。
	 * @param p2 2つ目のPoint3f。
	 * @return 引いたPoint3fを返す。
	 */
	public static Point3f getPoint3fSubtract(Point3f p1, Point3f p2) {
		Point3f res = new Point3f(0, 0, 0);
		res.x = p1.x - p2.x;
		res.y = p1.y - p2.y;
		res.z = p1.z - p2.z;
		return res;
	}

	/**
	 * Point3f同士の割り算。呼び出し主に結果を保存する。
	 * 
	 * @param p1 Point3f。
	 * @param p2 もう1つのPoint3f。
	 */
	public static void point3fDivide(Point3f p1, Point3f p2) {
		// p1 holds the result. A zero component in p2 gives infinity or NaN by float rules, with
		// no exception.
		p1.x /= p2.x;
		p1.y /= p2.y;
		p1.z /= p2.z;
	}

	/**
	 * Point3f同士の掛け算。呼び出し主に結果を保存する。
	 * 
	 * @param p1 Point3f。
	 * @param p2 もう1つのPoint3f。
	 */
	public static void point3fMultiply(Point3f p1, Point3f p2) {
		p1.x *= p2.x;
		p1.y *= p2.y;
		p1.z *= p2.z;
	}

	/**
	 * Point3f同士の足し算。呼び出し主に結果を保存し、戻り値とする。
	 * 
	 * @param src Point3f。
	 * @param p2 もう1つのPoint3f。
	 * @return 計算後のPoint3f。
	 */
	public static Point3f point3fAdd(Point3f src, Point3f p2) {
		// Returns src itself, already changed, not a new point.
		src.x += p2.x;
		src.y += p2.y;
		src.z += p2.z;
		return src;
	}

	/**
	 * Point3f同士の引き算。呼び出し主に結果を保存する。
	 * 
	 * @param src Point3f。
	 * @param p2 もう1つのPoint3f。
	 */
	public static void point3fSubtract(Point3f src, Point3f p2) {
		src.x -= p2.x;
		src.y -= p2.y;
		src.z -= p2.z;
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param wall1 壁。
	 * @param wall2 もう1つの壁。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(ILinePaintable wall1, ILinePaintable wall2) {
		return getIntersectionPoint(wall1.getStartPoint3f(), wall1.getEndPoint3f(), wall2.getStartPoint3f(), wall2.getEndPoint3f());
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param wall1 壁。
	 * @param wall2 もう1つの壁。
	 * @param isLengthening 延長するか。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(ILinePaintable wall1, ILinePaintable wall2, boolean isLengthening) {
		return getIntersectionPoint(wall1.getStartPoint3f(), wall1.getEndPoint3f(), wall2.getStartPoint3f(), wall2.getEndPoint3f(), isLengthening);
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		return getIntersectionPoint(p1Start, p1End, p2Start, p2End, false);
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint2D(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		// z is dropped first, so endpoints that differ only in z still count as the same point.
		return getIntersectionPoint(new Point3f(p1Start.x, p1Start.y, 0), new Point3f(p1End.x, p1End.y, 0), new Point3f(p2Start.x, p2Start.y, 0), new Point3f(p2End.x,
				p2End.y, 0));
	}

	/**
	 * 交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getWallIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		return getIntersectionPoint(p1Start, p1End, p2Start, p2End, false);
	}

	/**
	 * ２つの線分の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening) {
		return getIntersectionPoint(p1Start, p1End, p2Start, p2End, isLengthening, 0.03f);
	}

	/**
	 * ２つの線分の交点を取得する。
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening, float tolerance) {
		// Only x and y are used, so the result always has z = 0. The default tolerance 0.03 both
		// sets the zero-length test and the near-vertical test and widens the segment range
		// checks.
		double xi = 0, yi = 0;
		double x1 = p1Start.x;
		double y1 = p1Start.y;
		double x2 = p1End.x;
		double y2 = p1End.y;
		double x3 = p2Start.x;
		double y3 = p2Start.y;
		double x4 = p2End.x;
		double y4 = p2End.y;
		double a1, a2;
		boolean p1xSame = false;
		boolean p2xSame = false;

		Point3f p = new Point3f(0, 0, 0);

		// A segment whose ends lie within tolerance on every axis, z included, counts as zero
		// length and gives null before any slope is computed.
		if (MathUtilities.isSamePoint(p1Start, p1End, tolerance) || MathUtilities.isSamePoint(p2Start, p2End, tolerance)) {
			// 長さ0の辺
			return null;
		}
		// A line whose x span is within tolerance is taken as exactly vertical at x1, so no slope
		// is computed from a near-zero divisor.
		if (Math.abs(x2 - x1) > tolerance) {
			a1 = (float) ((y2 - y1) / (x2 - x1));
		} else {
			p1xSame = true;
			a1 = 0;
		}
		if (Math.abs(x4 - x3) > tolerance) {
			a2 = (float) ((y4 - y3) / (x4 - x3));
		} else {
			p2xSame = true;
			a2 = 0;
		}
		// For parallel or collinear lines a point is returned only when endpoints meet within
		// tolerance. p1Start is tested before p1End, and a new copy is returned.
		if ((p1xSame && p2xSame)
				|| (!(p1xSame || p2xSame) && MathUtilities.isSameFloat((float) (a2 - a1), 0.0f, 0.001f))) {
			/*
			 * 平行のチェックを行う
			 */
			if (MathUtilities.isSamePoint(p1Start, p2Start, tolerance) || MathUtilities.isSamePoint(p1Start, p2End, tolerance)) {
				return new Point3f(p1Start);

			}
			if (MathUtilities.isSamePoint(p1End, p2Start, tolerance) || MathUtilities.isSamePoint(p1End, p2End, tolerance)) {
				return new Point3f(p1End);
			}
			return null;
		} else if (p1xSame) {
			xi = x1;
			yi = a2 * xi + (y3 - a2 * x3);
		} else if (p2xSame) {
			xi = x3;
			yi = a1 * xi + (y1 - a1 * x1);
		} else {
			double c1 = y1 - a1 * x1;
			// a1 - a2 cannot be zero here, because equal slopes were handled as parallel above.
			xi = (y3 - a2 * x3 - c1) / (a1 - a2);
			yi = a1 * xi + c1;
		}
		p.x = (float) xi;
		p.y = (float) yi;
		// With isLengthening the crossing of the infinite lines is returned without any segment
		// range check.
		if (isLengthening) {
			return p;
		}
		double sX;
		double sY;

		if (p1xSame) {
			// Line 2 is not vertical here, so its x ratio is well defined. The sum of distances
			// from yi to y1 and y2 equals the length only inside that range. With y1=0, y2=10 and
			// tolerance 0.03, yi=10.01 passes (10.02-0.03=9.99) but yi=10.02 fails
			// (10.04-0.03=10.01), so overshoot up to tolerance/2 is accepted.
			sX = (xi - x3) / (x4 - x3);
			double delta = Math.abs(yi - y1) + Math.abs(yi - y2) - tolerance;// 多めに調整にする
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y2 - y1))) {
				return p;
			}
		} else if (p2xSame) {
			sX = (xi - x1) / (x2 - x1);
			double delta = Math.abs(yi - y3) + Math.abs(yi - y4) - tolerance;
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y4 - y3))) {
				return p;
			}
		} else {
			// Neither line is vertical here, so ratios on x alone place the point on each segment.
			sX = (xi - x1) / (x2 - x1);
			sY = (xi - x3) / (x4 - x3);

			if ((0 <= sX) && (sX <= 1) && (0 <= sY) && (sY <= 1)) {
				return p;
			}
		}

		// Fallback for crossings just past an end: the point is accepted if it lies within
		// tolerance of both segments.
		double d1 = Line2D.Float.ptSegDist(x1, y1, x2, y2, p.x, p.y);
		double d2 = Line2D.Float.ptSegDist(x3, y3, x4, y4, p.x, p.y);

		if ((d1 < tolerance) && (d2 < tolerance)) {
			return p;
		}
		return null;
	}

	/**
	 * ２つの線分の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3d getIntersectionPoint(Point3d p1Start, Point3d p1End, Point3d p2Start, Point3d p2End, boolean isLengthening, double tolerance) {
		double xi = 0, yi = 0;
		double x1 = p1Start.x;
		double y1 = p1Start.y;
		double x2 = p1End.x;
		double y2 = p1End.y;
		double x3 = p2Start.x;
		double y3 = p2Start.y;
		double x4 = p2End.x;
		double y4 = p2End.y;
		double a1, a2;
		boolean p1xSame = false;
		boolean p2xSame = false;

		Point3d p = new Point3d(0, 0, 0);

		if (MathUtilities.isSamePoint(p1Start, p1End, tolerance) || MathUtilities.isSamePoint(p2Start, p2End, tolerance)) {
			// 長さ0の辺
			return null;
		}
		if (Math.abs(x2 - x1) > tolerance) {
			a1 = (y2 - y1) / (x2 - x1);
		} else {
			p1xSame = true;
			a1 = 0;
		}
		if (Math.abs(x4 - x3) > tolerance) {
			a2 = (y4 - y3) / (x4 - x3);
		} else {
			p2xSame = true;
			a2 = 0;
		}
		// Unlike the float version, the parallel test uses tolerance itself on the slope
		// difference.
		if ((p1xSame && p2xSame)
				|| (!(p1xSame || p2xSame) && MathUtilities.isSameDouble(a2 - a1, 0.0, tolerance))) {
			/*
			 * 平行のチェックを行う
			 */
			if (MathUtilities.isSamePoint(p1Start, p2Start, tolerance) || MathUtilities.isSamePoint(p1Start, p2End, tolerance)) {
				return new Point3d(p1Start);

			}
			if (MathUtilities.isSamePoint(p1End, p2Start, tolerance) || MathUtilities.isSamePoint(p1End, p2End, tolerance)) {
				return new Point3d(p1End);
			}
			return null;
		} else if (p1xSame) {
			xi = x1;
			yi = a2 * xi + (y3 - a2 * x3);
		} else if (p2xSame) {
			xi = x3;
			yi = a1 * xi + (y1 - a1 * x1);
		} else {
			double c1 = y1 - a1 * x1;
			xi = (y3 - a2 * x3 - c1) / (a1 - a2);
			yi = a1 * xi + c1;
		}
		p.x = xi;
		p.y = yi;
		if (isLengthening) {
			return p;
		}
		double sX;
		double sY;

		if (p1xSame) {
			sX = (xi - x3) / (x4 - x3);// X比率
			double delta = Math.abs(yi - y1) + Math.abs(yi - y2) - tolerance;// 多めに調整にする
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y2 - y1))) {
				return p;
			}
		} else if (p2xSame) {
			sX = (xi - x1) / (x2 - x1);
			double delta = Math.abs(yi - y3) + Math.abs(yi - y4) - tolerance;
			if ((0 <= sX) && (sX <= 1) && (delta <= Math.abs(y4 - y3))) {
				return p;
			}
		} else {
			sX = (xi - x1) / (x2 - x1);
			sY = (xi - x3) / (x4 - x3);

			if ((0 <= sX) && (sX <= 1) && (0 <= sY) && (sY <= 1)) {
				return p;
			}
		}

		double d1 = Line2D.Float.ptSegDist(x1, y1, x2, y2, p.x, p.y);
		double d2 = Line2D.Float.ptSegDist(x3, y3, x4, y4, p.x, p.y);

		if ((d1 < tolerance) && (d2 < tolerance)) {
			return p;
		}
		return null;
	}

	/**
	 * 交点を取得する。（拡張を含み）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPoint2(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End) {
		float tolerance = 0.03f;
		float xi = 0, yi = 0;
		double x1 = p1Start.x;
		double y1 = p1Start.y;
		double x2 = p1End.x;
		double y2 = p1End.y;
		double x3 = p2Start.x;
		double y3 = p2Start.y;
		double x4 = p2End.x;
		double y4 = p2End.y;
		double angleTolerance = 0.00001;
		double pi = Math.PI;// 180°
		double pi90 = Math.PI / 2.0;// 90°
		boolean p1xSame = false;
		boolean p2xSame = false;

		Point3f p = null;

		if (MathUtilities.isSamePoint(p1Start, p1End, tolerance) || MathUtilities.isSamePoint(p2Start, p2End, tolerance)) {
			// 長さ0の辺
			return null;
		}
		// atan2 gives a direction in -pi..pi, so a reversed segment differs by pi. Both directions
		// are checked below.
		double r1 = Math.atan2(y2 - y1, x2 - x1);
		double r2 = Math.atan2(y4 - y3, x4 - x3);
		// 2つの角度と, ２つの反対角度の間がチェックする. 平行の場合。
		if (MathUtilities.isSameDouble(r1, r2, angleTolerance) || MathUtilities.isSameDouble(MathUtilities.normalizeTwoRotations(r1 + pi), r2, angleTolerance)) {
			/*
			 * 平行のチェックを行う
			 */
			return null;
		} else {
			// 交点線の計算は、重なっている場合も重なっていない場合も成立するため、判定の必要はない
			if (MathUtilities.isSameDouble(r1, pi90, angleTolerance) || MathUtilities.isSameDouble(r1, -pi90, angleTolerance)) {
				// A direction of ±90° means a vertical line, where tan would blow up, so x is
				// taken from that line directly.
				p1xSame = true;// P1がyに平行の場合
			}
			if (MathUtilities.isSameDouble(r2, pi90, angleTolerance) || MathUtilities.isSameDouble(r2, -pi90, angleTolerance)) {
				p2xSame = true;// P2がyに平行の場合
			}
			if (p1xSame) {
				// P1がyに平行の場合
				xi = (float) x1;
				yi = (float) (y3 + Math.tan(r2) * (xi - x3));
			} else if (p2xSame) {
				// P2がyに平行の場合
				xi = (float) x3;
				yi = (float) (y1 + Math.tan(r1) * (xi - x1));
			} else {
				double a1 = Math.tan(r1);
				double a2 = Math.tan(r2);
				// 一次式関数
				// (1)y=A1*x+C1;(2)y=A2*x+C2
				// C=y-A*x
				double C1 = y2 - a1 * x2;// p1の一次式（直線）
				double C2 = y4 - a2 * x4;// p2の一次式（直線）
				// 　xi=(C2-C1)/(A1-A2)
				xi = (float) ((C2 - C1) / (a1 - a2));
				// 　yi=(C2*A1-C1*A2)/(A1-A2)
				yi = (float) ((C2 * a1 - C1 * a2) / (a1 - a2));
			}
		}
		p = new Point3f(xi, yi, 0);
		return p;
	}

	/**
	 * XZ面上の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPointInXZPlane(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening) {
		// The z coordinate is moved into the y slot, so the result's y holds z and its z is 0.
		Point3f p = getIntersectionPoint(new Point3f(p1Start.x, p1Start.z, 0), new Point3f(p1End.x, p1End.z, 0), new Point3f(p2Start.x, p2Start.z, 0), new Point3f(
				p2End.x, p2End.z, 0), isLengthening);
		return p;
	}

	/**
	 * XZ面上の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPointInXZPlane(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening, float tolerance) {
		Point3f p = getIntersectionPoint(new Point3f(p1Start.x, p1Start.z, 0), new Point3f(p1End.x, p1End.z, 0), new Point3f(p2Start.x, p2Start.z, 0), new Point3f(
				p2End.x, p2End.z, 0), isLengthening, tolerance);
		return p;
	}

	/**
	 * ZY面上の交点を取得する。（調整）
	 * 
	 * @param p1Start 1つ目の線分ーＰ１。
	 * @param p1End 1つ目の線分ーＰ２。
	 * @param p2Start ２つ目の線分ーＰ１。
	 * @param p2End ２つ目の線分ーＰ２。
	 * @param isLengthening 延長するか。
	 * @param tolerance tolerance。
	 * @return 交点を返す。平行か交わらない場合は、nullを返す。
	 */
	public static Point3f getIntersectionPointInZYPlane(Point3f p1Start, Point3f p1End, Point3f p2Start, Point3f p2End, boolean isLengthening, float tolerance) {
		// The result is in projected coordinates: x holds z and y holds y.
		Point3f p = getIntersectionPoint(new Point3f(p1Start.z, p1Start.y, 0), new Point3f(p1End.z, p1End.y, 0), new Point3f(p2Start.z, p2Start.y, 0), new Point3f(
				p2End.z, p2End.y, 0), isLengthening, tolerance);
		return p;
	}

	/**
	 * 2つの線分のうち、もう一方の線分に近い端点を取得する。
	 * 
	 * @param p2
	 *            1つ目の線分の始点。
	 * @param end1
	 *            1つ目の線分の終点。
	 * @param tper
	 *            2つ目の線分の始点。
	 * @param pper
	 *            2つ目の線分の終点。
	 * @param distanceTolerance
	 *            距離の二乗の許容値。
	 * @return 近い端点。ない場合は、nullを返す。
	 */
	private static Point3f getPointCloseToWall(Point3f p2, Point3f end1, Point3f tper, Point3f pper, float distanceTolerance) {
		// distanceTolerance is compared against squared distances. The second segment's ends are
		// checked first, and the passed instance itself is returned, not a copy.
		if (Line2D.ptSegDistSq(p2.x, p2.y, end1.x, end1.y, tper.x, tper.y) < distanceTolerance) {
			// 2つ目の線分の始点が1つ目の線分に近い場合
			return tper;
		} else if (Line2D.ptSegDistSq(p2.x, p2.y, end1.x, end1.y, pper.x, pper.y) < distanceTolerance) {
			// 2つ目の線分の終点が1つ目の線分に近い場合
			return pper;
		} else if (Line2D.ptSegDistSq(tper.x, tper.y, pper.x, pper.y, p2.x, p2.y) < distanceTolerance) {
			// 1つ目の線分の始点が2つ目の線分に近い場合
			return p2;
		} else if (Line2D.ptSegDistSq(tper.x, tper.y, pper.x, pper.y, end1.x, end1.y) < distanceTolerance) {
			// 1つ目の線分の終点が2つ目の線分に近い場合
			return end1;
		}
		return null;
	}

	/**
	 * (t1,t2)から(p1,p2)への線分を、(p1,p2)側に延長した点を取得する。
	 * 
	 * @param t1
	 * @param t2
	 * @param p1
	 * @param p2
	 * @param length
	 * @param distanceTolerance
	 * @param searchNearBigParallelPoint
	 *            true の場合は逆方向に延長する
	 * @return
	 */
	public static Point2D.Float getExtendedPointToLine(float t1, float t2, float p1, float p2, float length, float distanceTolerance, boolean searchNearBigParallelPoint) {
		float angF;
		float lineLength;
		double sv;

		Point2D.Float sPoint = new Point2D.Float(p1, p2);

		angF = calculateRotation(t1, t2, p1, p2);
		lineLength = calculateLength(t1, t2, p1, p2);
		double a = Math.PI / 2;// 90°
		sv = Math.cos(angF + a - distanceTolerance);
		// 不具合防止
		if (Math.abs(sv) < 0.002) {
			return sPoint;
		}
		// length goes through sqrt before use.
		sv = Math.abs(Math.sqrt(length) / sv);

		if (searchNearBigParallelPoint) {
			sv = -sv;
		}

		// A zero-length t-to-p line leaves the point unmoved.
		if (lineLength != 0) {
			sPoint.x += (float) (sv / lineLength * (sPoint.x - t1));
			sPoint.y += (float) (sv / lineLength * (sPoint.y - t2));
		}
		return sPoint;
	}

	/**
	 * t1-t2線分以外の点について、t1-o1がtに垂直になるo1を算出する。
	 * 
	 * @param px
	 *            X座標。
	 * @param py
	 *            Y座標。
	 * @param wall1
	 *            座標。
	 * @param wall2
	 *            座標。
	 * @param distanceTolerance
	 *            トレラスン値。
	 * @return
	 */
	public static Point2D.Float getPerpendicularPointToLine(float px, float py, Point3f wall1, Point3f wall2, float distanceTolerance) {
		// The callers' wall1 and wall2 are changed in place: their z becomes 0.
		wall1.z = 0;
		wall2.z = 0;

		Point3f p = getPerpendicularPoint(new Point3f(px, py, 0), wall1, wall2);

		Point2D.Float returnPoint = new Point2D.Float(p.x, p.y);

		return returnPoint;
	}

	/**
	 * 線分が重なるかどうかを確認する。
	 * 
	 * @param s
	 *            線分。
	 * @param t
	 *            もう1つの線分。
	 * @param distanceTolerance
	 *            線分を伸ばす量。
	 * @return 重なる場合は、trueを返す。重ならない場合は、falseを返す。
	 */
	public static boolean doesIntersect(Line2D.Float s, Line2D.Float t, float distanceTolerance) {

		// s and t are lengthened in place, so the caller's lines stay changed after the call.
		extendLine(s, distanceTolerance);
		extendLine(t, distanceTolerance);
		return s.intersectsLine(t);
	}

	/**
	 * 線分を伸ばす。
	 * 
	 * @param l
	 *            処理対象の線分。
	 * @param length
	 *            伸ばす量。mm。
	 */
	private static void extendLine(Line2D.Float l, float length) {
		// Each axis is pushed outward on its own. A horizontal line also spreads in y: y1=y2=0
		// with length 5 gives y1=5, y2=-5.
		if (l.x1 >= l.x2) {
			l.x1 += length;
			l.x2 -= length;
		} else {
			l.x1 -= length;
			l.x2 += length;
		}
		if (l.y1 >= l.y2) {
			l.y1 += length;
			l.y2 -= length;
		} else {
			l.y1 -= length;
			l.y2 += length;
		}
	}

	/**
	 * 壁が重なるかの判断をする ポリゴンの中心線が重なる場合は、ポリゴン同士も重なるのを利用する。
	 * 
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @param tsx
	 * @param tsy
	 * @param tex
	 * @param tey
	 * @return
	 */
	public static boolean wallsIntersect(float sx, float sy, float ex, float ey, float tsx, float tsy, float tex, float tey) {
		// 0.5 is a squared distance, about 0.707 units. Only t's endpoints are tested against s.
		return Line2D.linesIntersect(sx, sy, ex, ey, tsx, tsy, tex, tey)
				|| Line2D.ptSegDistSq(sx, sy, ex, ey, tsx, tsy) < 0.5
				|| Line2D.ptSegDistSq(sx, sy, ex, ey, tex, tey) < 0.5;
	}

	/**
	 * 2座標のうち、180度以外の直角座標を計算する。
	 * 
	 * @param src
	 *            原点座標。
	 * @param p2
	 *            最終地点座標。
	 * @return 直角点A or B。
	 */
	public static Point3f calculateOrthoPoint(Point3f src, Point3f p2) {
		// src itself is changed and returned. The axis with the larger difference keeps p2's
		// value, with ties copying x. For src (0,0) and p2 (3,5), src becomes (3,0).
		Point3f p = src;

		if (Math.abs(src.y - p2.y) >= Math.abs(src.x - p2.x)) {
			p.x = p2.x;
		} else {
			p.y = p2.y;
		}
		return p;
	}

	/**
	 * p1点と許容範囲内で一致するmapのキーを探し、最初に見つかったキーの値を返却する。
	 * 
	 * @param p1
	 * @param map
	 * @param distanceTolerance
	 * @return
	 */
	public static final <E> E findValueByPointKeyWithTolerance(Point3f p1, Map<Point3f, E> map, float distanceTolerance) {
		// null is returned both when no key matches and when the matching key maps to null.
		Point3f s = findPointWithTolerance(p1, map.keySet(), distanceTolerance);
		E result = null;

		if (s != null) {
			result = map.get(s);
		}
		return result;
	}

	/**
	 * p1と許容範囲内で一致する点を探し、最初に見つかった点を返却する。
	 * 
	 * @param p1
	 * @param col
	 * @param distanceTolerance
	 * @return
	 */
	public static final Point3f findPointWithTolerance(Point3f p1, Collection<Point3f> col, float distanceTolerance) {
		Point3f s = null;
		Iterator<Point3f> it = col.iterator();

		// Stops at the first match, so the collection's iteration order decides which point wins.
		while ((s == null) && it.hasNext()) {
			Point3f cp = it.next();

			if (isSamePoint(p1, cp, distanceTolerance)) {
				s = cp;
			}
		}
		return s;
	}

	/**
	 * Each axis is tested alone, a box rather than a sphere. With tolerance 0.03 an offset of 0.03
	 * on all three axes, about 0.052 away, still counts as the same point.
	 */
	public static final boolean isSamePoint(Point3f p1, Point3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance) && isSameFloat(p1.z, p2.z,
				distanceTolerance));
	}

	public static boolean isSamePoint(Point3d p1, Point3d p2, double distanceTolerance) {
		return (isSameDouble(p1.x, p2.x, distanceTolerance) && isSameDouble(p1.y, p2.y, distanceTolerance) && isSameDouble(p1.z, p2.z,
				distanceTolerance));
	}

	public static boolean isSamePointXY(Point3f p1, Point3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance));
	}

	/**
	 * Arrays of different length are never the same, and two empty arrays always are.
	 */
	public static boolean isSamePoint(float[] p1, float[] p2, float distanceTolerance) {
		if (p1.length != p2.length) {
			return false;
		}
		for (int i = 0; i < p1.length; i++) {
			if (!isSameFloat(p1[i], p2[i], distanceTolerance)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only the first three elements are compared, after a cast to float.
	 */
	public static boolean isSamePoint(double[] p1, double[] p2, float distanceTolerance) {
		return (isSameFloat((float) p1[0], (float) p2[0], distanceTolerance) && isSameFloat((float) p1[1], (float) p2[1], distanceTolerance) && isSameFloat(
				(float) p1[2], (float) p2[2], distanceTolerance));
	}

	public static boolean isSamePoint(Point2D p1, Point2D p2, float distanceTolerance) {
		return (isSameFloat((float) p1.getX(), (float) p2.getX(), distanceTolerance) && isSameFloat((float) p1.getY(), (float) p2.getY(),
				distanceTolerance));
	}

	public static boolean isSameVector3f(Vector3f p1, Vector3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance) && isSameFloat(p1.z, p2.z, distanceTolerance));
	}

	public static boolean isSameXY(Point3f p1, Point3f p2, float distanceTolerance) {
		return (isSameFloat(p1.x, p2.x, distanceTolerance) && isSameFloat(p1.y, p2.y, distanceTolerance));
	}

	public static boolean isWithinRange(float p1, float p2, float distanceTolerance) {
		return (isSameFloat(p1, p2, distanceTolerance));
	}

	/**
	 * The bound is inclusive. A NaN difference fails the comparison, so NaN never counts as the
	 * same.
	 */
	public static final boolean isSameFloat(float p1, float p2, float distanceTolerance) {
		// 差の絶対値が許容値以内なら同一とみなす。
		float delta = p1 - p2;

		if (delta < 0) {
			delta = delta * -1.0f;
		}
		return (delta <= distanceTolerance);
	}

	public static boolean isSameDouble(double p1, double p2, double distanceTolerance) {
		// 差の絶対値が許容値以内なら同一とみなす。
		return (Math.abs(p1 - p2) <= distanceTolerance);
	}

	public static boolean isZero(float p1, float distanceTolerance) {
		return (isSameFloat(p1, 0, distanceTolerance));
	}

	public static boolean isLessThanOrEqualTo(float p1, float p2, float distanceTolerance) {
		return ((p1 < p2) || (isSameFloat(p1, p2, distanceTolerance)));
	}

	/**
	 * True only when p1 is below p2 by more than the tolerance.
	 */
	public static boolean isLessThan(float p1, float p2, float distanceTolerance) {
		return ((p1 < p2) && !(isSameFloat(p1, p2, distanceTolerance)));
	}

	public static boolean isLessThanOrEqualTo(double p1, double p2, double distanceTolerance) {
		return ((p1 < p2) || (isSameDouble(p1, p2, distanceTolerance)));
	}

	public static boolean isLessThan(double p1, double p2, double distanceTolerance) {
		return ((p1 < p2) && !(isSameDouble(p1, p2, distanceTolerance)));
	}

	public static boolean isGreaterThanOrEqualTo(float p1, float p2, float distanceTolerance) {
		return ((p1 > p2) || (isSameFloat(p1, p2, distanceTolerance)));
	}

	public static boolean isGreaterThan(float p1, float p2, float distanceTolerance) {
		return ((p1 > p2) && !(isSameFloat(p1, p2, distanceTolerance)));
	}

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
	public static boolean insideLineSegmentRange(Point3f pInLine1, Point3f pInLine2, Point3f testPoint)
	{
		boolean result = false;

		float pInLineDistance = (float) Line2D.ptLineDistSq(pInLine1.x, pInLine1.y, pInLine2.x, pInLine2.y,
				testPoint.x, testPoint.y);
		float pInSegDistance = (float) Line2D.ptSegDistSq(pInLine1.x, pInLine1.y, pInLine2.x, pInLine2.y, testPoint.x,
				testPoint.y);
		if (pInLineDistance >= pInSegDistance)
		{
			result = true;
		}
		return result;
	}

	public static boolean isPointOnLine(Point3f pStart, Point3f pEnd, Point3f testPoint)
	{
		return isPointOnLine(pStart, pEnd, testPoint, true, 0.01f);
	}

	public static boolean isPointOnLine(Point3d pStart, Point3d pEnd, Point3d testPoint)
	{
		return isPointOnLine(pStart, pEnd, testPoint, true, 0.00001f);
	}

	/**
	 * With bounded set, maxError is compared against a squared 2D distance, so the default 0.01
	 * accepts points about 0.1 units from the segment. Z is ignored.
	 */
	public static boolean isPointOnLine(Point3f pStart, Point3f pEnd, Point3f testPoint, boolean bounded, float maxError)
	{
		boolean result = false;
		float difference = Float.MAX_VALUE;
		if (bounded)
		{
			difference = (float) Line2D.ptSegDistSq(pStart.x, pStart.y, pEnd.x, pEnd.y, testPoint.x, testPoint.y);
		}
		else
		{
			float fullLength = pStart.distance(pEnd);
			float sumLength = pStart.distance(testPoint) + testPoint.distance(pEnd);
			difference = sumLength - fullLength;
		}
		result = MathUtilities.isSameFloat(difference, 0f, maxError);
		return result;
	}

	public static boolean isPointOnLine(Point3d pStart, Point3d pEnd, Point3d testPoint, boolean bounded,
			double maxError)
	{
		boolean result = false;
		double difference = Float.MAX_VALUE;
		if (bounded)
		{
			difference = Line2D.ptSegDistSq(pStart.x, pStart.y, pEnd.x, pEnd.y, testPoint.x, testPoint.y);
		}
		else
		{
			double fullLength = pStart.distance(pEnd);
			double sumLength = pStart.distance(testPoint) + testPoint.distance(pEnd);
			difference = sumLength - fullLength;
		}
		result = MathUtilities.isSameDouble(difference, 0d, maxError);
		return result;
	}

	public static float getDistanceSqFromLine(Point3f pStart, Point3f pEnd, Point3f point, boolean bounded)
	{
		float value = Float.MAX_VALUE;
		if (bounded)
		{
			value = (float) Line2D.ptSegDistSq(pStart.x, pStart.y, pEnd.x, pEnd.y, point.x, point.y);
		}
		else
		{
			value = getDistanceSqFromLine3D(pStart, pEnd, point);
		}

		return value;
	}

	public static float getDistanceFromLine(Point3f pStart, Point3f pEnd, Point3f point, boolean bounded)
	{
		return (float) Math.sqrt(getDistanceSqFromLine(pStart, pEnd, point, bounded));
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
		return calculatePointNormalProjection3D(pointToMark, testPoint2, dummyPlacementPoint);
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
    		x = Math.atan2(-matrix.m12, matrix.m22);
    	}
    	sx = Math.atan2(matrix.m02, -matrix.m12 * Math.sin(x) + matrix.m22 * Math.cos(x));
    	z = Math.atan2(matrix.m10 * Math.cos(x) + matrix.m20 * Math.sin(x), matrix.m11 * Math.cos(x) + matrix.m21 * Math.sin(x));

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
	    Matrix4f rebuild=MathUtilities.givenVectorsComputeMatrix(rot, scale);
	    MathUtilities.reconstructMatrixUsingDeterminant(m, rebuild, det, rot, scale, rotation, scaling);
	    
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
	    Matrix4d rebuild=MathUtilities.givenVectorsComputeMatrix(rot, scale);
	    MathUtilities.reconstructMatrixUsingDeterminant(m, rebuild, det, rot, scale, rotation, scaling);
	    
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

	/**
	 *
	 * @param p1
	 *            Line Start
	 * @param p2
	 *            Line End
	 * @param p
	 *            Point
	 * @return The Square distance between p and the nearest point on the line
	 *         p1 to p2
	 */
	public static float getDistanceSqFromLine3D(Point3f p1, Point3f p2, Point3f p) {
		return (float) ptSegDistSq3D(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z, p.x, p.y,
				p.z);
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
			return new Point3f(centerPoint.x - endDiff.y, centerPoint.y + endDiff.x, centerPoint.z);
		}

		float radius = startDiff.length();
		Vector3f direction = new Vector3f();
		direction.add(startDiff, endDiff);
		Vector3f sub = new Vector3f();
		if (clockwise) {
			sub.set(direction);
		} else {
			sub.negate(direction);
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
			Point3d flatLoopPoint = iter.next();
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
                                                          Point3f rotationCenter, Point3f pointToRotate)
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
    Point3d center = new Point3d(rotationCenter);
    Point3d targetPoint = new Point3d(pointToRotate);
    // Yaw (perform on x')
    Point3d yawedPoint = rotatePoint(center, x1, Math.cos(yawDelta), Math.sin(yawDelta), targetPoint);

    // Each step takes its axis from the frame left by the step before it.
    Vector3d[] newCoords = rotateCoordinates(x1, yawDelta, x1, z1, y1);
    Vector3d x2 = newCoords[0];
    Vector3d z2 = newCoords[1];
    Vector3d y2 = newCoords[2];

    // Pitch (perform on z')
    Point3d pitchedPoint = rotatePoint(center, z2, Math.cos(pitchDelta), Math.sin(pitchDelta), yawedPoint);

    Vector3d[] newCoords2 = rotateCoordinates(z2, pitchDelta, x2, z2, y2);
    Vector3d x3 = newCoords2[0];
    Vector3d z3 = newCoords2[1];
    Vector3d y3 = newCoords2[2];

    // Roll (perform on y')
    Point3d rolledPoint = rotatePoint(center, y3, Math.cos(rollDelta), Math.sin(rollDelta), pitchedPoint);
    		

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
				char thisLevel = i.charAt(step);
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
        float temp = (precomputedData.faceNormal.x * distFromPointToPlane + precomputedData.faceNormal.y * yDiffFromPointToPlane + precomputedData.faceNormal.z * zDiffFromPointToPlane);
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

        float t = ((precomputedData.vec1_vec2 * C - precomputedData.vec2_vec2 * E) * precomputedData.vecs_denom_inv);

        if (t >= 0 && t <= 1)
        {
            float s = ((precomputedData.vec1_vec2 * E - precomputedData.vec1_vec1 * C) * precomputedData.vecs_denom_inv);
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

            float t34 = ((precomputedData.vec3_vec4 * C34 - precomputedData.vec4_vec4 * E34) * precomputedData.vecs_denom_inv34);

            if (t34 >= 0 && t34 <= 1)
            {
                float s34 = ((precomputedData.vec3_vec4 * E34 - precomputedData.vec3_vec3 * C34) * precomputedData.vecs_denom_inv34);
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
		if(!isSameFloat(angle, HALF_PI, .1f) && !isSameFloat(angle, 4.712389f, .1f))
			return false;
		else
			return true;
	}

	public static boolean isSameAngle(float AngleA, float AngleB)
	{
		float angle = Math.abs(AngleA - AngleB);
		
		// The difference must be within 0.1 rad of 0 or π, so opposite directions count as the
		// same angle: 0 and 3.1 give true.
		if(!isSameFloat(angle, 0, .1f) && !isSameFloat(angle, (float) Math.PI, .1f))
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
		BigDecimal bNumber = new BigDecimal(number).setScale(20, RoundingMode.HALF_UP);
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
