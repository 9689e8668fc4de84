/*
 * Type filter that accepts EntityProxy instances and casts a matched object to EntityProxy.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.utilities.TypeFilter;

public class EntityProxyFilter implements TypeFilter<EntityProxy>
{
	public EntityProxyFilter()
	{
	}
	public boolean matches(Object obj)
	{
		return obj instanceof EntityProxy;
	}
	public EntityProxy get(Object obj)
	{
		return (EntityProxy) obj;
	}
}
