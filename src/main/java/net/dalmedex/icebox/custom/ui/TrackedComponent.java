package net.dalmedex.icebox.custom.ui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Wraps a JTextField or JComboBox and remembers a baseline value so later edits can be detected.
 */
public class TrackedComponent<C extends Component, V> {
	
	private C component;
	private V baseline;
	
	public TrackedComponent(C component) {
		this.component = component;
		this.baseline = null;
	}
	
	public C getComponent() {
		return this.component;
	}
	
	/**
	 * Detect if component value has changed from original value
	 * @return true if the current value differs from the baseline
	 */
	public boolean wasModified() {
		// With no baseline set, any non-null value counts as modified.
		return this.baseline != null ? !this.baseline.equals(getValue()) : getValue() != null;
	}
	
	public V getValue() {
		Object value = null;
		if (this.component == null) {
			throw new NullPointerException("Component cannot be null");
		}
		if (this.component instanceof JTextField) {
			value = ((JTextField)this.component).getText();
		} else if (this.component instanceof JComboBox) {
			value = ((JComboBox)this.component).getSelectedItem();
		} else {
			throw new IllegalArgumentException("Unsupported component " + 
					this.component.getClass().getSimpleName());
		}
		// Unchecked cast: V must be String for a text field and the item type for a combo box.
		return (V)value;
	}
	
	/**
	 * Sets the component original value from which all future calls to wasModified() will be made
	 * @param baseline
	 */
	public void setBaselineValue(V baseline) {
		if (this.component == null) {
			throw new NullPointerException("Component cannot be null");
		}
		// A text field stores the original object but displays its toString(), so wasModified
		// matches only when V is String.
		if (this.component instanceof JTextField) {
			((JTextField)this.component).setText(baseline.toString());
		} else if (this.component instanceof JComboBox) {
			((JComboBox)this.component).setSelectedItem(baseline);
		} else {
			throw new IllegalArgumentException("Unsupported component " + 
					this.component.getClass().getSimpleName());
		}
		
		// Stored only after the component accepted it; an unsupported component throws first and
		// leaves the old baseline.
		this.baseline = baseline;
	}
	
	/**
	 * Sets the baseline with the first non-null, non-empty value
	 * @param values
	 */
	public void setBaselineValues(V... values) {
		// Nulls and values whose toString() is empty are skipped, e.g. ("", null, "5") sets "5";
		// if every value is skipped, the baseline is unchanged.
		for (V v : values) {
			if (v != null && !v.toString().isEmpty()) {
				setBaselineValue(v);
				break;
			}
		}
	}
	

}
