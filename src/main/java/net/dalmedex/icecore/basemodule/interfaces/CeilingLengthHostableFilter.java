/*
 * TypeFilter that recognises CeilingLengthHostable objects with instanceof and returns them cast.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.utilities.TypeFilter;

public class CeilingLengthHostableFilter implements TypeFilter<CeilingLengthHostable>
{
	public boolean matches(Object o)
	{
		return (o instanceof CeilingLengthHostable);
	}
	
	public CeilingLengthHostable get(Object o)
	{
		// Assumes matches returned true; any other object raises ClassCastException here.
		return (CeilingLengthHostable)o;
	}
}
