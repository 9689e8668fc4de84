/*
 * Edit actions on the 2D render view, from delete through custom object, each paired with an
 * upper-case text form that getAction parses without regard to case and getPossibleValues lists in
 * declaration order.
 */
package net.lanmerex.icelib.main.user.action;

public enum Render2DAction {

	delete("DELETE"),

	cut("CUT"),

	copy("COPY"),

	paste("PASTE"),

	stamp("STAMP"),

	undo("UNDO"),

	redo("REDO"),
	
	customObject("CUSTOMOBJECT");



	private String action;



	private Render2DAction(String anAction) {
		action = anAction;
	}



	public String getAction() {
		return action;
	}



	public static Render2DAction getAction(String value) {
		for (Render2DAction action : Render2DAction.values()) {
			// For example "Paste" gives paste and "CustomObject" matches CUSTOMOBJECT, which has
			// no separator; unknown or null text throws UserActionException.
			if (action.action.equalsIgnoreCase(value)) {
				return action;
			}
		}
		throw new UserActionException("Invalid Action: " + value);
	}
	

	public static String[] getPossibleValues() {
		Render2DAction[] values = values();
		String[] possibleValues = new String[values.length];
		for ( int i = 0; i < possibleValues.length; ++i) {
			possibleValues[i] = values[i].getAction();
		}
		return possibleValues;
	}


}
