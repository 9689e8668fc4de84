/*
 * Extends the default mapping so that mapped values name resources. Each value passes through
 * validateResource together with a folder: the part's SymbolFolder attribute, or the catalog's
 * produce code when that is missing. For reference rules the value comes first from the catalog's
 * 3D or 2D asset for the part's catalog name, then from the part's referenced attribute. It is
 * then validated and substituted into the map's modifier at each '%'.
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
import net.dalmedex.icebox.utilities.Resource;

public class DefaultResourceMapper extends DefaultAttributeMapper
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
		
		// Computed before the branch because both inject and reference values are validated
		// against this folder.
		String folder = getResourceLocation(currentCatalog, part);
						
		if (type == Type.inject)
		{
			String value = map.getDefaultValue();
			Attribute att = createInjectedAttribute(mappedAttributeId, validateResource(currentCatalog, folder, mappedAttributeId, value));
			return att;
		} else if (type == Type.reference)
		{
			// A catalog asset found by getReferenceValue takes precedence; only a null result
			// falls back to the part's own attribute or the map default.
			String refId = map.getReferenceId();
			String referenceValue = getReferenceValue(
					currentCatalog, part.getCurrentOption().getCatalogPart().getPartName(), map);
				
			if (referenceValue == null)
			{
				referenceValue = 
					getAttributeValue(part, refId, map.getDefaultValue());
			}
			referenceValue = validateResource(currentCatalog, folder, mappedAttributeId, referenceValue);
			
			// The modifier is the template and the validated resource the replacement; modifier
			// "%_top" with value "oak" yields "oak_top". Unlike the OptionObject overload, the
			// modifier is not validated first.
			String value = modifyString(map.getModifier(),  referenceValue);
			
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
				
			if (referenceValue == null)
			{
				referenceValue = 
					getAttributeValue(part, refId, map.getDefaultValue());
			}
			
			referenceValue = validateResource(currentCatalog, folder, mappedAttributeId, referenceValue);
			
			// Here the modifier itself is validated too, with an empty id, so the "File" character
			// stripping never applies to it.
			String modRefValue = modifyString(validateResource(currentCatalog, folder, "", map.getModifier()), referenceValue);
			value = modRefValue;
			
			AttributeProxy proxy = Solution.getWorldAttributeProxy().get(mappedAttributeId);
			
			Attribute att = Attribute.createAttributeObject(
					proxy.getAttributeClass(), mappedAttributeId, value);
			return att;
		}
		
		return null;
	}
	
	/**
	 * The catalog produce code is used only when SymbolFolder is null; an empty SymbolFolder is
	 * still returned as the folder.
	 */
	public String getResourceLocation(Catalog currentCatalog, OptionObject part)
	{
		String folder = part.getAttributeValueAsString("SymbolFolder");
		if(folder == null)
			folder = currentCatalog.getProduceCode(); 
		return folder;
	}

	public String getResourceLocation(Catalog currentCatalog, TypeableEntity part)
	{
		String folder = part.getAttributeValueAsString("SymbolFolder");
		if(folder == null)
			folder = currentCatalog.getProduceCode(); 
		return folder;
	}
	
	/**
	 * String.matches requires the whole reference id to match. The catalog's 3D asset reference is
	 * treated as a regular expression, while the 2D pattern accepts only "%ASSET_2D%" in any
	 * letter case, such as "%Asset_2d%". Any other id gives null, which sends the caller to the
	 * part's attribute. The type argument is the catalog part name passed to the asset lookups.
	 */
	protected String getReferenceValue(Catalog currentCatalog, String type, AttributeMap map) 
	{
		String value = null;
		if (map.getReferenceId().matches(currentCatalog.get3DAssetReference()))
		{
			value = currentCatalog.get3DAsset(type);
		} else if (map.getReferenceId().matches("%[Aa][Ss][Ss][Ee][Tt]_2[Dd]%"))
		{
			value = currentCatalog.get2DAsset(type);
		} 
		
		return value;
	}
	
	/**
	 * Stripping applies only when the id contains "File", matched case-sensitively: for
	 * "TextureFile", the value "a.b(1)$" becomes "ab1" before Resource.validateResource sees it.
	 */
	protected String validateResource(Catalog catalog, String folder, String id, String value)
	{
		if (id.contains("File"))
		{
			value = value.replace(".", "");
			value = value.replace("$", "");
			value = value.replace("(", "");
			value = value.replace(")", "");
		}
		
		return Resource.validateResource(catalog, folder, value);
	}
}
