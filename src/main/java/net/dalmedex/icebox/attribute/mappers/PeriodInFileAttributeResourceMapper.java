package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.Catalog;
import net.dalmedex.icebox.utilities.Resource;

/**
 * ResourceMapper that strips '$', '(' and ')' from file attributes
 * before validating the resource.
 */
public class PeriodInFileAttributeResourceMapper extends DefaultResourceMapper {
		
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
		// Only mapped ids containing "File" are stripped, case-sensitive, so "oak(1)$.jpg" becomes
		// "oak1.jpg". The resource location argument is passed on unchanged.
		if (mappedAttribute.contains("File")) {
			resourceLocation2 = resourceLocation2.replace("$", "");
			resourceLocation2 = resourceLocation2.replace("(", "");
			resourceLocation2 = resourceLocation2.replace(")", "");
		}
		return Resource.validateResource(catalog, resourceLocation, resourceLocation2);
	}
}
