/*
 * A quantity quote bucket that always reports a count of one, whatever entity, serial number or
 * part number it was given.
 */
package net.lanmerex.icelib.quote;

import net.lanmerex.icelib.main.TypeableEntity;

public class SingleQuantityQuoteBucket extends QuantityQuoteBucket
{
	public SingleQuantityQuoteBucket(TypeableEntity aTypeableEntity, int serialNum, String manufacturerPartNbr)
	{
		super(aTypeableEntity, serialNum, manufacturerPartNbr);

	}


	public int getCount()
	{
		return 1;
	}
}
