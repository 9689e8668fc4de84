/*
 * Passes only finish codes that Integer.parseInt accepts to the parent's resource generation; any
 * other code, e.g. "A3" or "2147483648", is returned unchanged as the resource.
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.TypeableEntity;

public class HMIFinishResourceMapper extends CustomResourceMapper 
{
	@Override
	protected String generateResource(TypeableEntity part, String resource, String finishCode, String fileLocation)
	{
		try
		{
			Integer.parseInt(finishCode); //Only numeric finish codes are mapped to a resource.
		} catch (NumberFormatException e)
		{
			return finishCode;
		}
		
		return super.generateResource(part, resource, finishCode, fileLocation);
	}
}
