/*
 * Builds an attribute for an entity by choosing a value from the map's modifier, a comma separated
 * list of [key:value] entries, according to which keys occur in the entity's reference attribute
 * value. Option objects get no attribute from this mapper.
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

/**
 * Resource Mapper that picks its value from a comma separated list of
 * [key:value] modifiers, matching the keys against the reference value.
 */
public class UndecidedResourceMapper extends DefaultResourceMapper {

	@Override
	public Attribute createMappedAttribute(Catalog catalog, TypeableEntity e, AttributeMap attributeMap) {
		AttributeMap.Type type = attributeMap.getType();
		String mappedAttribute = attributeMap.getMappedId();
		String resourceLocation = getResourceLocation(catalog, e);
		if (type == AttributeMap.Type.inject) {
			String modifiedValue;
			// Inject maps take their value from the modifier rather than the default value, then
			// pass it through resource validation.
			modifiedValue = attributeMap.getModifier();
			modifiedValue = validateResource(catalog, resourceLocation, mappedAttribute, modifiedValue);
			return createInjectedAttribute(mappedAttribute, modifiedValue);
		} else if (type == AttributeMap.Type.reference) {
			String referenceValue;
			referenceValue = getAttributeValue(e, attributeMap.getReferenceId(), attributeMap.getDefaultValue());
			referenceValue = validateResource(catalog, resourceLocation, mappedAttribute, referenceValue);
			referenceValue = modifyString(attributeMap.getModifier(), referenceValue);
			// modifyString returns null when no entry's key matches, and then no attribute is
			// created.
			if (referenceValue == null) {
				return null;
			}
			AttributeProxy attributeProxy = Solution.getWorldAttributeProxy().get(mappedAttribute);
			Attribute attr = Attribute.createAttributeObject(attributeProxy.getAttributeClass(), mappedAttribute, referenceValue);
			return attr;
		}
		return null;
	}

	@Override
	public Attribute createMappedAttribute(Catalog catalog, OptionObject oo, AttributeMap attributeMap) {
		return null;
	}
	
	@Override
	protected String modifyString(String modifier, String referenceValue) {
		// Entries lacking '[', ']' or ':' are skipped, keys match by substring, and a later match
		// overwrites an earlier one. Example: modifier "[oak:a.png],[dark:b.png]" with reference
		// "dark oak" matches both keys and returns "b.png".
		String[] modificationList = new String[]{modifier};
		if (modifier.contains(",")) {
			modificationList = modifier.split(",");
		}
		String result = null;
		// the last matching [key:value] entry wins
		for (String modification : modificationList) {
			if (modification.contains("[") 
					&& modification.contains("]") && modification.contains(":")) {
				modification = modification.replace("[", "");
				modification = modification.replace("]", "");
				String[] modifications = modification.split(":");
				// An entry of just "[:]" leaves ":", which splits to an empty array, so the whole
				// method returns null at once; an entry such as "[oak:]" can match but leaves the
				// result unchanged.
				if (modifications.length < 1) {
					return null;
				}
				if (referenceValue.contains(modifications[0])) {
					if (modifications.length >= 2) {
						result = modifications[1];
					}
				}
			}
		}
		return result;
	}
}
