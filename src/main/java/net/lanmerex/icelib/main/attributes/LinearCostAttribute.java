package net.lanmerex.icelib.main.attributes;

//*******************************
//Linear cost attribute class
//    Convenience class for cost values with linear dimensions
//May represent one of the following units of measure
//    Inch (in), the default
//    Feet (ft, feet, ')
//    Millimeter (mm)
//******************************
public class LinearCostAttribute extends StringAttribute {

	/**
	 * Values take the form "<cost><delimiter><units>", split at the first '/', '\' or space, e.g.
	 * "24/ft".
	 */
	private static final char[] dilimiters = new char[] {'/', '\\', ' '};
	private static final String[] feetIndicators = new String[] {"\'", "ft", "feet"};
	private static final String[]  millimeterIndicators = new String[] {"mm"};
	
	public LinearCostAttribute(final String attribute, final String value) {
		super(attribute, value);
	}
	
	/**
	 * Gets the cost per inch
	 */
	public float getCostPerInch() {
		float foundCost = getCost();
		final String units = getUnits();
		// Units are matched by substring, and feet are checked before millimetres. For example,
		// "24/ft" gives 24 / 12 = 2 per inch, and "1/mm" gives 25.4 per inch.
		if (containsIndicator(units, feetIndicators)) {
			foundCost = foundCost / 12f;
		} else if (containsIndicator(units, millimeterIndicators)) {
			foundCost = foundCost * 25.4f;
		}
		return foundCost;
	}

	/**
	 * Gets the cost coefficient
	 */
	public float getCost() {
		String cost = getCurrentValue();
		final int dilimitedIndex = getDilimitedIndex(cost);
		if (dilimitedIndex != -1) {
			cost = cost.substring(0, dilimitedIndex);
		}
		// Throws NumberFormatException if the part before the delimiter is not a number, including
		// when it is empty.
		return Float.parseFloat(cost);
	}
	
	/**
	 * Gets the units of the cost
	 */
	public String getUnits() {
		final String currentValue = getCurrentValue();
		// With no delimiter, the whole value is the cost and the units default to inches.
		String units = "in";
		final int dilimitedIndex = getDilimitedIndex(currentValue);
		if (dilimitedIndex != -1) {
			units = currentValue.substring(dilimitedIndex + 1, currentValue.length());
		}
		return units;
	}
	
	private boolean containsIndicator(final String units, final String[] indicators) {
		for (final String indicator : indicators) {
			if (units.contains(indicator)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets the index of some delimiter
	 */
	private int getDilimitedIndex(String cost) {
		// Index of the first delimiter, or -1 if there is none.
		int index = -1;
		for (int i = 0; i < cost.length(); i++) {
			final char charAt = cost.charAt(i);
			for (final char d : dilimiters) {
				if (charAt == d) {
					index = i;
					return index;
				}
			}
		}
		return index;
	}
}
