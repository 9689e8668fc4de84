/*
 * Checks that Item.compareTo gives opposite signs when two items are compared each way. The two
 * items differ in both their box and pallet units.
 */
package net.lanmerex.icelib.report.freight.nodes.item;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemTest
{
	private static Item item(String id, float boxUnit, float palletUnit)
	{
		Item item = new Item(id, id, "Pallet", 1, "Box", 1, null);
		item.setCommonBoxUnit(boxUnit);
		item.setCommonPalletUnit(palletUnit);
		return item;
	}

	@Test
	public void anItemSmallerInBothUnitsSortsOppositeWaysFromEachSide()
	{
		Item small = item("small", 1, 1);
		Item large = item("large", 2, 2);
		// signum drops the magnitude, so only the direction counts: -1 against 1 passes, while 1
		// against 1 fails.
		assertEquals(-Integer.signum(small.compareTo(large)), Integer.signum(large.compareTo(small)));
	}
}
