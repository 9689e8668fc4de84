/*
 * Checks that a clear-glass quote material with no picture of its own equals both itself and a
 * second instance built from the same arguments.
 */
package net.lanmerex.icelib.quote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuoteMaterialContainerTest
{
	private static QuoteMaterialContainer clearGlass()
	{
		return new QuoteMaterialContainer(null, "Clear Glass", "Clear Glass", "Glass", "G1", "resources/quote/na.gif");
	}

	@Test
	public void aClearMaterialWithoutItsOwnPictureEqualsItselfAndItsCopy()
	{
		QuoteMaterialContainer glass = clearGlass();
		// Reflexive case: equals must hold for the very same object.
		assertEquals(glass, glass);
		assertEquals(glass, clearGlass());
	}
}
