/*
 * Tests that a column bucket joins the values added to one row with "; ". A value that an earlier
 * value merely contains is kept, while an exact repeat is dropped.
 */
package net.lanmerex.icelib.quote;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColumnBucketTest
{
	@Test
	public void aValueThatThePreviousValueContainsIsStillAdded()
	{
		ColumnBucket bucket = new ColumnBucket("Quantity");
		bucket.addLine("100", 0);
		// "10" is a substring of "100" but is not equal to it, so it must still be added.
		bucket.addLine("10", 0);
		assertEquals("100; 10", bucket.getLine(0));
	}

	@Test
	public void aValueAddedAgainKeepsTheValuesOfTheRow()
	{
		ColumnBucket bucket = new ColumnBucket("Finish");
		bucket.addLine("Oak", 0);
		bucket.addLine("Maple", 0);
		bucket.addLine("Oak", 0);
		assertEquals("Oak; Maple", bucket.getLine(0));
	}
}
