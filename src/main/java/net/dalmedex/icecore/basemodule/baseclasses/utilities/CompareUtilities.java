/*
 * Holds small implementations of the compare and fix callbacks. StringCompare and
 * LessThanOrEqualUpdatingValueFloatCompare test a current string against a stored value. The two
 * fix classes react to a failed compare, either by adding a warning to the entity or by forcing a
 * catalog option onto it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.warnings.WarningReason;

public class CompareUtilities {
	
	/**
	 * Subclasses supply only the warning; the entity is then marked dirty so the added warning is
	 * picked up.
	 */
	public static abstract class AddWarningCompareFix implements CompareWrapperFix{
		public abstract WarningReason getWarning(String valueThatFailed, String originalValue);
		
		public void fixInvalidCompare(TypeableEntity entity, String valueThatFailed, String originalValue){
			entity.addWarning(getWarning(valueThatFailed, originalValue));
			entity.setDirty();
		}
	}
	public static class StringCompare implements NodeCompareWrapper{
		String compareValue = null;
		
		/**
		 * Returns false whenever no value has been set, even if currentValue is also null.
		 */
		public boolean equals(String currentValue) {
			if(compareValue != null){
				return compareValue.equals(currentValue);
			}
			return false;
		}

		public void setValueToCompare(String value) {
			this.compareValue = value;
		}

		public String getCompareValue() {
			return compareValue;
		}
		
	}
	public static class ForceCatalogAttributeChangeCompareFix implements CompareWrapperFix{
		public void fixInvalidCompare(TypeableEntity entity,String indicator, String valueToUseWhenChangingIndicator) {
			// When no option is found for the indicator, the entity is left unchanged.
			OptionObject indicatorRestriction = IndicatorUtilities.getOptionForCatalogIndicator(entity, indicator);
			if(indicatorRestriction != null){
				entity.setCurrentOptionOnly(indicatorRestriction);
			}
		}
	}
	
	public static class LessThanOrEqualUpdatingValueFloatCompare implements NodeCompareWrapper{
		Float compareValue = null;
		String stringCompareValue = null;
		/**
		 * A match ratchets the stored bound down to the current value; with "5" set, equals("3")
		 * is true, but then equals("4") is false because the bound is now 3. A non-numeric
		 * currentValue makes Float.parseFloat throw NumberFormatException.
		 */
		public boolean equals(String currentValue) {
			if(currentValue != null && compareValue != null){
				float currentValueAsFloat = Float.parseFloat(currentValue);
				if(currentValueAsFloat <= compareValue){
					compareValue = currentValueAsFloat;
					stringCompareValue = currentValue;
					return true;
				}
			}
			return false;
		}

		/**
		 * An unparsable value leaves compareValue null, so equals always returns false while
		 * getCompareValue still returns the raw string.
		 */
		public void setValueToCompare(String value) {
			stringCompareValue = value;
			
			try {
				compareValue = Float.parseFloat(value);
			} catch (Exception e) {
				compareValue = null;
			}
		}

		public String getCompareValue() {
			return stringCompareValue;
		}
		
	}
}
