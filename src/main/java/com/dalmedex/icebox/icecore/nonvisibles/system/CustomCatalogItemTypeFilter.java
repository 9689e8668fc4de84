package com.dalmedex.icebox.icecore.nonvisibles.system;

import net.lanmerex.utilities.TypeFilter;

/**
 * Type filter that matches any CustomizableCatalogItem, including both CustomCatalogItem and
 * BasicCatalogPartCatalogItem, and casts it.
 */
public class CustomCatalogItemTypeFilter implements TypeFilter<CustomizableCatalogItem>{

	@Override
	public boolean matches(Object other) {
		return other instanceof CustomizableCatalogItem;
	}

	@Override
	public CustomizableCatalogItem get(Object target) {
		return (CustomizableCatalogItem) target;
	}

}
