/*
 * Float-valued attribute built from text with Float.parseFloat. Unparseable text throws from the
 * String constructor, but in setCurrentValueAsString it is reported on standard error and the
 * value stays unchanged.
 */
package net.lanmerex.icelib.main.attributes;

public class AreaUnitAttribute extends FloatAttribute
{
	public AreaUnitAttribute(String key, String currentSetting) {
		this(key, Float.parseFloat(currentSetting));
	}
	
	public AreaUnitAttribute(String key, float currentSetting) {
		super(key, currentSetting);
	}
	
	public Object clone() {
		return new AreaUnitAttribute(getKey(), getCurrentValue());
	}
	
    public void setCurrentValueAsString(String value) {
    	try {
			setCurrentValue(Float.parseFloat(value));
		}
		catch (NumberFormatException e) {
			System.err.println("ERROR! [AreaUnitAttribute:setCurrentValueAsString] New value type is invalid");
		}
    }
}
