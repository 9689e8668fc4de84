/*
 * Kinds of data a user action can target, attribute, field and method, each with an upper-case
 * text form used for parsing and listing.
 */
package net.lanmerex.icelib.main.user.action;

public enum DataType {
	
	attribute ("ATTRIBUTE"),
	field ("FIELD"),
	method ("METHOD")
	;
	
	private String dataType;
	
	private DataType( String aDataType) {
		dataType = aDataType;
	}
	
	public String getDataType() {
		return dataType;
	}
	
	public static DataType getDataType( String value) {
		for ( DataType type : DataType.values()) {
			// Matching ignores case, so "Method" gives method; text that matches nothing,
			// including null, throws UserActionException.
			if (type.dataType.equalsIgnoreCase(value)) {
				return type;
			}
		}
		throw new UserActionException("Invalid Data Type: " + value);
	}
	
	public static String[] getPossibleValues() {
		// Values come out in declaration order: ATTRIBUTE, FIELD, METHOD.
		DataType[] values = values();
		String[] possibleValues = new String[values.length];
		for ( int i = 0; i < possibleValues.length; ++i) {
			possibleValues[i] = values[i].getDataType();
		}
		return possibleValues;
	}
	

}
