/*
 * Maps bias names to enum constants and to their mirrored names, ignoring case.
 */
package net.dalmedex.icecore.basemodule.interfaces;

/**
 * The user can set biases on these worksurfaces like power/data to denote the DIRECTION in which its extension(s) will be added in cases of left over extrusions.
 *
 */
public enum RemainderBias {
	START("Start"), 
	END("End"), 
	BOTH("Both"),
	EQUAL("Equal");
	
	private String stringRemainderBias;
	private RemainderBias(String stringRemainderBias)
	{
		this.stringRemainderBias = stringRemainderBias;
	}
	
	public static RemainderBias getRemainderBias(String bias)
	{
		// Matches the display strings ignoring case; unknown or null input returns null, since
		// equalsIgnoreCase(null) is false.
		if (RemainderBias.END.getStringRemainderBias().equalsIgnoreCase(bias))
			return RemainderBias.END;
		else if (RemainderBias.START.getStringRemainderBias().equalsIgnoreCase(bias))
			return RemainderBias.START;
		else if ( RemainderBias.BOTH.getStringRemainderBias().equalsIgnoreCase(bias))
			return RemainderBias.BOTH;
		else if (RemainderBias.EQUAL.getStringRemainderBias().equalsIgnoreCase(bias)) {
			return RemainderBias.EQUAL; 
		}
		return null;
	}
	
	public static String getReversedRemainderBias(String aBias)
	{
		// Start and end swap, while both and equal keep their meaning; for example "START" gives
		// "end". Results are lower case, unlike the display strings, and unknown input returns
		// null.
		if (RemainderBias.END.getStringRemainderBias().equalsIgnoreCase(aBias))
			return "start";
		else if (RemainderBias.START.getStringRemainderBias().equalsIgnoreCase(aBias))
			return "end";
		else if ( RemainderBias.BOTH.getStringRemainderBias().equalsIgnoreCase(aBias))
			return "both";
		else if (RemainderBias.EQUAL.getStringRemainderBias().equalsIgnoreCase(aBias)) {
			return "equal"; 
		}
		return null;
	}
	
	public String getStringRemainderBias()
	{
		return stringRemainderBias;
	}
}
