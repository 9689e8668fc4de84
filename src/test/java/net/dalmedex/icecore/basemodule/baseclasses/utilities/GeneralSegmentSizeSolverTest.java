/*
 * Checks which sizes GeneralSegmentSizeSolver picks for a length, given one array of sizes per
 * stack, a segment count and a string.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GeneralSegmentSizeSolverTest
{
	@Test
	public void lengthsWithTheSameWholePartGetTheirOwnSizes()
	{
		float[][] sizes = new float[][] { { 40f, 40.9f }, { 20f } };
		// Solves 40 first with a separate solver over the same arrays and string, so whatever that
		// solve leaves behind is in place when 40.9 is solved.
		new GeneralSegmentSizeSolver(sizes, 1, "GeneralSegmentSizeSolverTest").getSegmentSizes(40f);

		float[] second = new GeneralSegmentSizeSolver(sizes, 1, "GeneralSegmentSizeSolverTest").getSegmentSizes(40.9f);

		assertArrayEquals(new float[] { 40.9f }, second, 0f);
	}

	@Test
	public void aCombinationOfStacksOnlyHasNoZeroSize()
	{
		float[][] sizes = new float[][] { { 30f }, { 20f } };

		float[] found = new GeneralSegmentSizeSolver(sizes, 2, "GeneralSegmentSizeSolverTest.stacks").getSegmentSizes(40f);

		assertArrayEquals(new float[] { 20f, 20f }, found, 0f);
	}
}
