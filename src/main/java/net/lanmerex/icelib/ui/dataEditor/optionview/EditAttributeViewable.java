/*
 * Describes one attribute to an editing view. Getters expose its old values, their labels,
 * editable flags, value classes and limited-choice lists with the selected choice for each, and
 * setNewValues returns a new key with all edited vectors in a single call.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.util.Vector;

public interface EditAttributeViewable {
	public Vector<String> getOldValues();

	public Vector<String> getValueLabels();

	public Vector<Boolean> getValueEditableFlags();

	public Vector<String> getValueClass();

	public Vector<Vector<String>> getLimitedChoices();

	public Vector<Integer> getLimitedChoicesSelected();

	public Vector<String> getLimitedChoicesLabels();

	public void setNewValues(String newKey, Vector<String> newValues, Vector<String> valueLabels, Vector<String> valueClasses,
			Vector<Vector<String>> limitedChoices, Vector<String> limitedChoicesLabels, Vector<Integer> selectedLimitedChoices);

	public String getKey();

	public Object getAttributeProxy();
}
