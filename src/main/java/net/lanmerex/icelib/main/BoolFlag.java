/*
 * Three-state boolean: getValue returns false for both NOT_SET and FALSE, so isInitialized tells
 * them apart.
 */
package net.lanmerex.icelib.main;

public enum BoolFlag
{
	NOT_SET, TRUE, FALSE;

	public boolean getValue()
	{
		return this == TRUE;
	}

	public boolean isInitialized()
	{
		return this != NOT_SET;
	}

	public static BoolFlag valueOf(boolean value)
	{
		if(value)
			return TRUE;
		
		return FALSE;
	}
}
