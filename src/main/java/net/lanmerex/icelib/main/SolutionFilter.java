/*
 * Accepts only Solution instances and hands accepted objects back cast to Solution.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class SolutionFilter implements TypeFilter<Solution>
{

	@Override
	public boolean matches(Object o)
	{
		return o instanceof Solution;
	}

	@Override
	public Solution get(Object o)
	{
		// The cast is unchecked, so a non-Solution argument throws ClassCastException; call
		// matches first.
		return (Solution) o;
	}

}
