/*
 * Type filter that accepts CustomCatalogItemContainer instances and casts a matched object to that
 * type.
 */
package com.dalmedex.icebox.icecore.nonvisibles.system;

import net.lanmerex.utilities.TypeFilter;

public class CustomCatalogItemContainerFilter implements TypeFilter<CustomCatalogItemContainer>
{

	@Override
	public boolean matches(Object target)
	{
		return target instanceof CustomCatalogItemContainer;
	}

	@Override
	public CustomCatalogItemContainer get(Object target)
	{
		return (CustomCatalogItemContainer) target;
	}

}
