/*
 * Maps catalog attribute definitions to attributes on typeable entities. An inject map yields an
 * injected attribute with the resolved default. A reference map reads the referenced attribute and
 * prefixes the value the nearest BasicCatalogOption ancestor holds for a chosen attribute.
 * Placeholders are then resolved and the modifier wraps the result before the attribute is created
 * from the world proxy class. The OptionObject overload always returns null.
 */
package net.dalmedex.icebox.attribute.mappers;

import java.util.regex.Matcher;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;

/**
 * 
 * class that allows for custom attribute mappings
 * 
 * These mappings can bring in attributes based on the type and the option
 * 
 * 
 */
public class CustomResourceMapper extends DefaultResourceMapper {

	@Override
	public Attribute createMappedAttribute(Catalog catalog,
			TypeableEntity option, AttributeMap map) {
		AttributeMap.Type type = map.getType();
		String mapName = map.getMappedId();

		if (type == AttributeMap.Type.inject) {
			return createInjectedAttribute(mapName,
					validateResource(catalog, mapName, map.getDefaultValue()));
		} else if (type == AttributeMap.Type.reference) {

			String attributeReferenceName = map.getReferenceId();

			String referenceValue = getAttributeValue(option,
					attributeReferenceName, map.getDefaultValue());

			// A reference id of the form "[name:parentAttr]" reads "name" from the option and
			// prefixes the parent's "parentAttr" value. For example, "[Color:Prefix]" with Color
			// "12" and parent Prefix "AB" gives "AB12". A plain id prefixes the parent's value of
			// the same attribute.
			if (attributeReferenceName.contains("[")
					&& attributeReferenceName.contains("]")
					&& attributeReferenceName.contains(":")) {

				attributeReferenceName = attributeReferenceName.replace("[", "");
				attributeReferenceName = attributeReferenceName.replace("]", "");

				String[] attResources = attributeReferenceName.split(":");

				// For the id "[:]" the split yields an empty array, so the value read with the
				// bracketed id stays.
				if (attResources != null && attResources.length > 0) {
					attributeReferenceName = attResources[0];
					referenceValue = getAttributeValue(option, attResources[0],
							map.getDefaultValue());
				}

				if (attResources != null && attResources.length > 1) {
					referenceValue = generateResource(option, attResources[1],
							referenceValue, catalog.getProduceCode());
				}

			} else
				referenceValue = generateResource(option,
						attributeReferenceName, referenceValue,
						catalog.getProduceCode());

			String resource = validateResource(catalog, mapName, referenceValue);

			resource = modifyString(map.getModifier(), resource);

			return Attribute
					.createAttributeObject(
							(Solution
									.getWorldAttributeProxy().get(mapName))
									.getAttributeClass(), mapName, resource);

		}

		return null;
	}

	/**
	 * Looks up only one ancestor level and does not recurse. Both parts are trimmed only when the
	 * parent value exists, so " AB " and " 12" become "AB12". Without a parent value the input is
	 * returned untrimmed.
	 */
	protected String generateResource(TypeableEntity option, String attribute,
			String referenceValue, String producedcode) {

		// if option is null return reference value
		if (option == null) {
			return referenceValue;
		}

		// prefix the reference value with the parent's value for the attribute
		BasicCatalogOption bco = option
				.getParent(BasicCatalogOption.class);

		if (bco != null) {
			String tempReferenceValue = bco.getAttributeValueAsString(attribute);

			if (tempReferenceValue != null) {
				referenceValue = tempReferenceValue.trim() + referenceValue.trim();
			}
		}

		return referenceValue;
	}

	@Override
	public Attribute createMappedAttribute(Catalog catalog, OptionObject option,
			AttributeMap map) {

		return null;
	}

	/**
	 * Each "%" in the modifier is replaced by the value and every other character is copied. An
	 * empty modifier yields "".
	 */
	final protected String modifyString(String modifier, String value) {

		StringBuffer returnString = new StringBuffer();

		for (int i = 0; i < modifier.length(); i++) {
			char ch = modifier.charAt(i);

			if (ch == '%') {
				returnString.append(value);

				continue;
			}

			returnString.append(ch);
		}

		return returnString.toString();
	}

	/**
	 * Parentheses are stripped only when the map name contains "File", which is case-sensitive.
	 * %root%, %productcode% and %manufacturercode% are matched in any letter case. Their
	 * substituted values are quoted so that "$" and "\" stay literal. For example, with root
	 * "C:/cat" and product code "AB", "%Root%/%PRODUCTCODE%/t.jpg" becomes "C:/cat/AB/t.jpg".
	 */
	final protected String validateResource(Catalog catalog, String mapName,
			String resourceLocation) {
		if (mapName.contains("File")) {
			resourceLocation = resourceLocation.replace("(", "").replace(")",
					"");
		}

		resourceLocation = resourceLocation.replaceAll(
				"%[rR][oO]{2}[tT]%", Matcher.quoteReplacement(IceBoxApp.CATALOG_ROOT))
				.replaceAll("%[pP][rR][oO][dD][uU][cC][tT][cC][oO][dD][eE]%",
						Matcher.quoteReplacement(catalog.getProduceCode()))
				.replaceAll(
						"%[mM][aA][nN][uU][fF][aA][cC][tT][uU][rR][eE][rR][cC][Oo][dD][eE]%",
						Matcher.quoteReplacement(catalog.getManufacturerCode()));

		return resourceLocation;
	}

}
