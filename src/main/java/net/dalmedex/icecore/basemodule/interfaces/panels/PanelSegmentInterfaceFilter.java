/*
 * Type filter that picks PanelSegmentInterface objects out of untyped entities and casts them.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import net.lanmerex.utilities.TypeFilter;

public class PanelSegmentInterfaceFilter implements TypeFilter<PanelSegmentInterface>{
	@Override
    public PanelSegmentInterface get(Object entity)
	{
		// Throws ClassCastException for any non-null entity that matches would reject.
		return (PanelSegmentInterface)entity;
	}

	@Override
    public boolean matches(Object entity)
	{
		return entity instanceof PanelSegmentInterface;
	}
}
