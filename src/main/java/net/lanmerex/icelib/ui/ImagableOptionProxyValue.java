/*
 * Option value that also carries an image path, taken from the current option of the entity it
 * resolves against. Entities that are not a TypeableEntity leave the path null until setImagePath
 * is called.
 */
package net.lanmerex.icelib.ui;

import java.io.File;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class ImagableOptionProxyValue extends OptionProxyValue
{
	public String imagePath;
	public ImagableOptionProxyValue(String stringValue, AttributeProxy resolveProxy, EntityObject resolveEntityObject)
	{
		super(stringValue, resolveProxy);
		initializeImagePath(resolveEntityObject);
	}
	private void initializeImagePath(EntityObject resolveEntityObject)
	{
		if(resolveEntityObject instanceof TypeableEntity)
		{
			OptionObject currentOption = ((TypeableEntity)resolveEntityObject).getCurrentOption();
			String optionIconPath = currentOption.getAttributeValueAsString("Option_Icon_Path");
			String smallIconFile = currentOption.getAttributeValueAsString("Option_Small_Icon_File");
			// Directory and file name are joined with no separator added. The small icon is
			// preferred, then the large one if that file exists; when neither exists, the small
			// icon path is still kept.
			File f = new File(optionIconPath+smallIconFile);
			if(f != null && f.exists())
			{
				imagePath = optionIconPath+smallIconFile;
			}
			else
			{
				String largeIconFile = currentOption.getAttributeValueAsString("Option_Large_Icon_File");
				f = new File(optionIconPath+largeIconFile);
				if(f != null && f.exists())
				{
					imagePath = optionIconPath+largeIconFile;															
				}
				else
				{
					imagePath = imagePath = optionIconPath+smallIconFile;								
				}
			}
		}
	}
	public String getImagePath()
	{
		return imagePath;
	}

	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}
}
