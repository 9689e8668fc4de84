/*
 * Maps reference rules through a cross-reference file. The map's default value, validated as a
 * resource in the part's folder, names the file; parseXLSFile reads it into a table. The table is
 * kept in a static map keyed by that File and reused for later calls with the same path. For
 * reference rules, the part's value up to its first '/' is the lookup key. The matching entry is
 * wrapped by the modifier, and inject rules behave as in DefaultResourceMapper.
 */
package net.dalmedex.icebox.attribute.mappers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.AttributeMap.Type;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

import org.apache.log4j.Logger;

public class GlobalXrefResourceMapper extends XRefResourceMapper
{
	private static  Logger logger = Logger.getLogger(GlobalXrefResourceMapper.class);
	/**
	 * Keyed by File, whose equality compares pathnames, so two different spellings of the same
	 * path are parsed and cached separately.
	 */
	private static Map<File, Map<String,String>> mappings = new HashMap<File, Map<String,String>>();
	
	@Override
	public Attribute createMappedAttribute(Catalog currentCatalog, OptionObject part, AttributeMap map)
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
			String value = null;
			String refId = map.getReferenceId();
			
			
			// For reference rules the default value is the cross-reference file name; the fallback
			// in getAttributeValue below still receives that same string.
			File xrefFile = new File(validateResource(currentCatalog, folder, mappedAttributeId, map.getDefaultValue()));
	        
	        Map<String,String> mixMap = mappings.get(xrefFile);
			if (mixMap == null)
			{
				mixMap = parseXLSFile(xrefFile);
				mappings.put(xrefFile, mixMap);
			}
			
			String referenceValue = getReferenceValue(
					currentCatalog, part.getCatalogPart().getPartName(), map);
			
			if (referenceValue == null)
			{
				referenceValue = 
					getAttributeValue(part, refId, map.getDefaultValue());
			}
			
			// Key is the text before the first '/', so "A100/2" gives "A100".
			refId = referenceValue.split("/")[0];
			
			// There is no fallback to the key here: an id missing from the table leaves value
			// null, the modifier is skipped, and null is passed to createAttributeObject.
			value = mixMap.get(refId);
			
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
			String value = null;
			String refId = map.getReferenceId();
			
			
			// Resolved on every call, but the file is parsed only when no cached table exists for
			// this path.
			File xrefFile = new File(validateResource(currentCatalog, folder, mappedAttributeId, map.getDefaultValue()));
	        
	        Map<String,String> mixMap = mappings.get(xrefFile);
			if (mixMap == null)
			{
				mixMap = parseXLSFile(xrefFile);
				mappings.put(xrefFile, mixMap);
			}
			
			String referenceValue = getReferenceValue(
					currentCatalog, part.getCurrentOption().getCatalogPart().getPartName(), map);
			
			if (referenceValue == null)
			{
				referenceValue = refId;
			}
			
			// The asset value, or the map's reference id when there is none, is read as an
			// attribute id on the part. Its value, or an empty string when missing, supplies the
			// key.
			refId = getAttributeValue(part, referenceValue, "").split("/")[0];
			
			value = mixMap.get(refId);
			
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
