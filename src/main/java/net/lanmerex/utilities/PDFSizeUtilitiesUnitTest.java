/*
 * JUnit tests that check PDFSizeUtilities conversions between millimetres and PDF points in both
 * directions, each to within 0.001.
 */
package net.lanmerex.utilities;

import com.dalmedex.icebox.PlotImage.PDFSizeUtilities;
import com.dalmedex.testing.ICEUnitTest;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class PDFSizeUtilitiesUnitTest extends ICEUnitTest {

	@Before
	public void beforeEachTest() throws Exception {
		
	}

	@After
	public void afterEachTest() throws Exception {
		
	}

	/**
	 * The expected values follow mm × 72 / 25.4; for example, 228 × 72 / 25.4 ≈ 646.2992 points.
	 */
	@Test
	public void testMMToPoints1(){
		Assert.assertEquals(646.299f, PDFSizeUtilities.mmToPoints(228), .001f);
	}
	
	@Test
	public void testMMToPoints2(){
		Assert.assertEquals(609.449f, PDFSizeUtilities.mmToPoints(215), .001f);
	}
	
	@Test
	public void testPointsToMM1(){
		Assert.assertEquals(215, PDFSizeUtilities.pointsToMM(609.449f), .001f);
	}
	
	@Test
	public void testPointsToMM2(){
		Assert.assertEquals(228, PDFSizeUtilities.pointsToMM(646.299259f), .001f);
	}


}
