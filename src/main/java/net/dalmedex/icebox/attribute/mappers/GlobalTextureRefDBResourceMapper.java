/*
 * Maps reference rules through a texture reference table for the catalog's manufacturer code. The
 * table is read with DBRead.getTextureReferences, stored in a static map shared by all instances
 * and reused on later calls. Inject rules behave as in DefaultResourceMapper. For reference rules,
 * the found value up to its first '/' is the lookup key: a table hit replaces the key, otherwise
 * the key itself is kept. The result is then wrapped by the modifier, without resource validation.
 */
package net.dalmedex.icebox.attribute.mappers;

import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.AttributeMap.Type;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class GlobalTextureRefDBResourceMapper extends TextureRefDBResourceMapper
{
	/**
	 * Shared by every instance and keyed by manufacturer code; entries are only added, so a table
	 * read once stays in use for the life of the class.
	 */
	private static Map<String, Map<String, String>> mappings = new HashMap<String, Map<String, String>>();
	
	@Override
	public Attribute createMappedAttribute(Catalog currentCatalog,
			OptionObject part, AttributeMap map)
	{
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
			String refId = map.getReferenceId();
			
			String jobID = currentCatalog.getManufacturerCode();
			// Checks the cache before reading from DBRead, so catalogs with the same manufacturer
			// code share one table.
			Map<String, String> mixMap = mappings.get(jobID);
			if (mixMap == null)
			{
				mixMap = DBRead.getTextureReferences(jobID);
				mappings.put(jobID, mixMap);
			}
			
			String referenceValue = getReferenceValue(
					currentCatalog, part.getCatalogPart().getPartName(), map);
			
			if (referenceValue == null)
			{
				referenceValue = 
					getAttributeValue(part, refId, map.getDefaultValue());
			}
			
			// Only the text before the first '/' is the key, so "W12/oak" gives "W12"; a value
			// without '/' is used whole.
			refId = referenceValue.split("/")[0];

			String value = null;
			
			String nameLookup = mixMap.get(refId);
			
			// The key itself is the fallback, so a key missing from the table still produces a
			// value.
			value = refId;
			
			if (nameLookup != null)
			{
				value = nameLookup;
			}
			
			if (value != null)
			{
				// The modifier is substituted directly, e.g. "%.jpg" with "Walnut" gives
				// "Walnut.jpg"; the resource folder is not consulted for reference rules here.
				String modRefValue = modifyString(map.getModifier(), value);
				value = modRefValue;
			}
			
			AttributeProxy proxy = Solution.getWorldAttributeProxy().get(mappedAttributeId);
			
			Attribute att = Attribute.createAttributeObject(
					proxy.getAttributeClass(), mappedAttributeId, value);
			return att;
		}
		
		return null;
	}
	
	@Override
	public Attribute createMappedAttribute(Catalog currentCatalog, TypeableEntity part, AttributeMap map)
	{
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
			String refId = map.getReferenceId();
			String jobID = currentCatalog.getManufacturerCode();
			Map<String, String> mixMap = mappings.get(jobID);
			if (mixMap == null)
			{
				mixMap = DBRead.getTextureReferences(jobID);
				mappings.put(jobID, mixMap);
			}
			
			String referenceValue = getReferenceValue(
					currentCatalog, part.getCurrentOption().getCatalogPart().getPartName(), map);
			
			if (referenceValue == null)
			{
				referenceValue = refId;
			}
			
			// Unlike the OptionObject overload, the asset value, or the map's reference id when
			// there is none, is used as an attribute id on the part. That attribute's value, or an
			// empty string when absent, supplies the key.
			refId = getAttributeValue(part, referenceValue, "").split("/")[0];

			String value = null;
			
			String nameLookup = mixMap.get(refId);
			
			value = refId;
			
			if (nameLookup != null)
			{
				value = nameLookup;
			}
			
			if (value != null)
			{
				String modRefValue = modifyString(map.getModifier(), value);
				value = modRefValue;
			}
			
			AttributeProxy proxy = Solution.getWorldAttributeProxy().get(mappedAttributeId);
			
			Attribute att = Attribute.createAttributeObject(
					proxy.getAttributeClass(), mappedAttributeId, value);
			return att;
		}
		
		return null;
	}
}
