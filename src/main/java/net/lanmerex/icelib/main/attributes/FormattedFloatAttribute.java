/*
 * Keeps a float like its parent but formats its display string with a decimal_format flag read
 * from the attribute proxy. The stored value and the user editing string stay unformatted.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.utilities.StringUtilities;

import org.apache.log4j.Logger;

public class FormattedFloatAttribute extends FloatAttribute {
	private static Logger logger = Logger.getLogger(FormattedFloatAttribute.class);

	/**
	 * method FormattedFloatAttribute
	 * 
	 * @param key
	 * @param value
	 */
	public FormattedFloatAttribute(String key, String value) {
		super(key, value);

	}

	/**
	 * method FormattedFloatAttribute
	 * 
	 * @param key
	 * @param value
	 */
	public FormattedFloatAttribute(String key, float value) {
		super(key, value);

	}

	/**
	 * method getValueAsString
	 * 
	 * @return String
	 */
	public String getValueAsString() {
		// The flag is read on every call, so a change to the proxy flag shows on the next display
		// without touching the stored float.
		int decimalFormat = getAttributeProxy().getRawProxyFlag("decimal_format");
		
		return StringUtilities.buildDecimalFormat(getCurrentValue(), decimalFormat);
	}
	
	public Object clone() {
	// Cloning keeps this subclass, so the copy still formats its display.
	return new FormattedFloatAttribute(getKey(), getCurrentValue());
}
}
