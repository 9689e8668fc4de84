/*
 * Turns attribute maps into attributes by translating a reference value through a
 * texture-reference table read from the database with DBRead.getTextureReferences. For reference
 * maps, both overloads load the table for the catalog's manufacturer code into a static cache on
 * first use and pick a lookup key. They then build the attribute from the table's entry after
 * applying the modifier. Inject maps skip the table and return the default value after resource
 * validation.
 */
package net.dalmedex.icebox.attribute.mappers;

import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

import org.apache.log4j.Logger;

/**
 * Looks up reference values in the texture references read from the
 * database, cached per manufacturer code.
 */
public class TextureRefDBResourceMapper extends DefaultResourceMapper {

	private static Logger logger = Logger.getLogger(TextureRefDBResourceMapper.class);
	/**
	 * Static cache keyed by manufacturer code and shared by every instance, so each code's table
	 * comes from the database once and is reused for any catalog with that code.
	 */
	private static Map<String, Map<String, String>> mappings = new HashMap<String, Map<String, String>>();
	
	@Override
	public Attribute createMappedAttribute(Catalog catalog, OptionObject oo, AttributeMap attributeMap) {
		// The part name of the catalog part is needed for getReferenceValue below, so an option
		// without one yields no attribute.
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
			// The check against null means only the first reference lookup per manufacturer code
			// reaches the database.
			String pm = catalog.getManufacturerCode();
			Map m = mappings.get(pm);
			if (m == null) {
				m = DBRead.getTextureReferences(pm);
				mappings.put(pm, m);
			}
			String referenceValue;
			// Here a value from getReferenceValue is itself the lookup key; otherwise the option's
			// reference attribute value is the key, falling back to the map's default value.
			referenceValue = getReferenceValue(catalog, oo.getCatalogPart().getPartName(), attributeMap);
			if (referenceValue == null) {
				referenceValue = getAttributeValue(oo, attributeMap.getReferenceId(), attributeMap.getDefaultValue());	
			}
			// The key is replaced by its table entry; a key missing from the table gives null, and
			// then no attribute is created.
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
			String pm = catalog.getManufacturerCode();
			Map m = mappings.get(pm);
			if (m == null) {
				m = DBRead.getTextureReferences(pm);
				mappings.put(pm, m);
			}
			String referenceValue;
			// Unlike the option overload, the value chosen here is an attribute id:
			// getReferenceValue's result, or else the map's reference id, is read from the entity
			// with an empty default, and that attribute value is the lookup key.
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
}
