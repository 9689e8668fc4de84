/*
 * Gives an IceAttributesAdapter whose two attribute-change callbacks do nothing, so a subclass
 * overrides only the hook it needs and inherits a no-op for the other.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.plugin.systemInterfaces.IceAttributesAdapter;

public class BaseAttributesAdapter implements IceAttributesAdapter 
{

	@Override
	public void handleAttributeChange(EntityObject entityObject, Attribute attribute) 
	{
		
	}

	@Override
	public void handleAttributeChangeAfterSetModified(EntityObject entityObject, Attribute attribute) 
	{
	
	}

}
