/*
 * Builds one Attribute for a part from an AttributeMap rule. An inject rule creates the mapped
 * attribute with the rule's default value. A reference rule copies the value of another attribute
 * on the part, or uses the default when that attribute is absent. The two public overloads run the
 * same steps and differ only in whether the part is a TypeableEntity or an OptionObject. The
 * concrete attribute class comes from the world attribute proxy registry, keyed by the mapped id.
 * Subclasses reuse the protected helpers to add resource handling.
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.AttributeMap.Type;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class DefaultAttributeMapper implements AttributeMapper
{
	public DefaultAttributeMapper()
	{
		
	}
	
	/**
	 * Returns null for any map type other than inject or reference. It also returns null for a
	 * reference rule whose mapped id has no registered proxy.
	 */
	@Override
	public Attribute createMappedAttribute(Catalog currentCatalog, TypeableEntity part, AttributeMap map) 
	{
		Type type = map.getType();
		String mappedAttributeId = map.getMappedId();
		if (type == Type.inject)
		{
			String value = map.getDefaultValue();
			Attribute att = createInjectedAttribute(mappedAttributeId, value);
			return att;
		} else if (type == Type.reference)
		{
			String value = getAttributeValue(part, map.getReferenceId(), map.getDefaultValue());
			// The proxy supplies the attribute class; without one no attribute can be built, so
			// control falls through to the final null.
			AttributeProxy proxy = Solution.getWorldAttributeProxy().get(mappedAttributeId);
			if(proxy != null){
				Attribute att = Attribute.createAttributeObject(
						proxy.getAttributeClass(), mappedAttributeId, value);
				return att;
			}
		}
		
		return null;
	}

	@Override
	public Attribute createMappedAttribute(Catalog currentCatalog,
			OptionObject part, AttributeMap map) 
	{
		Type type = map.getType();
		String mappedAttributeId = map.getMappedId();
		
		if (type == Type.inject)
		{
			String value = map.getDefaultValue();
			Attribute att = createInjectedAttribute(mappedAttributeId, value);
			return att;
		} else if (type == Type.reference)
		{
			String value = getAttributeValue(part, map.getReferenceId(), map.getDefaultValue());
			AttributeProxy proxy = Solution.getWorldAttributeProxy().get(mappedAttributeId);
			
			if(proxy != null){
				Attribute att = Attribute.createAttributeObject(
						proxy.getAttributeClass(), mappedAttributeId, value);
				return att;
			}
		}
		
		return null;
	}
	
	/**
	 * A missing attribute yields defaultValue, while a present attribute's string value is
	 * returned as is, even when empty. Subclasses override this to read several comma-separated
	 * ids.
	 */
	protected String getAttributeValue(TypeableEntity part, 
			String referenceId, String defaultValue)
	{
		String value = null;
		Attribute att = part.getAttributeObject(referenceId);
		if (att != null)
		{
			value = att.getValueAsString();
		} else
		{
			value = defaultValue;
		}
		return value; 
	}

	protected String getAttributeValue(OptionObject part, 
			String referenceId, String defaultValue)
	{
		String value = null;
		Attribute att = part.getAttributeObject(referenceId);
		if (att != null)
		{
			value = att.getValueAsString();
		} else
		{
			value = defaultValue;
		}
		return value; 
	}
	
	/**
	 * Final, so every subclass builds injected attributes through this same proxy lookup.
	 */
	protected final Attribute createInjectedAttribute(String id, String value)
	{
		AttributeProxy proxy = Solution.getWorldAttributeProxy().get(id);
		Attribute att = Attribute.createAttributeObject(proxy.getAttributeClass(), id, value);
		
		return att;
	}
	
	/**
	 * Replaces each '%' in aInput with replacementString and copies every other character;
	 * "tex_%.png" with "oak" gives "tex_oak.png", and "%-%" with "a" gives "a-a".
	 */
	protected String modifyString(String aInput, String replacementString)
	{
		StringBuffer returnString = new StringBuffer();
		
		int len = aInput.length();
		for (int i = 0; i < len; i++)
		{
			char compC = aInput.charAt(i);
			
			if (compC == '%')
			{
				returnString.append(replacementString);
			} else
			{
				returnString.append(compC);
			}
		}
		
		return returnString.toString();
	}
	
}
