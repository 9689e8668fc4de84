/*
 * A float user preference edited in a text field beside a label, with an optional min and max
 * range. The text is checked when focus leaves the field, and an invalid entry is shown in red.
 * The stored value changes only through updateValue or setValue. updateValue ignores unparsable
 * text but does not check the range; only isValid checks it.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class IceFloatProperty extends IceProperty implements FocusListener {

    protected Float value = null;
    /**
     * Protected so subclasses that read text in other formats, such as the linear-unit property,
     * can use it.
     */
    protected JTextField floatTextBox = null;
    private JLabel floatLabel = null;

    /**
     * -Float.MAX_VALUE is the most negative finite float; Float.MIN_VALUE would be the smallest
     * positive one.
     */
    private float min = -Float.MAX_VALUE;
    private float max = Float.MAX_VALUE;

    public IceFloatProperty(String key, String label, int orderPosition,boolean isModifiable, boolean isVisible, boolean isRestartRequired,
            String newValue, String systemDefaultValue) {
        super(key, label, orderPosition,isModifiable,isVisible, isRestartRequired, systemDefaultValue);

        // Throws NumberFormatException if the initial text is not a number, and
        // NullPointerException if it is null.
        value = new Float(newValue);
        floatTextBox = new JTextField(newValue);
        floatTextBox.setSize(100, 15);
        floatLabel = new JLabel(label);

        floatLabel.setOpaque(false);
        this.components[0] = floatLabel;
        this.components[1] = floatTextBox;
        this.floatTextBox.addFocusListener(this);
    }

    @Override
    public Float getValue() {
        return value;
    }

    
    @Override
    public boolean isValid(){
    	// Example: with max 3, "5" is invalid because it is above max, "abc" is invalid because it
    	// fails to parse, and "2.5" is valid.
    	boolean valid = true;
    	Float floatValue = 0f;
    	try {
            floatValue = new Float(floatTextBox.getText());
            if(floatValue > max || floatValue<min){
            	valid = false;
            }
            
        } catch (NumberFormatException e) {
            valid = false;
        }
    	return valid;
    }
    
    @Override
    public String getType() {
        return "float";
    }

    @Override
    public boolean updateValue() {
        boolean val = isModified;
        Float newValue = 0f;
        // Float.compareTo treats 0.0 and -0.0 as different, so changing the text from "0" to "-0"
        // counts as a change.
        try {
            newValue = new Float(floatTextBox.getText());
            if (value.compareTo(newValue) != 0) {
                value = newValue;
                isModified = true;
            }
        } catch (NumberFormatException e) {
            // Unparsable text keeps the old value and leaves isModified as it was.
            isModified = val;
        }
        return isModified;
    }
    
    /**
     * Updates only the stored value, not the text box, and never clears isModified.
     */
    public void setValue(float newValue) {
        Float v = new Float(newValue);
        if (value.compareTo(v) != 0) {
            value = v;
            isModified = true;
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Runs each time the field loses focus; only the colour and tooltip change, not the value.
        if (!isValid()) {
            floatTextBox.setBackground(Color.RED);
            floatTextBox.setToolTipText("Must be a number!");
        } else {
            floatTextBox.setBackground(Color.WHITE);
            floatTextBox.setToolTipText("");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
       floatTextBox.setEnabled(enabled);
        
    }

    @Override
    public void setValue(String value) {
        // Parsing runs first, so unparsable text throws before the text box changes.
        setValue(Float.parseFloat(value));
        setComponentValue(value);
        
    }

    public void setComponentValue(String value) {
        floatTextBox.setText(value);
        
    }

    @Override
    public String getCurrentUIValue() {
       return floatTextBox.getText();
    }

    @Override
    public void resetToDefault() {
       String defaultValue = this.getSystemDefault();
       // Only the text changes; the default is stored only after updateValue runs.
       floatTextBox.setText(defaultValue);
        
    }

    @Override
    public void resetUI() {
        this.floatTextBox.setText(Float.toString(this.getValue()));
        
    }

    /**
     * @return the min
     */
    public float getMin() {
        return min;
    }

    /**
     * @param min the min to set
     */
    public void setMin(float min) {
        this.min = min;
    }

    /**
     * @return the max
     */
    public float getMax() {
        return max;
    }

    /**
     * @param max the max to set
     */
    public void setMax(float max) {
        this.max = max;
    }

	@Override
	public void addActionListener(ActionListener a) {
		floatTextBox.addActionListener(a);
		
	}
}
