package com.dalmedex.icebox.icecore.nonvisibles.system;

import net.lanmerex.icelib.custom.CustomNonVisibleItemContainer;
import net.lanmerex.utilities.TypeFilter;

/**
 * Type filter that accepts CustomNonVisibleItemContainer instances; get assumes matches has
 * already returned true, since other objects fail the cast.
 */
public class CustomNonVisibleItemContainerTypeFilter implements TypeFilter<CustomNonVisibleItemContainer>
{

	@Override
	public boolean matches(Object target)
	{
		return target instanceof CustomNonVisibleItemContainer;
	}

	@Override
	public CustomNonVisibleItemContainer get(Object target)
	{
		return (CustomNonVisibleItemContainer) target;
	}

}
