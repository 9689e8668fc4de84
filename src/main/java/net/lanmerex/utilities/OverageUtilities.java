/*
 * Reads overage settings from an entity's string attributes and falls back to defaults when an
 * attribute is absent. getOverageValue reads its settings through the entity's own getters. It
 * scales the base, rounds up to a multiple of the modulator and clamps the result to the min/max
 * range.
 */
package net.lanmerex.utilities;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class OverageUtilities {
	public static int getOverageModulator(EntityObject currentObject)
	{
		int result = 1;
		
		Attribute modulation = currentObject.getAttributeObject("DWL_Overage_Modulator");
		
		if(modulation != null)
		{
			result = Integer.parseInt(modulation.getValueAsString());
		}
		
		return result;
	}
	public static float getOverageFactor(EntityObject currentObject)
	{
		float result = 0;
		
		Attribute factor = currentObject.getAttributeObject("DWL_Overage_Factor");
		
		if(factor != null)
		{
			result = Float.parseFloat(factor.getValueAsString());
		}
		
		return result;
	}
	public static float getOverageValue(EntityObject currentObject,float base) {

		float factor = currentObject.getOverageFactor();
		float value = base;
		
		int modulator = currentObject.getOverageModulator();
		
		float min = currentObject.getOverageMin();

		float max = currentObject.getOverageMax();
		
		// Example: base 10, factor 0.25 and modulator 5 give ceil(2.5) = 3. The next line raises
		// this by (5 - 3 % 5) % 5 = 2 to 5; the outer % adds 0 when the value is already a
		// multiple.
		float overage = (float) Math.ceil(value * factor);
		
		value = overage + ((modulator - (overage%modulator))%modulator);
		
		// Max is applied before min, so when min exceeds max the result is min.
		value = Math.min(value,max);
		value = Math.max(value,min);
		
		return value;
	}
	
	public static  int getOverageMax(EntityObject currentObject)
	{
		int max = Integer.MAX_VALUE;
		
		Attribute maxAttribute = currentObject.getAttributeObject("DWL_MaxOverage");
		
		if(maxAttribute != null)
		{
			// The value is parsed as a float and truncated toward zero, so "12.9" gives 12.
			max = (int)Float.parseFloat(maxAttribute.getValueAsString());
		}
		
		return max;
	}
	public static int getOverageMin(EntityObject currentObject)
	{
		float min = 0;
		
		Attribute minAttribute = currentObject.getAttributeObject("DWL_MinOverage");
		
		if(minAttribute != null )
		{
			min = Float.parseFloat(minAttribute.getValueAsString());
		}
		
		return (int)min;
	}

}
