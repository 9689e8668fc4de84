/*
 * Type filter that picks PanelInterface objects out of untyped entities and casts them.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import net.lanmerex.utilities.TypeFilter;

public class PanelInterfaceFilter implements TypeFilter<PanelInterface>{
	@Override
    public PanelInterface get(Object entity)
	{
		return (PanelInterface)entity;
	}

	@Override
    public boolean matches(Object entity)
	{
		// instanceof is false for null, so a null entity never matches.
		return entity instanceof PanelInterface;
	}
}
