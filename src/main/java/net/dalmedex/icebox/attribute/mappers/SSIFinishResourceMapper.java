package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.Catalog;
import net.dalmedex.icebox.utilities.Resource;

/**
 * ResourceMapper for SSI Finish attributes.
 */
public class SSIFinishResourceMapper extends DefaultResourceMapper {
	
	/**
	 * Removes all periods and '$' from file attributes before validating the resource.
	 * @param catalog
	 * @param resourceLocation
	 * @param mappedAttribute
	 * @param resourceLocation2
	 * @return the validated resource
	 */
	@Override
	protected String validateResource(Catalog catalog, String resourceLocation, String mappedAttribute, String resourceLocation2) {
		// Every period is removed, the extension dot included: "oak.v2$.jpg" becomes "oakv2jpg".
		// Parentheses are kept.
		if (mappedAttribute.contains("File")) {
			resourceLocation2 = resourceLocation2.replace(".", "");
			resourceLocation2 = resourceLocation2.replace("$", "");
		}
		return Resource.validateResource(catalog, resourceLocation, resourceLocation2);
	}
}
