/*
 * Stores a measurement in a plain float field, with no undo tracking. User-facing text goes
 * through MeasurementUtility.parseUnitToString, while getValueAsString and setCurrentValueAsString
 * use raw float text.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.utilities.MeasurementUtility;

public class MeasurementAttribute extends Attribute {
    protected float currentValue;

    public MeasurementAttribute(String key, String value) {
        // Accepts only bare float text; anything else throws NumberFormatException from the
        // constructor.
        this(key, Float.parseFloat(value));
    }

    public MeasurementAttribute(String key, float value) {
       super(key);
        currentValue = value;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(float v) {
        currentValue = v;
    }

    @Override
    public Object clone() {
        return new MeasurementAttribute(getKey(), currentValue);
    }

    @Override
    public String getValueAsString() {
        // For example, 2.5f becomes "2.5", with no unit formatting.
        return currentValue + "";
    }

    @Override
    public void setCurrentValueAsString(String newValue) {
        try {
            // Unparseable text leaves the value unchanged and prints an error to stderr.
            currentValue = Float.parseFloat(newValue);
        } catch (NumberFormatException e) {
            System.err.println("ERROR! [FloatAttribute:setCurrentValueAsString] New value type is invalid");
        }
    }

    protected double parseStringToFloat(String value) {
    	// Uses the unit-aware parser, unlike setCurrentValueAsString, which expects plain float
    	// text.
    	return MeasurementUtility.parseUnitToDouble(value);
    }

	@Override
	public String getUserValueAsString() {
		return MeasurementUtility.parseUnitToString(getCurrentValue());
	}

	@Override
	public String getAttributeType() {
		return "measurement";
	}


}
