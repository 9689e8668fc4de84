/*
 * Identifies an attribute by its id plus an optional reference-option string, for use as a hash
 * key whose equals and hashCode both rest on those two fields. The reference-option text is a
 * comma-separated list: getRefOptionIdVector splits it, and getRefAttributeVector turns each
 * "key=value" or "key=value{count}" entry into a StringAttribute mapped to its count.
 */
package net.lanmerex.icelib.main.attributes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

public class AttributeKey 
{
    protected String attributeId;
    protected String refOptionId;
    protected String refAttributeId;
    protected String refAttributeValue;
    private static Logger logger = Logger.getLogger(AttributeKey.class);
    
    /*****************************************************
     * Constructor.
     * @param attributeID
     *****************************************************/
    public AttributeKey(String attributeID, String refOptionId) 
    {
        this.attributeId = attributeID;
        this.refOptionId = refOptionId;
    }
    
    /*****************************************************
     * If the key has a refOption, calculate the hash of
     * the combined key and return the value. Otherwise
     * return the hash of the attribute ID
     * @return
     *****************************************************/
    public int hashCode() 
    {
        // A null refOptionId hashes as the id alone; otherwise the concatenated string is hashed.
        // This agrees with equals, because equal keys build equal strings.
        if (refOptionId == null) {
            return attributeId.hashCode();
        }
        else {
            return new String(attributeId + refOptionId).hashCode();
        }
    }
    
    /*****************************************************
     * Return the attribute identifier
     * @return
     *****************************************************/
    public String getAttributeId() 
    {
        return attributeId;
    }
    
    /*****************************************************
     * Return the reference option id
     * @return
     *****************************************************/
    public String getRefOptionId() 
    {
        return refOptionId;
    }
    
    /*****************************************************
     * Return the comma separated parts of the reference
     * option id
     * @return
     *****************************************************/
    public Vector<String> getRefOptionIdVector() 
    {
        Vector <String> v = new Vector<String>();
        // refOptionId must be non-null here. StringTokenizer drops empty tokens, so "a=1,,b=2"
        // yields two entries.
        StringTokenizer st = new StringTokenizer(refOptionId, ",");
        while(st.hasMoreElements())
        {
        	v.add((String)st.nextElement());
        }    	
        return v;
    }
    
    /*****************************************************
     * Return the attributes and their values
     * @return
     *****************************************************/
    public HashMap <Attribute, Integer> getRefAttributeVector() 
    {
        HashMap <Attribute, Integer> v = new HashMap <Attribute, Integer>();
        String s = "";
        int index;
        int index2 = 0;
        
        // By default, attribute counts should be 1.
        int count = 1;
        try {   	
	        for(Iterator it = getRefOptionIdVector().iterator(); it.hasNext(); )
	        {
	        	s = (String)it.next();
	        	// Reset for each entry so that one entry's count does not carry over to the next.
	        	count = 1;
	        	
	        	index = s.indexOf("=");
	        	// Entries without "=", or that start with it, are skipped.
	        	if (index > 0)
	        	{
	        		// Example: "color=red{2}" gives key "color", value "red" and count 2, while
	        		// "size=L" gives value "L" with count 1.
	        		index2 = s.indexOf("{");
	                if (index2 == -1) {
	                    index2 = s.length();
	                }
	                else {
	                    
	                    count = Integer.parseInt(s.substring(index2 + 1, s.indexOf("}")));
	                }
	                v.put(new StringAttribute(s.substring(0, index), s.substring(index + 1, index2)), new Integer(count));
	        	}
	        }
        }
        catch (NumberFormatException nfe) {
        	logger.info("NumberFormatException for getRefAttributeVector(). The count may be stored in the wrong format.");
        	
        }
        return v;
    }
  
    /*****************************************************
     * Override the equals method.
     *****************************************************/
    public boolean equals(Object object) 
    {
        boolean isEqual = false;
        if(object instanceof AttributeKey && object != null) {
            AttributeKey comparison = (AttributeKey)object;
            // The ids must match, and the refOptionIds must either both be null or be equal.
            isEqual = attributeId.equals(comparison.getAttributeId())
                    && (refOptionId == null ? comparison.getRefOptionId() == null : refOptionId.equals(comparison.getRefOptionId()));
        }

        return isEqual;
    }
    
    public String toString()
    {
    	String value = "AttributeID: " + attributeId + " Ref.Option: " + refOptionId + "\n";
    	
    	return value;
    }
}
