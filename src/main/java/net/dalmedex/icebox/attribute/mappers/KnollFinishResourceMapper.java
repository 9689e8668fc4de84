/*
 * Resource mapping as in DefaultResourceMapper, except that a reference rule with nothing to map
 * produces no attribute. An empty default value is turned into null before the part's attribute is
 * read. A missing attribute combined with an empty default therefore makes the method return null
 * instead of building an attribute. Asset lookup, resource validation and modifier substitution
 * otherwise follow the parent's steps.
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

public class KnollFinishResourceMapper extends DefaultResourceMapper
{
	@Override
	public Attribute createMappedAttribute(Catalog currentCatalog,
			TypeableEntity part, AttributeMap map) 
	{
		//COM options are not mapped; their attributes are left as they are.
		if(part.getCurrentOption().getId().equals("ICE_COM"))
			return null;
		
		Type type = map.getType();
		String mappedAttributeId = map.getMappedId();
		
		String folder = getResourceLocation(currentCatalog, part);
		
		
		// Inject rules skip the empty-default check; their default value is validated as given.
		if (type == Type.inject)
		{
			String value = map.getDefaultValue();
			Attribute att = createInjectedAttribute(mappedAttributeId, validateResource(currentCatalog, folder, mappedAttributeId, value));
			return att;
		} else if (type == Type.reference)
		{
			String value = null;
			String refId = map.getReferenceId();
			String referenceValue = getReferenceValue(
					currentCatalog, part.getCurrentOption().getCatalogPart().getPartName(), map);
			
			String defaultReferenceValue = null;
			
			// isEmpty requires a non-null default here. Mapping "" to null lets the inherited
			// getAttributeValue return null for a missing attribute.
			if(!map.getDefaultValue().isEmpty()) defaultReferenceValue = map.getDefaultValue();
			
			if (referenceValue == null)
			{
				referenceValue = 
					getAttributeValue(part, refId, defaultReferenceValue);
			}
			
			// Reached when neither the catalog asset nor the part attribute gives a value and the
			// default is empty; the part then gets no mapped attribute.
			if(referenceValue == null) return null;
			
			referenceValue = validateResource(currentCatalog, folder, mappedAttributeId, referenceValue);
			
			// Unlike the OptionObject overload, the modifier is used without validateResource.
			String modRefValue = modifyString(map.getModifier(), referenceValue);
			value = modRefValue;
			
			AttributeProxy proxy = Solution.getWorldAttributeProxy().get(mappedAttributeId);
			
			Attribute att = Attribute.createAttributeObject(
					proxy.getAttributeClass(), mappedAttributeId, value);
			return att;
		}
		
		return null;
	}

	@Override
	public Attribute createMappedAttribute(Catalog currentCatalog,
			OptionObject part, AttributeMap map) 
	{
		//COM options are not mapped; their attributes are left as they are.
		if(part.getId().equals("ICE_COM"))
			return null;
		
		Type type = map.getType();
		String mappedAttributeId = map.getMappedId();
		String folder = getResourceLocation(currentCatalog, part);
		
		if (type == Type.inject)
		{
			String value = map.getDefaultValue();
			Attribute att = createInjectedAttribute(mappedAttributeId, validateResource(currentCatalog, folder, mappedAttributeId, value));
			return att;
		} else if (type == Type.reference)
		{
			String value = null;
			String refId = map.getReferenceId();
			String referenceValue = getReferenceValue(
					currentCatalog, part.getCatalogPart().getPartName(), map);
			
			String defaultReferenceValue = null;
			
			if(!map.getDefaultValue().isEmpty()) defaultReferenceValue = map.getDefaultValue();
			
			if (referenceValue == null)
			{
				referenceValue = 
					getAttributeValue(part, refId, defaultReferenceValue);
			}
			
			// Same early exit as the TypeableEntity overload: no asset, no attribute and an empty
			// default yield no attribute.
			if(referenceValue == null) return null;
			
			referenceValue = validateResource(currentCatalog, folder, mappedAttributeId, referenceValue);
			// The modifier is validated with an empty id, so no characters are stripped from it
			// before the '%' substitution.
			String modRefValue = modifyString(validateResource(currentCatalog, folder, "", map.getModifier()), referenceValue);
			
			value = modRefValue;
			
			
			AttributeProxy proxy = Solution.getWorldAttributeProxy().get(mappedAttributeId);
			
			Attribute att = Attribute.createAttributeObject(
					proxy.getAttributeClass(), mappedAttributeId, value);
			return att;
		}
		
		return null;
	}
}
