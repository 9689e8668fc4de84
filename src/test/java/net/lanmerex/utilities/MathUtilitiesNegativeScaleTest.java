/*
 * Checks MathUtilities in float and double. A matrix is composed from rotation angles and a scale
 * with one negative component, given a translation, and then split back into translation, rotation
 * and scale. The float case expects the same angles and scale. The double case rebuilds a matrix
 * from what was extracted, so any decomposition giving the same matrix passes, and checks only
 * that the product of the scales stays negative. A third test checks convertParametricMultiple.
 */
package net.lanmerex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import org.junit.Test;

/**
 * A matrix built from a known translation, rotation (X * Y * Z, radians) and a scale with a
 * negative component gives those vectors back.
 */
public class MathUtilitiesNegativeScaleTest {

	private static final double RX = Math.toRadians(10);
	private static final double RY = Math.toRadians(20);
	private static final double RZ = Math.toRadians(30);

	@Test
	public void floatMatrixGivesBackRotationAndNegativeScale() {
		// The angles are cast to float for Vector3f, and the 1e-5 tolerances below allow for float
		// rounding.
		Matrix4f matrix = MathUtilities.givenVectorsComputeMatrix(new Vector3f((float) RX, (float) RY, (float) RZ), new Vector3f(-2, 1, 3));
		matrix.setTranslation(new Vector3f(4, 5, 6));

		Vector3f translation = new Vector3f();
		Vector3f rotation = new Vector3f();
		Vector3f scaling = new Vector3f();
		MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrix, translation, rotation, scaling);

		assertEquals(new Vector3f(4, 5, 6), translation);
		assertEquals(RX, rotation.x, 1e-5);
		assertEquals(RY, rotation.y, 1e-5);
		assertEquals(RZ, rotation.z, 1e-5);
		assertEquals(-2, scaling.x, 1e-5);
		assertEquals(1, scaling.y, 1e-5);
		assertEquals(3, scaling.z, 1e-5);
	}

	@Test
	public void doubleMatrixGivesBackRotationAndNegativeScale() {
		Matrix4d matrix = MathUtilities.givenVectorsComputeMatrix(new Vector3d(RX, RY, RZ), new Vector3d(1, 2, -0.5));
		matrix.setTranslation(new Vector3d(4, 5, 6));

		Vector3d translation = new Vector3d();
		Vector3d rotation = new Vector3d();
		Vector3d scaling = new Vector3d();
		MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrix, translation, rotation, scaling);

		assertEquals(new Vector3d(4, 5, 6), translation);
		Matrix4d rebuilt = MathUtilities.givenVectorsComputeMatrix(rotation, scaling);
		rebuilt.setTranslation(translation);
		assertTrue(rebuilt.epsilonEquals(matrix, 1e-9));
		// The scale given was 1 * 2 * -0.5 = -1, so the extracted scales must keep a negative
		// product for the reflection to survive.
		assertEquals(-1, Math.signum(scaling.x * scaling.y * scaling.z), 0);
	}

	@Test
	public void parametricMultipleRoundsAFractionalLengthToTheNearestUnit() {
		// 3.3 / 0.5 = 6.6, which rounds to 7 units, and 7 * 0.5 = 3.5.
		assertEquals(3.5f, MathUtilities.convertParametricMultiple(3.3f, 0.5f), 1e-6f);
	}
}
