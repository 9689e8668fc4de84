package net.lanmerex.icelib.main.attributes;

/**
 * Stores and clones as a float, exactly like FloatAttribute.
 */
public class CurrencyAttribute extends FloatAttribute {

	/**
	 * @param key -
	 *            key to the attribute
	 * @param value -
	 *            value as a <code>float</code>
	 */
	public CurrencyAttribute(String key, float value) {
		super(key,value);
		
	}

	/**
	 * @param key -
	 *            key to the attribute
	 * @param value -
	 *            value as a <code>String</code>
	 * @throws NumberFormatException
	 */
	public CurrencyAttribute(String key, String value) {
		// Invalid text throws NumberFormatException here, whereas setCurrentValueAsString logs it
		// and ignores it.
		this(key, Float.parseFloat(value));
	}
	
	public Object clone() {
	return new CurrencyAttribute(getKey(), getCurrentValue());
}

	public void setCurrentValueAsString(String currentValue)  {
		try {
			// Invalid text prints to stderr and leaves the value unchanged.
			setCurrentValue(Float.parseFloat(currentValue));
		} catch (NumberFormatException e) {
			System.err.println("ERROR! [CurrencyAttribute:setCurrentValueAsString] New value type is invalid");
		}
	}
}
