/*
 * A boolean user preference shown as a label followed by a checkbox, whose committed value is kept
 * apart from what the checkbox shows. UI actions such as clicking, resetToDefault and resetUI
 * change only the checkbox. updateValue copies the checkbox into the stored value, and setValue
 * writes both the value and the checkbox.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class IceBooleanProperty extends IceProperty {
    private Boolean value;
    private JCheckBox booleanCheckBox;
    private JLabel label;

    public IceBooleanProperty(String key, String label, int orderPosition,boolean isModifiable,boolean isVisible,  boolean isRestartRequired,
            String newValue, String systemDefaultValue) {
        super(key, label, orderPosition, isModifiable,isVisible, isRestartRequired, systemDefaultValue);

        // new Boolean(String) yields true only for "true" in any letter case, so null or any other
        // text gives false.
        value = new Boolean(newValue);

        booleanCheckBox = new JCheckBox("", value);
        this.label = new JLabel(label);

        booleanCheckBox.setOpaque(false);
        this.label.setOpaque(false);

        // Slot 0 holds the label and slot 1 the editor, the same layout the other property types
        // use.
        this.components[0] = this.label;
        this.components[1] = booleanCheckBox;

        // Clicking the label toggles only the checkbox; the stored value waits for updateValue.
        this.label.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                booleanCheckBox.setSelected(!booleanCheckBox.isSelected());
            }
        });
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public String getType() {
        return "boolean";
    }

    @Override
    public boolean updateValue() {
        Boolean selectedValue = new Boolean(booleanCheckBox.isSelected());
        if (value.compareTo(selectedValue) != 0) {
            value = selectedValue;
            isModified = true;
        }
        return isModified;
    }

    public void setComponentValue(boolean value) {
        booleanCheckBox.setSelected(value);
    }
    
    public void setValue(boolean value) {
        // Unlike updateValue, this sets isModified to false when the new value equals the current
        // one.
        isModified = (this.value.booleanValue() != value);
        this.value = new Boolean(value);
        setComponentValue(value);
    }
    
    public JCheckBox getCheckBox(){
    	return booleanCheckBox;
    }

	@Override
	public void setEnabled(boolean enabled) {
		booleanCheckBox.setEnabled(enabled);
		
	}

	@Override
	public void setValue(String value) {
		setValue(Boolean.parseBoolean(value));
		
	}

	@Override
	public String getCurrentUIValue() {
		return Boolean.toString(booleanCheckBox.isSelected());
	}

	@Override
	public void resetToDefault() {
		// Only the checkbox changes; the default becomes the value once updateValue runs.
		booleanCheckBox.setSelected(Boolean.parseBoolean(this.getSystemDefault()));
		
	}

	@Override
	public void resetUI() {
		booleanCheckBox.setSelected(this.getValue());
		
	}

	@Override
	public void addActionListener(ActionListener a) {
		booleanCheckBox.addActionListener(a);
		
	}
}
