package com.dalmedex.icebox.icecore.nonvisibles.system;

import net.lanmerex.icelib.custom.NonVisibleCatalogItemContainer;
import net.lanmerex.utilities.TypeFilter;

/**
 * Type filter that accepts NonVisibleCatalogItemContainer instances; get casts without checking,
 * so it should follow a true matches call.
 */
public class NonVisibleItemContainerTypeFilter implements TypeFilter<NonVisibleCatalogItemContainer>
{

	@Override
	public boolean matches(Object target)
	{
		return target instanceof NonVisibleCatalogItemContainer;
	}

	@Override
	public NonVisibleCatalogItemContainer get(Object target)
	{
		return (NonVisibleCatalogItemContainer) target;
	}

}
