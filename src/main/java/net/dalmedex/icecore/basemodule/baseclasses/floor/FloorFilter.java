package net.dalmedex.icecore.basemodule.baseclasses.floor;

import net.lanmerex.utilities.TypeFilter;

/**
 * Finds anything that's a BasicFloor.  This is convenient
 * because much of the time I know what is surrounding me.
 *
 *
 */
public class FloorFilter implements TypeFilter<BasicFloor>
{

	// ======================================================================
	// ======================================================================
	/**
	 * Returns whether or not this is a basic floor
	 */
	@Override
	public boolean matches(Object possibleFloor)
	{
		// Subclasses of BasicFloor match too; null never matches.
		return (possibleFloor instanceof BasicFloor);
	}
	// ======================================================================
	// ======================================================================
	/**
	 * Returns this floor in the most basic terms
	 */
	public BasicFloor get(Object newMatch)
	{
		// The cast only holds for objects that matches accepted.
		return (BasicFloor)newMatch;
	}
}
