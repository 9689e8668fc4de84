/*
 * Turns attribute maps into attributes by translating a reference value through a two-column
 * cross-reference spreadsheet. For reference maps, the map's default value, after resource
 * validation, names the spreadsheet file. parseXLSFile reads that file once into a
 * part-to-resource table held in a static cache keyed by file, and the modifier is applied to the
 * entry found for the chosen key. Inject maps skip the spreadsheet and return the validated
 * default value, and a key missing from the table yields null, so no attribute is made.
 */
package net.dalmedex.icebox.attribute.mappers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.dalmedex.icebox.utilities.Resource;

import org.apache.log4j.Logger;

/**
 * ResourceMapper that looks up reference values in a spreadsheet cross-reference
 * file, cached per file.
 */
public class XRefResourceMapper extends DefaultResourceMapper {
	
	private static Logger logger = Logger.getLogger(XRefResourceMapper.class);
	
	/**
	 * Static cache shared by every instance and keyed by spreadsheet File; since parseXLSFile here
	 * always returns a map, an unreadable or failed file caches its empty or partial table and is
	 * not read again.
	 */
	private static Map<File, Map<String,String>> mappings = new HashMap<File, Map<String,String>>();
	
	@Override
	public Attribute createMappedAttribute(Catalog catalog, OptionObject oo, AttributeMap attributeMap) {
		if (oo == null || oo.getCatalogPart() == null) {
			return null;
		}
		AttributeMap.Type type = attributeMap.getType();
		String mappedAttribute = attributeMap.getMappedId();
		String resourceLocation;
		resourceLocation = getResourceLocation(catalog, oo);
		
		if (type == AttributeMap.Type.inject) {
			String modifiedValue;
			modifiedValue = attributeMap.getDefaultValue();
			modifiedValue = validateResource(catalog, resourceLocation, mappedAttribute, modifiedValue);
			return createInjectedAttribute(mappedAttribute, modifiedValue);
		} else if (type == AttributeMap.Type.reference) {
			// The default value serves here as the spreadsheet path and also, below, as the
			// fallback passed to getAttributeValue.
			String s = attributeMap.getDefaultValue();
			s = validateResource(catalog, resourceLocation, mappedAttribute, s);
			File f = new File(s);
			Map m = mappings.get(f);
			if (m == null) {
				m = parseXLSFile(f);
				mappings.put(f, m);
			}
			String referenceValue;
			// A value from getReferenceValue is used directly as the lookup key; otherwise the
			// option's reference attribute value, or the default value, is the key.
			referenceValue = getReferenceValue(catalog, oo.getCatalogPart().getPartName(), attributeMap);
			if (referenceValue == null) {
				referenceValue = getAttributeValue(oo, attributeMap.getReferenceId(), attributeMap.getDefaultValue());	
			}
			referenceValue = (String) m.get(referenceValue);
			if (referenceValue != null) {
				referenceValue = modifyString(attributeMap.getModifier(), referenceValue);
				AttributeProxy attributeProxy = Solution.getWorldAttributeProxy().get(mappedAttribute);
				Attribute attr = Attribute.createAttributeObject(attributeProxy.getAttributeClass(), mappedAttribute, referenceValue);
				return attr;
			}
		}
		return null;
	}
	
	@Override
	public Attribute createMappedAttribute(Catalog catalog, TypeableEntity e, AttributeMap attributeMap) {
		if (e == null || e.getCurrentOption() == null || e.getCurrentOption().getCatalogPart() == null) {
			 return null;
		}
		AttributeMap.Type type = attributeMap.getType();
		String mappedAttribute = attributeMap.getMappedId();
		String resourceLocation;
		resourceLocation = getResourceLocation(catalog, e);
		if (type == AttributeMap.Type.inject) {
			String modifiedValue;
			modifiedValue = attributeMap.getDefaultValue();
			modifiedValue = validateResource(catalog, resourceLocation, mappedAttribute, modifiedValue);
			return createInjectedAttribute(mappedAttribute, modifiedValue);
		} else if (type == AttributeMap.Type.reference) {
			String s = attributeMap.getDefaultValue();
			s = validateResource(catalog, resourceLocation, mappedAttribute, s);
			File f = new File(s);
			Map m = mappings.get(f);
			if (m == null) {
				m = parseXLSFile(f);
				mappings.put(f, m);
			}
			String referenceValue;
			// In this overload the chosen value is an attribute id: getReferenceValue's result, or
			// else the map's reference id, is read from the entity with an empty default, and that
			// attribute value is the lookup key.
			referenceValue = getReferenceValue(catalog, e.getCurrentOption().getCatalogPart().getPartName(), attributeMap);
			if (referenceValue == null) {
				referenceValue = attributeMap.getReferenceId();
			}
			referenceValue = (String) m.get(getAttributeValue(e, referenceValue, ""));
			if (referenceValue != null) {
				referenceValue = modifyString(attributeMap.getModifier(), referenceValue);
				AttributeProxy attributeProxy = Solution.getWorldAttributeProxy().get(mappedAttribute);
				Attribute attr = Attribute.createAttributeObject(attributeProxy.getAttributeClass(), mappedAttribute, referenceValue);
				return attr;
			}
		}
		return null;
	}
	
	/**
	 * Assumes XREF is the first sheet, with the part in the first column and
	 * the resource location in the second column. Reading stops at the first
	 * row where both are empty.
	 */
	protected Map<String, String> parseXLSFile(File xRefFile) {
		Map<String, String> parts = new HashMap<String, String>();
		if (xRefFile.canRead()) {		
			try {
				WorkbookSettings wb = new WorkbookSettings();
				wb.setSuppressWarnings(true);
				Workbook book;
				
				book = Workbook.getWorkbook(xRefFile, wb);
				Sheet sheet = book.getSheet(0);
				
				// start at index 1 to ignore the header row
				for (int r=1; r<sheet.getRows(); r++) {
					// Column 0 holds the part and column 1 its resource; a later row with the same
					// part overwrites the earlier resource, and a row with an empty part but a
					// resource is stored under the empty key.
					Cell c1 = sheet.getCell(0, r);
					Cell c2 = sheet.getCell(1, r);
					
					// A row with both cells empty ends the table, so any rows after a blank line
					// are never read.
					if (c1.getContents().isEmpty() && c2.getContents().isEmpty()) {
						break;
					}
					
					String part = c1.getContents().trim();
					String resource = c2.getContents().trim();
					
					parts.put(part, resource);
				}
				book.close();			
				
			}  catch (IOException e) {
				logger.debug("Failed to load xRef file " + xRefFile.getAbsolutePath());
				logger.debug(e.getMessage(), e);
			}
			catch(BiffException e) {
				logger.debug("Failed to load xRef file " + xRefFile.getAbsolutePath());
				logger.debug(e.getMessage(), e);
			}
		} else {
			// Unreadable files are only logged at debug level, and the empty map is still returned
			// and cached by the callers.
			logger.debug("Failed to load xRef file " + xRefFile.getAbsolutePath());
		}
		return parts;
	}
	
	/**
	 * Validates a file resource.
	 * @param catalog
	 * @param resourceLocation
	 * @param mappedAttribute
	 * @param resourceLocation2
	 * @return the validated resource
	 */
	@Override
	protected String validateResource(Catalog catalog, String resourceLocation, String mappedAttribute, String resourceLocation2) {
		// Only for mapped ids containing "File", this removes '$', '(' and ')' before
		// Resource.validateResource, so "Oak (Light)$.png" becomes "Oak Light.png"; in reference
		// maps the spreadsheet path is cleaned the same way.
		if (mappedAttribute.contains("File")) {
			resourceLocation2 = resourceLocation2.replace("$", "");
			resourceLocation2 = resourceLocation2.replace("(", "");
			resourceLocation2 = resourceLocation2.replace(")", "");
		}
		return Resource.validateResource(catalog, resourceLocation, resourceLocation2);
	}
}
