/*
 * Accepts only BasicCatalogPart instances, so null never matches. get casts without checking, so
 * call it only after matches returns true.
 */
package com.dalmedex.icebox.icecore.nonvisibles.utils;

import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class BasicCatalogPartTypeFilter implements TypeFilter<BasicCatalogPart> {

	@Override
	public boolean matches(Object object) {
		return (object instanceof BasicCatalogPart);
	}

	@Override
	public BasicCatalogPart get(Object object) {
		return (BasicCatalogPart) object;
	}

}
