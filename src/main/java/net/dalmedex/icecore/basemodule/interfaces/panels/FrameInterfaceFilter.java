/*
 * Type filter that picks FrameInterface objects out of untyped entities and casts them.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import net.lanmerex.utilities.TypeFilter;

public class FrameInterfaceFilter implements TypeFilter<FrameInterface>{
	@Override
    public FrameInterface get(Object entity)
	{
		// Throws ClassCastException unless matches returned true.
		return (FrameInterface)entity;
	}

	@Override
    public boolean matches(Object entity)
	{
		return entity instanceof FrameInterface;
	}
}
