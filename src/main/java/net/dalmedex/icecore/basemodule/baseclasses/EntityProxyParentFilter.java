/*
 * Type filter that accepts only EntityProxyParent instances and casts them, used by TypeIterator
 * walks over solution children.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.utilities.TypeFilter;

public class EntityProxyParentFilter implements TypeFilter<EntityProxyParent> {

	public boolean matches(Object alpha) {
		return (alpha instanceof EntityProxyParent);
	}

	public EntityProxyParent get(Object alpha) {
		return (EntityProxyParent) alpha;
	}

}
