/*
 * Attaches expired-option warnings, numbered 155 at the CANT_EXIST level, to an entity that
 * carries the GenericWarning155Key attribute. That key's value names an attribute, which is looked
 * up on the nearest ancestor that holds it. The value found there is a comma-separated list of
 * attribute names on the entity itself, and each one with a value becomes a separate warning. When
 * the key yields no string, a GenericWarning155Bool value of "true" adds one warning with the
 * fixed descriptions instead.
 */
package net.lanmerex.icelib.warnings;

import net.lanmerex.icelib.main.EntityObject;

public class WarningReason0155 extends WarningReason
{
    private static final int WARNING_ID = 155;
    private static String shortDesc = "Option has expired, invalid Option";
    private static String longDesc = "Option has expired, invalid Option. \n Please update whith a current Valid option.";

    private WarningReason0155(String warningShortDescription,String warningLongDescription)
    {
        super(warningLongDescription, warningShortDescription);
    }

	public WarningLevel getWarningLevel()
    {
        return WarningReason.CANT_EXIST;
    }

    public int getWarningNumber()
    {
        return WARNING_ID;
    }
    
    protected String getWarningName()
    {
        return "Option has expired, invalid Option";
    }

    public static void addRequiredWarning(EntityObject overhead)
    {
        startTimer(WARNING_ID);

        // Only the presence of the key is tested here; its value may still be null, which leads to
        // the boolean fallback.
        if (shouldAdd(overhead))
        {
        	String genericWarning = overhead.getAttributeValueAsString("GenericWarning155Key");
        	if (genericWarning != null)
        	{
        		String errMsgParts = getWarningsFromParent(overhead,genericWarning);
        		if (errMsgParts != null)
        		{
        			// For example, a value of "A,B" found on an ancestor adds up to two warnings,
        			// one from the entity's attribute A and one from B. Names whose attribute is
        			// null are skipped, and spaces after the commas stay part of the names.
        			String[] msgParts = errMsgParts.split(",");
        			for (int i = 0; i< msgParts.length; i++)
        			{
        				String msgPart = overhead.getAttributeValueAsString(msgParts[i]);
        				if (msgPart != null)
        					overhead.addWarning(new WarningReason0155(msgPart, msgPart));
        			}
        		}
        	} else if ("true".equals(overhead.getAttributeValueAsString("GenericWarning155Bool")))
        	{
        		overhead.addWarning(new WarningReason0155(shortDesc, longDesc));
        		
        	}
            
        }
        stopTimer(WARNING_ID);
    }
    
    private static boolean shouldAdd(EntityObject overhead) 
    {
    	boolean expired = false;
    	expired = overhead.containsAttributeKey("GenericWarning155Key");
		
		return expired;
	}

	/**
	 * Checks the direct parent first and recurses upward until an ancestor has a non-null value.
	 * It returns null once an entity has no parent.
	 */
	private static String getWarningsFromParent(EntityObject overhead,String genericWarning) 
	{
		EntityObject parent = overhead.getParentEntity();
		if (parent == null)
		{
			return null;
		}
		
		String foundAttribute = parent.getAttributeValueAsString(genericWarning);
		if (foundAttribute == null)
		{
			foundAttribute = getWarningsFromParent(parent,genericWarning);
		}
		
		return foundAttribute;
	}

	
    
}
