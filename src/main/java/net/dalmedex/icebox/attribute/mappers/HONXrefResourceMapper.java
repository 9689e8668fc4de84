/*
 * Lets a cross-reference lookup key be built from several part attributes. The comma-separated
 * reference id is split, and each attribute's value or the default is taken, with one leading '.'
 * removed. The pieces are joined back with commas. The TypeableEntity and OptionObject overloads
 * follow identical rules, and the inherited cross-reference mapping uses the joined string as its
 * lookup value.
 */
package net.dalmedex.icebox.attribute.mappers;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

import org.apache.log4j.Logger;

public class HONXrefResourceMapper extends XRefResourceMapper
{
	private static  Logger logger = Logger.getLogger(HONXrefResourceMapper.class);
	
	@Override
	protected final String getAttributeValue(TypeableEntity part, 
			String referenceId, String defaultValue)
	{
		String value = "";
		
		// Example: "COLOR,SIZE" with COLOR=".red" and SIZE="" and default "N" gives "red,N", since
		// an empty value is replaced by the default.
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
				
				if(temp.length() > 0 && temp.charAt(0) == '.')
					temp = temp.substring(1);
				
				value += temp;
				
				if(i+1 < refSet.length)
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
		
		// An empty join falls back to the default; for instance a reference id of just "," splits
		// into no pieces and leaves value empty.
		if(value.length()<= 0)
			value = defaultValue;
		
		return value; 
	}

	@Override
	protected String getAttributeValue(OptionObject part, 
			String referenceId, String defaultValue)
	{
		String value = "";
		
		// Same rules as the TypeableEntity overload, reading the option's attributes.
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
				
				// The length check guards charAt when the default itself is empty.
				if(temp.length() > 0 && temp.charAt(0) == '.')
					temp = temp.substring(1);
				
				value += temp;
				
				if(i+1 < refSet.length)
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
