/*
 * Reads reference values that may name several attributes. A comma-separated reference id is
 * split, and each attribute's value, or the default when missing or empty, loses one leading '.'.
 * The pieces are then rejoined with commas. Both overloads apply the same rule to TypeableEntity
 * and OptionObject parts, and an empty final result is replaced by the default.
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

public class HONTextureRefDBResourceMapper extends TextureRefDBResourceMapper
{
	@Override
	protected final String getAttributeValue(TypeableEntity part, 
			String referenceId, String defaultValue)
	{
		String value = "";
		
		// Example: "A,B" with A=".oak", B absent and default "X" gives "oak,X". A single id
		// without a comma is returned as read, keeping any leading '.'.
		if(referenceId.contains(","))
		{
			String [] refSet = referenceId.split(",");
			
			for(int i=0; i<refSet.length; i++)
			{
				String temp = null;
				String refId = refSet[i];
				
				Attribute att = part.getAttributeObject(refId);
				if (att != null){
					temp = att.getValueAsString();
				}else
					temp = defaultValue;
				
				if(temp == null || temp.length()<1)
					temp = defaultValue;
				
				if (temp.length() > 0 && temp.charAt(0) == '.')
				{
					temp = temp.substring(1);
				}
				value += temp;
				
				if(i+1 < refSet.length)
					value += ",";
			}
		}
		else{
			Attribute att = part.getAttributeObject(referenceId);
			if (att != null)
			{
				value = att.getValueAsString();
			} else
			{
				value = defaultValue;
			}
		}
		
		// Also covers a single attribute whose value is empty; the default then replaces it.
		if(value.length()<= 0)
			value = defaultValue;
		
		return value; 
	}

	@Override
	protected String getAttributeValue(OptionObject part, 
			String referenceId, String defaultValue)
	{
		// Same steps as the TypeableEntity overload, using the option's own attributes.
		String value = "";
		
		if(referenceId.contains(","))
		{
			String [] refArray = referenceId.split(",");
			
			for(int i=0; i<refArray.length; i++)
			{
				String temp = null;
				String refId = refArray[i];
				
				Attribute att = part.getAttributeObject(refId);
				if (att != null){
					temp = att.getValueAsString();
				}else
					temp = defaultValue;
				
				if(temp == null || temp.length()<1)
					temp = defaultValue;
					
				// Only one leading '.' is removed, so "..ash" becomes ".ash".
				if(temp.length() > 0 && temp.charAt(0) == '.')
					temp = temp.substring(1);
				
				value += temp;
				
				if(i+1 < refArray.length)
					value += ",";
			}
		}
		else{
			
			Attribute att = part.getAttributeObject(referenceId);
			if (att != null){
				value = att.getValueAsString();
			}else
				value = defaultValue;
		}
		
		if(value.length()<= 0)
			value = defaultValue;
		
		return value; 
	}
}
