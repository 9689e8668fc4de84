package net.lanmerex.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import net.lanmerex.icelib.main.EntityObject;

/**
 * The overage that a quote adds to an item's quantity is its factor's share rounded up to the next
 * multiple of the item's overage modulator.
 */
public class OverageUtilitiesModulatorTest {

	@Test
	public void overageIsRoundedUpToTheModulator() {
		EntityObject item = new EntityObject("Tile") {
			public float getOverageFactor() { return 0.07f; }
			public int getOverageModulator() { return 5; }
			public int getOverageMin() { return 0; }
			public int getOverageMax() { return Integer.MAX_VALUE; }
		};
		// 7% of 100 pieces is 7, and the overage comes in fives.
		assertEquals(10f, OverageUtilities.getOverageValue(item, 100f), 0f);
	}
}
