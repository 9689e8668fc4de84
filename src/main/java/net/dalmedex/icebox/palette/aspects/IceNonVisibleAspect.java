/*
 * Lets an entity aspect report whether it supports non-visibles and produce a customizable catalog
 * item for them.
 */
package net.dalmedex.icebox.palette.aspects;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

public interface IceNonVisibleAspect extends IceAspect, IceAspectInitialization
{
	public boolean isNonVisibleSupported();
	public CustomizableCatalogItem createNonVisible();
}
