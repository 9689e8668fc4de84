/*
 * Stores a cost per square inch while the user sees dollars per square foot. Typed text goes
 * through parseSQFTDollarsToPerInchFloat, which strips '$' and divides by 144. Display goes
 * through parsePerInchFloatToSQFTDollars, which multiplies by 144 and adds a "$" prefix.
 */
package net.lanmerex.icelib.main.attributes;

import java.util.Vector;

import net.lanmerex.utilities.MathUtilities;

public class SQFTCostAttribute extends FloatAttribute {
	
	/**
	 * Square inches in one square foot.
	 */
	public static final float SQFT2INCH_FACTOR = 144;
	
	public SQFTCostAttribute(String key, String value) {
		this(key, Float.parseFloat(value));
	}
	
	public SQFTCostAttribute(String key, float value) {
		super(key, value);
	}

	@Override
	public String getUserValueAsString() {
		return parsePerInchFloatToSQFTDollars(getCurrentValue());
	}

	protected float parseStringToFloat( String value ) {
		return SQFTCostAttribute.parseSQFTDollarsToPerInchFloat( value );
	}
	
	@Override
	public Object clone() {
		return new SQFTCostAttribute( getKey(), getCurrentValue() );
	}

	@Override
	public String getValueAsStringForEditor() {
		return parsePerInchFloatToSQFTDollars( getCurrentValue() );
	}
	
	@Override
	public String convertValueBasedOnMeasurementUnit(String oldMeasureUnit) {
		return parseSQFTDollarsToPerInchFloat(oldMeasureUnit) + "";
	}		
	
	/**
	 * Parses the user-value into the internal (per-in) value
	 * @param value The value in user form
	 * @return The value in internal form
	 */
	public static float parseSQFTDollarsToPerInchFloat( String value ) {
		// replace removes every '$' in one pass, so the loop body runs at most once.
		while ( value.indexOf( '$' ) != -1 ) {
			value = value.replace("$","");
		}
		
		Vector<String> errorMessages = new Vector<String>();

		// Float.MAX_VALUE is returned when the text left after stripping '$' is not a float, as
		// with "$abc".
		float fValue = Float.MAX_VALUE;
		
		if ( validateSQFTDollars( value, errorMessages) ) {
			final float sqin = Float.parseFloat(value);
			// For example, "$14.40" becomes 14.4, and 14.4 / 144 gives 0.1 per square inch.
			fValue = sqin/SQFT2INCH_FACTOR;
		}
		
		return fValue;
	}
	
	/**
	 * True only when Float.parseFloat accepts the text.
	 */
	private static boolean validateSQFTDollars( String value, Vector<String>errorMessages ) {
		boolean valid = false;
		
		try {
			Float.parseFloat( value );
			valid = true;
		} catch( NumberFormatException e ) {}
		
		return valid;
	}
	
	public static String parsePerInchFloatToSQFTDollars( float value ) {
		// The reverse of the parse: 0.1 becomes 14.4 and is returned as "$" followed by that
		// number formatted with nf42.
		value *= 144;
		return "$" + MathUtilities.nf42.format( value );
	}
}
