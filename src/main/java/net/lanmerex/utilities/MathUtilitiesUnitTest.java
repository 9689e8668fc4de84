/*
 * JUnit 4 tests for MathUtilities: one checks the rotation between two points, two check float
 * comparison within a tolerance.
 */
package net.lanmerex.utilities;

import com.dalmedex.testing.ICEUnitTest;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class MathUtilitiesUnitTest extends ICEUnitTest {
	
	@Before public void beforeEachTest() throws Exception {

	}	
	
	@After public void afterEachTest() throws Exception {

	}	
	
	@Test public void testCalculateRotation() {
		
		Point3f start = new Point3f(10, 10, 10);
		Point3f end = new Point3f(30, 30, 30);
		// Each coordinate grows by 20, so the same angle, pi/4, is expected on all three axes.
		Vector3f rotationVector = new Vector3f((float) Math.PI / 4, (float) Math.PI / 4, (float) Math.PI / 4);
		
		// Vector3f equality compares components exactly, so the result must match to the last
		// float bit.
		Assert.assertEquals(rotationVector, MathUtilities.calculateRotation(start.x, start.y, start.z, end.x, end.y, end.z));
	}
	
	@Test public void testIsSameFloatZeroTolerance() {
		
		float fVal1 = 1234.5678f;
		float fVal2 = -1234.5679f;
		float tolerance = 0.0000f;
		
		Assert.assertEquals(false, MathUtilities.isSameFloat(fVal1, fVal2, tolerance));
	}
	
	@Test public void testIsSameFloatNormalFloatTolerance() {
		
		float fVal1 = 1234.567f;
		// These differ by about 0.0007, within the 0.001 tolerance.
		float fVal2 = 1234.5677f;
		float tolerance = 0.001f;
		
		Assert.assertEquals(true, MathUtilities.isSameFloat(fVal1, fVal2, tolerance));
	}
	
}
