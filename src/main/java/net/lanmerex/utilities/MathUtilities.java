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
		m.get(a);
		return a.determinant();
	}

}
