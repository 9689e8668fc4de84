/*
 * Builds a non-visible catalog item for a host entity. assignHost stores the host.
 * createNonVisible clones that host through its clone provisory aspect, makes a new item of the
 * named default type with that type's default option, and attaches the item under the clone.
 */
package net.dalmedex.icebox.palette.aspects;

import com.dalmedex.icebox.icecore.aspects.IceCloneProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;

import net.lanmerex.icelib.custom.NonVisibleCatalogItem;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

public class DefaultNonVisibleAspect implements IceNonVisibleAspect
{
	private IceEntity hostEntity;
	public void assignHost(IceEntity ownerNode)
	{
		hostEntity = ownerNode;
	}
	
	public void initialize()
	{
		// No need to initialize
	}
	
	public boolean isNonVisibleSupported()
	{
		return true;
	}
	
	public CustomizableCatalogItem createNonVisible()
	{
		TypeObject defaultType = Solution.typeObjectByName("NonVisibleCatalogItemType");
		
		NonVisibleCatalogItem nonVisibleItem = new NonVisibleCatalogItem("NonVisibleItem", 
				defaultType, defaultType.getDefaultOption());
		
		// assignHost must have run first, since the clone is taken from the stored host. The
		// original host is left as it is, and the item is attached to the copy.
		IceEntity imprintedHost = hostEntity.getAspect(IceCloneProvisoryAspect.class).clone();
		
		NodeAspectUtilities.addEntityToParent(imprintedHost, nonVisibleItem);
		
		return nonVisibleItem;
	}
}
