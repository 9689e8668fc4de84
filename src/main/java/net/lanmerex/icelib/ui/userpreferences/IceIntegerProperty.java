/*
 * An integer user preference edited in a text field beside a label, with an optional min and max
 * range. The text is checked when focus leaves the field, and an invalid entry is shown in red.
 * updateValue copies the parsed text into the stored value. setValue writes both the stored value
 * and the text box, and resetToDefault and resetUI change only the text.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class IceIntegerProperty extends IceProperty implements FocusListener {

    private Integer value = null;
    private JTextField integerTextBox = null;
    private JLabel integerLabel = null;

    /**
     * -Integer.MAX_VALUE is one above Integer.MIN_VALUE, so the default range is symmetric.
     */
    private int min = -Integer.MAX_VALUE;
    private int max = Integer.MAX_VALUE;

    public IceIntegerProperty(String key, String label, int orderPosition, boolean isModifiable, boolean isVisible, boolean isRestartRequired,
            String newValue, String systemDefaultValue) {
        super(key, label, orderPosition,isModifiable,isVisible, isRestartRequired, systemDefaultValue);

        // Only whole decimal numbers parse; text such as "1.5" throws NumberFormatException here.
        value = new Integer(newValue);
        integerTextBox = new JTextField(newValue);
        integerTextBox.setSize(100, 15);
        integerLabel = new JLabel(label);

        integerLabel.setOpaque(false);
        this.components[0] = integerLabel;
        this.components[1] = integerTextBox;
        this.integerTextBox.addFocusListener(this);
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public String getType() {
        return "integer";
    }

    @Override
    public boolean updateValue() {
        // Unparsable text keeps the old value and returns the earlier isModified unchanged; the
        // range is not checked here.
        boolean val = isModified;
        Integer newValue = 0;
        try {
            newValue = new Integer(integerTextBox.getText());
            if (value.compareTo(newValue) != 0) {
                value = newValue;
                isModified = true;
            }
        } catch (NumberFormatException e) {
            isModified = val;
        }
        return isModified;
    }

    public void setValue(int newValue) {
        Integer v = new Integer(newValue);
        if (value.compareTo(v) != 0) {
            value = v;
            isModified = true;
        }
        // The text box is rewritten even when the value did not change.
        setComponentValue(value);
    }

    public void setComponentValue(int value) {
        this.integerTextBox.setText(value + "");
    }
    @Override
    public boolean isValid(){
    	boolean valid = true;
    	// Example: "2.5" and "2147483648" both fail to parse and are invalid; with max 10, "11"
    	// parses but is out of range.
    	Integer value = 0;
    	try {
    		value = new Integer(integerTextBox.getText());
    		if(value> max || value < min){
    			valid = false;
    		}
    	}catch(NumberFormatException e){
    		valid = false;
    	}
    	return valid;
    }
    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (!isValid()) {
            integerTextBox.setBackground(Color.RED);
            integerTextBox.setToolTipText("Must be a whole number (I.e. without decimals)");
        } else {
            integerTextBox.setBackground(Color.WHITE);
            integerTextBox.setToolTipText("");
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.integerTextBox.setEnabled(enabled);
    }

    @Override
    public void setValue(String value) {
        // Integer.parseInt throws on bad text before any state changes.
        setValue(Integer.parseInt(value));
    }

    @Override
    public String getCurrentUIValue() {
        return integerTextBox.getText();
    }

    @Override
    public void resetToDefault() {
        String defaultValue = this.getSystemDefault();
        integerTextBox.setText(defaultValue);

    }

    @Override
    public void resetUI() {
        this.integerTextBox.setText(Integer.toString(this.getValue()));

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
    public void setMin(int min) {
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
    public void setMax(int max) {
        this.max = max;
    }

	@Override
	public void addActionListener(ActionListener a) {
		this.integerTextBox.addActionListener(a);
		
	}
}
