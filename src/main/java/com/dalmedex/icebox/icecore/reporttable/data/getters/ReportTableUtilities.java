/*
 * Helpers handed to JEXL expressions as the variable Util, offering decimal rounding in six modes,
 * a choice between two strings and number formatting.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class ReportTableUtilities {
    /**
     * Rounds through BigDecimal to the given number of decimal places, so roundHalfUp(2.345, 2)
     * gives 2.35; a negative places value rounds left of the point, so roundHalfUp(1234, -2) gives
     * 1200.
     */
    private double round(double value, int places, RoundingMode roundingMode) {
        // valueOf uses the shortest decimal form, so 0.1 is not treated as 0.1000000000000000055...
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, roundingMode);
        return bd.doubleValue();
    }
	
    public double roundUp(double value, int places) {
        return round(value, places, RoundingMode.UP);
    }
    public double roundDown(double value, int places) {
        return round(value, places, RoundingMode.DOWN);
    }
    public double roundHalfUp(double value, int places) {
        return round(value, places, RoundingMode.HALF_UP);
    }
    public double roundHalfDown(double value, int places) {
        return round(value, places, RoundingMode.HALF_DOWN);
    }
    public double roundFloor(double value, int places) {
        return round(value, places, RoundingMode.FLOOR);
    }
    public double roundCeiling(double value, int places) {
        return round(value, places, RoundingMode.CEILING);
    }
	
	public String choose(boolean condition, String choiceTrue, String choiceFalse) {
		return condition ? choiceTrue : choiceFalse;
	}
	
	/**
	 * A null value formats as zero, so format(null, "0.00") gives "0.00"; an invalid pattern makes
	 * DecimalFormat throw IllegalArgumentException.
	 */
	public String format(Double value, String format) {
		if(value == null) {
			value = 0.0;
		}
		return new DecimalFormat(format).format(value);
	}
}
