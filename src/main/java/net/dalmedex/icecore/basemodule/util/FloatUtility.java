package net.dalmedex.icecore.basemodule.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility methods for dealing with arrays of floats.
 */
public class FloatUtility
{
	
	
	/**
	 * Given a float value and a sorted float[], return the array value closest to the given value.
	 * @param value
	 * @param floats
	 * @return
	 */
	public static float getClosestFloatValueFromArray(float value, float[] floats)
	{
		// Prints an error and returns 0f, which callers cannot tell from a real 0 entry.
		if (floats == null || floats.length == 0)
		{
			System.err.println("Error: FloatUtility::getClosestFloatValueFromArray -- list passed in is null or 0 length");
			return 0f;
		}
		// so, now we have a list of length wider than 0
		if (value <= floats[0]) return floats[0];
		if (value >= floats[floats.length-1]) return floats[floats.length-1];
		// now, we know that the value will lie in the range of length-2
		for (int i = 0; i < floats.length-1; i++)
		{
			// a value exactly at the midpoint goes to the lower of the two values
			if (value > floats[i] && value <= (floats[i]+floats[i+1])/2.0f)
			{
				return floats[i];
			}
			if (value > (floats[i]+floats[i+1])/2.0f && value <= floats[i+1])
			{
				return floats[i+1];
			}
		}
		
		// shouldn't ever get here, but let's give one last catch-all
		return floats[0];
	}
	
	/**
	 * Given a string list that should be convertible to a sorted array of floats, return that sorted array of float values
	 * @param strings
	 * @return
	 */
	public static float[] convertSortedFloatArrayFromStringList(List<String> strings)
	{
		List<Float> resultList = new ArrayList<Float>();
		if (strings != null)
		{
			for (String s : strings)
			{
				try
				{
					// Unparseable strings are dropped.
					resultList.add( Float.valueOf(s));
				}
				catch (NumberFormatException nfe)
				{
					/* swallow NumberFormatException */
				}
			}
		}
		if (resultList.size() > 0)
		{
			float[] floats = new float[resultList.size()];
			for (int i = 0; i < resultList.size(); i++)
			{
				floats[i]= resultList.get(i);
			}
			Arrays.sort(floats);
			return floats;
		}
		// Returns null, not an empty array, when nothing parses.
		return null;
	}

}
