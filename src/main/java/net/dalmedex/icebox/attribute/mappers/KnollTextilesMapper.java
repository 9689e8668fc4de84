package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import java.util.regex.Matcher;

/**
 * Reads a reference attribute and expands catalog placeholders. Only entities are mapped; option
 * objects always yield null.
 */
public class KnollTextilesMapper extends DefaultResourceMapper {
	@Override
	public Attribute createMappedAttribute(Catalog catalog, TypeableEntity e, AttributeMap attributeMap) {
		AttributeMap.Type type = attributeMap.getType();
		String mappedAttribute = attributeMap.getMappedId();
		if (type == AttributeMap.Type.inject) {
			String modifiedValue;
			modifiedValue = attributeMap.getDefaultValue();
			// Inject values get placeholder expansion but no modifier.
			modifiedValue = validateResource(catalog, mappedAttribute, modifiedValue);
			return createInjectedAttribute(mappedAttribute, modifiedValue);
		} else if (type == AttributeMap.Type.reference) {
			String referenceValue;
			referenceValue = getAttributeValue(e, attributeMap.getReferenceId(), attributeMap.getDefaultValue());
			// Only this mapped id gets the part number prefix. It runs before validateResource, so
			// parentheses in the part number are stripped too.
			if (mappedAttribute.equals("Finish_Texture_File")) {
				referenceValue = generateResource(e, attributeMap.getReferenceId(), 
					referenceValue, catalog.getProduceCode());
			}
			referenceValue = validateResource(catalog, mappedAttribute, referenceValue);
			// The modifier is applied last, so placeholders written in the modifier itself are
			// never expanded.
			referenceValue = modifyString(attributeMap.getModifier(), referenceValue);
			AttributeProxy attributeProxy = Solution.getWorldAttributeProxy().get(mappedAttribute);
			Attribute attr = Attribute.createAttributeObject(attributeProxy.getAttributeClass(), mappedAttribute, referenceValue);
			return attr;
		}
		// Types other than inject and reference produce no attribute.
		return null;
	}

	@Override
	public Attribute createMappedAttribute(Catalog catalog, OptionObject oo, AttributeMap attributeMap) {
		return null;
	}

	/**
	 * Prepends the part number of the parent catalog part (its PN attribute)
	 * to the reference value.
	 *  
	 * @param e - Catalog entity in IceBox.
	 * 
	 * @param referenceValue - The value that is currently found in the reference attribute.<br>
	 * This is not the 'reference_id' of the attribute mapping, it is the current value of 
	 * the entities reference attribute value.
	 * 
	 * @param catalogCode - The Produce Code of the catalog.
	 * 
	 * @return String value with the part number from the PN attribute (if it exists) prepended 
	 * to the reference value on the attribute map.
	 */
	protected String generateResource(TypeableEntity e, String attributeMapReferenceId, 
			String referenceValue, String catalogCode) {
		if (e == null) {
			return referenceValue;
		}
		BasicCatalogPart cp = e.getParent(BasicCatalogPart.class);
		if (cp != null) {
			String partNumber = cp.getAttributeValueAsString("PN");
			if (partNumber != null) {
				StringBuffer buff = new StringBuffer();
				buff.append(partNumber.trim());
				// Both parts are trimmed only when a PN exists, e.g. " K100 " and "RED " give
				// "K100RED".
				buff.append(referenceValue.trim());
				referenceValue = buff.toString();
			}
		}
		return referenceValue;
	}

	/**
	 * String modifications in this mapper are based on the symbol: %.
	 * Every % in the modifier is replaced by the reference value; all other
	 * characters of the modifier are kept as they are.
	 * 
	 * The basic capabilities of this method include:<br>
	 * - appending path values <br>
	 * - appending file names. <br>
	 * - overriding database/plm values with static values. <br>
	 * 
	 * @param modifier
	 * @param referenceValue
	 * @return String.  The value of the modified string
	 */
	@Override
	protected final String modifyString(String modifier, String referenceValue) {
		StringBuffer buff = new StringBuffer();
		// Example: modifier "tex/%.jpg" with "RED" gives "tex/RED.jpg". A modifier without %
		// discards the value, and an empty modifier yields "".
		for (int i=0; i<modifier.length(); i++) {
			char c = modifier.charAt(i);
			if (c == '%') {
				buff.append(referenceValue);
			} else {
				buff.append(c);
			}
		}
		return buff.toString();
	}
	
	protected final String validateResource(Catalog catalog, String mappedAttribute, String resourceLocation) {
		// The match is case-sensitive: only mapped ids containing "File" lose their parentheses.
		if (mappedAttribute.contains("File")) {
			resourceLocation = resourceLocation.replace("(", "");
			resourceLocation = resourceLocation.replace(")", "");
		}
		// Placeholder names match in any letter case, e.g. %Root% or %productcode%.
		resourceLocation = resourceLocation.replaceAll("%[rR][oO]{2}[tT]%", Matcher.quoteReplacement(IceBoxApp.CATALOG_ROOT));
		resourceLocation = resourceLocation.replaceAll("%[pP][rR][oO][dD][uU][cC][tT][cC][oO][dD][eE]%", Matcher.quoteReplacement(catalog.getProduceCode()));
		resourceLocation = resourceLocation.replaceAll("%[mM][aA][nN][uU][fF][aA][cC][tT][uU][rR][eE][rR][cC][Oo][dD][eE]%", Matcher.quoteReplacement(catalog.getManufacturerCode()));
		return resourceLocation;
	}
}
