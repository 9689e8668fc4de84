package net.lanmerex.icelib.main.custom.material;

import java.util.Map;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.custom.CustomControlEntity;

import org.apache.log4j.Logger;

public class CustomLibraryUtilities {
	private static final Logger logger = Logger.getLogger(CustomLibraryUtilities.class);

	/**
	 * Returns the parent itself when the key is not in the control map. Otherwise it returns a
	 * clone, or a new attribute set to "0" if the parent is null, filled from the custom entity.
	 * If that lookup fails, the clone keeps its value.
	 */
	public static Attribute getAttributeObject(String key, Attribute parent, CustomControlEntity controlEntity) {
		Attribute attributeObject = parent;
		// Get control map and see if the key is in the map.
		Map controlMap = controlEntity.getAttributeControlMap();
		if (controlMap.containsKey(key)) {
			// Modify result based on the map.
			// Clone the parent object or build default.
			if (attributeObject == null) {
				attributeObject = Attribute.createAttributeObject(key, "0");
			} else {
				attributeObject = (Attribute)attributeObject.clone();
			}
			
			// Set the values.
			controlEntity.getCustomLibraryLink().setValueFromCustomEntity(attributeObject);
		}
		
		return attributeObject;
	}
}
