/*
 * Holds a linear measurement as a float. The editor shows it formatted by
 * MeasurementUtility.parseUnitToString, but text input must be a plain float.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.utilities.MeasurementUtility;

public class LinearUnitAttribute extends FloatAttribute {
	public LinearUnitAttribute(String key, String value) {
		this(key, Float.parseFloat(value));
	}
	
	public LinearUnitAttribute(String key, float value) {
		super(key, value);
	}
	
	@Override
	public Object clone() {
		return new LinearUnitAttribute(getKey(), getCurrentValue());
	}
	
	@Override
	public void setCurrentValueAsString(String newValue) {
		try {
			// No unit parsing is done here: text such as a number with a unit suffix fails, is
			// reported on stderr, and the old value stays.
			this.setCurrentValue(Float.parseFloat(newValue));
		} catch (NumberFormatException e) {
			System.err.println("ERROR! [LinearUnitAttribute:setCurrentValueAsString] New value type is invalid");
		}
	}
	
	@Override
	public String getUserValueAsString() {
		return super.getUserValueAsString();
	}

	@Override
	public String getValueAsStringForEditor() {
		return MeasurementUtility.parseUnitToString(getCurrentValue());
	}

	@Override
	public String convertValueBasedOnMeasurementUnit(String oldMeasureUnit) {
		// Parses the given unit text to a double and inverts it; the result does not depend on
		// this attribute's value.
		return MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(oldMeasureUnit)) + "";
	}	
}
