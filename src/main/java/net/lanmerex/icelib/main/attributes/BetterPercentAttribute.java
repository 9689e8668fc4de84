/*
 * Float attribute holding percentages, where MeasurementUtility converts between the stored float
 * and percent text for display, editing and unit conversion.
 */
package net.lanmerex.icelib.main.attributes;

import net.lanmerex.utilities.MeasurementUtility;

import org.apache.log4j.Logger;

public class BetterPercentAttribute extends FloatAttribute
{
	private static Logger logger = Logger.getLogger(BetterPercentAttribute.class);

	public BetterPercentAttribute(String key, String currentSetting) {
		this(key, Float.parseFloat(currentSetting));
	}
	
	public BetterPercentAttribute(String key, float currentSetting) {
		super(key, currentSetting);
	}
	
	
	@Override
    public String getUserValueAsString() 
    {
    	return MeasurementUtility.parsePercentToString( getCurrentValue() );
    }
	
	protected float parseStringToFloat(String value) 
	{
		// Uses the percent-aware helper; setCurrentValueAsString below does not call this and
		// parses plain numbers instead.
		float floatValue = MeasurementUtility.parseBetterPercentToFloat(value);
		
		return floatValue;
	}
	
    public void setCurrentValueAsString(String value) 
    {
    	// Every "%" is removed before the plain parse, so "15%" stores 15.0; text that still fails
    	// to parse is logged and the value is left unchanged.
    	if (value.indexOf("%") != -1) {
    		value = value.replaceAll("%","");
    	}
    	try {
			setCurrentValue(Float.parseFloat(value));
		}
		catch (NumberFormatException e) {
			logger.error("ERROR! [BetterPercentFloatAttribute:setCurrentValueAsString] New value type is invalid");
		}
    }
    
    public Object clone() {
    	return new BetterPercentAttribute(getKey(), getCurrentValue());
    }

	@Override
	public String getValueAsStringForEditor()
	{
		return MeasurementUtility.parsePercentToString(getCurrentValue());
	}

	@Override
	public String convertValueBasedOnMeasurementUnit(String currentTextValue)
	{
		// Converts typed percent text with the same helper as parseStringToFloat and returns the
		// resulting float as text.
		return MeasurementUtility.parseBetterPercentToFloat(currentTextValue) + "";
	}
}
