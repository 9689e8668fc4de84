/*
 * Holds a float shown as a percentage. Typed text has its percent signs stripped and is parsed as
 * a plain float, while display and editor text come from MeasurementUtility.parsePercentToString.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.utilities.MeasurementUtility;

public class PercentAttribute extends FloatAttribute {
	public PercentAttribute(String key, String value) {
		this(key, Float.parseFloat(value));
	}
	
	public PercentAttribute(String key, float value) {
		super(key, value);
	}
	
	@Override
	public String getUserValueAsString() {
		return MeasurementUtility.parsePercentToString(getCurrentValue());
	}
	
	protected float parseStringToFloat(String value) {
		return MeasurementUtility.parsePercentToFloat(value);
	}

	@Override
	public void setCurrentValueAsString(String newValue) {
		// Every '%' is removed, so "15%" becomes "15" and is stored as 15.0f; parsePercentToFloat
		// is not used on this path.
		if (newValue.indexOf("%") != -1) {
			newValue = newValue.replaceAll("%", "");
		}
		
		try {
			this.setCurrentValue(Float.parseFloat(newValue));
		} catch (NumberFormatException e) {
			// Unparseable text leaves the value unchanged and is reported on stderr.
			System.err.println("ERROR! [PercentFloatAttribute:setCurrentValueAsString] New value type is invalid");
		}
		
	}

	@Override
	public Object clone() {
		return new PercentAttribute(getKey(), getCurrentValue());
	}

	@Override
	public String getValueAsStringForEditor() {
		return MeasurementUtility.parsePercentToString(getCurrentValue());
	}
	
	@Override
	public String convertValueBasedOnMeasurementUnit(String oldMeasureUnit) {
		// Converts through parsePercentToFloat and returns the result as float text.
		float converted = MeasurementUtility.parsePercentToFloat(oldMeasureUnit);
		return converted + "";
	}	
}
