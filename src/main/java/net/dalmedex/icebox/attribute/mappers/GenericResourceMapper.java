/*
 * Keeps the parent's resource validation but leaves '.' in values for ids containing "File", so
 * "Oak.Grain(2)" becomes "Oak.Grain2" rather than "OakGrain2".
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.Catalog;
import net.dalmedex.icebox.utilities.Resource;

public class GenericResourceMapper extends DefaultResourceMapper{

	@Override
	protected String validateResource(Catalog catalog, String folder, String id, String value)
	{
		if (id.contains("File"))
		{
			value = value.replace("$", "");
			value = value.replace("(", "");
			value = value.replace(")", "");
		}
		
		return Resource.validateResource(catalog, folder, value);
	}
}
