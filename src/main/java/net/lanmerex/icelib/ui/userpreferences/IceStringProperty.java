/*
 * Text-field counterpart of the option property, with a plain label and a JTextField as the two
 * components. The stored value changes only through setValue, or through updateValue, which copies
 * the field's text. Either way sets isModified when the text differs, and resetUI and
 * resetToDefault only rewrite the field.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class IceStringProperty extends IceProperty{
	private String 								value					= null;	
	protected JTextField								stringTextBox			= null;
	protected JLabel									stringLabel			= null;
	
	public IceStringProperty(String propertyName, String propertyLabel, int visBit, boolean requiresModelEvents, boolean requiresSolve, boolean requiresRestart, String value, String systemDefault){
		super(propertyName, propertyLabel, visBit, requiresModelEvents, requiresSolve, requiresRestart, systemDefault);
		this.value = value;
		stringTextBox = new JTextField(value);
		
		stringLabel = new JLabel(propertyLabel);
		stringLabel.setOpaque(false);
		
		this.components[0] = stringLabel;
		this.components[1] = stringTextBox; 
	}
	
	public String getValue(){
		return value;
	}
	
	public String getType() {
		return "string";
	}
	
	/**
	 * Compares with compareTo, so only an exact character-for-character difference marks the
	 * property modified.
	 */
	public boolean updateValue() {
		String newValue = stringTextBox.getText();
		if(value.compareTo(newValue) != 0){
			value = newValue;
			isModified = true;
		}
		
		return isModified;
	}
	
	public void setComponentValue(String value) {
		stringTextBox.setText(value);	
	}

	/**
	 * Always rewrites the field, even when the value is unchanged, discarding any unsaved text the
	 * user typed.
	 */
	public void setValue(String value) {
		if(this.value.compareTo(value) != 0){
			this.value = value;
			isModified = true;
		}
		
		setComponentValue(this.value);
	}
	
	public void setEnabled(boolean isEnabled) {
		stringTextBox.setEnabled(isEnabled);
	}

	public String getCurrentUIValue(){
		return stringTextBox.getText();
	}

	/**
	 * Writes the default into the field only; the stored value updates after updateValue.
	 */
	public void resetToDefault() {
		String defaultValue = getSystemDefault();
		stringTextBox.setText(defaultValue);
		
	}
	
	public void resetUI() {
		stringTextBox.setText(this.getValue());
	}
	
	/**
	 * A JTextField fires action events when the user presses Enter in it.
	 */
	public void addActionListener(ActionListener actionListener){
		stringTextBox.addActionListener(actionListener);
	}
}
