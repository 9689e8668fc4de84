/*
 * The two rotation directions, counter-clockwise and clockwise, with text forms "CCW" and "CW"
 * that are parsed without regard to case and listed in that order.
 */
package net.lanmerex.icelib.main.user.action;

public enum RotationType {

	ccw("CCW"), cw("CW");



	private String rotationType;



	private RotationType(String rotationValue) {
		rotationType = rotationValue;
	}



	public String getRotationType() {
		return rotationType;
	}



	public static RotationType getRotationType(String value) {
		for (RotationType rotation : RotationType.values()) {
			// "cw" gives cw, but longer text such as "clockwise" matches neither and throws
			// UserActionException.
			if (rotation.rotationType.equalsIgnoreCase(value)) {
				return rotation;
			}
		}
		throw new UserActionException("Invalid Attribute Explorer Action: " + value);
	}
	

	public static String[] getPossibleValues() {
		RotationType[] values = values();
		String[] possibleValues = new String[values.length];
		for ( int i = 0; i < possibleValues.length; ++i) {
			possibleValues[i] = values[i].getRotationType();
		}
		return possibleValues;
	}


}
