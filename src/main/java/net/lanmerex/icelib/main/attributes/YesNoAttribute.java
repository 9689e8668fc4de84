package net.lanmerex.icelib.main.attributes;

import net.lanmerex.icelib.main.attributes.proxy.YesNoAttributeProxy;

public class YesNoAttribute extends BooleanAttribute{

	public YesNoAttribute(String attributeName, boolean value) {
		super(attributeName, value);
	}
	public YesNoAttribute(String attributeName, String value) {
		super(attributeName, parseBoolean(value));
	}
	
	public void setCurrentValueAsString(String currentValue){
		// The change is made without an undo entry.
		this.currentValue.setValueWithoutUndoEntry(parseBoolean(currentValue));
	}
	
	/**
	 * The editor shows the proxy's yes/no equivalents, and getValueAsString gives "true" or
	 * "false". parseBoolean accepts both forms.
	 */
	public String getValueAsStringForEditor(){
		return parseString(currentValue.getValue(), false);
	}
	
	public String getValueAsString(){
		return parseString(this.currentValue.getValue(), true);
	}
	
	/**
	 * Parse a string representation to a boolean value.<br>
	 * <p>
	 * Accepts both the proxy's true equivalent and "true".
	 * @param value The string to be analyzed.
	 * @return <i>true</i> if the value matches either, otherwise <i>false</i>.
	 */
	public static boolean parseBoolean(String value){
		boolean returnValue = false;
		
		// The input is trimmed. It is true if it matches TRUE_EQUIVELANT ignoring case, or if
		// Boolean.valueOf accepts it as "true" ignoring case. Null and any other text give false.
		if (value != null && (value.trim().equalsIgnoreCase(YesNoAttributeProxy.TRUE_EQUIVELANT) || Boolean.valueOf(value.trim()))){
			returnValue = true;
		}
		
		return returnValue;
	}

	/**
	 * Parse a boolean value into a String representation.  If useBooleanText is true,<br>
	 * returns the boolean's text, otherwise returns the proxy's true or false equivalent.<br>
	 * @param value The value of the boolean.
	 * @param useBooleanText The flag for using boolean representation or the equivalent strings.
	 * @return A String representation of the boolean.
	 */
	public static String parseString(boolean value, boolean useBooleanText){
		String returnValue = null;
		if (useBooleanText){
		    returnValue = String.valueOf(value);
		}else {
			if (value){
				returnValue = YesNoAttributeProxy.TRUE_EQUIVELANT;
			}else {
				returnValue = YesNoAttributeProxy.FALSE_EQUIVELANT;
			}
		}
		
		return returnValue;
	}
	
	public Object clone(){
		return new YesNoAttribute(getKey(), this.getCurrentValue());
	}
}
