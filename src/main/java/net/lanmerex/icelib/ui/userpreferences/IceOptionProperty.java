/*
 * Wraps a labelled, non-editable combo box that lets the user pick one string from a fixed set of
 * options as a preference value. The stored value and the combo's selection are kept apart:
 * updateValue copies the selection into the value, resetUI copies the value back to the combo, and
 * setValue changes both. A change to the stored value sets the inherited isModified flag, which
 * the base class's firePropertyEvents reads and clears. When the property's label is "Currency",
 * reading the value may replace it from the pricing configuration.
 */
package net.lanmerex.icelib.ui.userpreferences;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.IceBoxConfiguration;

public class IceOptionProperty extends IceProperty {
	private boolean 						isMaterial				= false;
	private String							value					= null;
	private JPanel							optionsPanel			= new JPanel();
	private JComboBox<String>  							optionComboBox			= null;
	private JLabel							optionLabel				= null;
	/**
	 * Holds the caller's array by reference, since neither constructor copies it, so the
	 * reordering done by setValue is visible to whoever passed it in.
	 */
	private String[]						options					= null;
	
	/**
	 * A non-null image map selects the icon-rendering combo subclass; otherwise a plain combo box
	 * is used. The label and combo fill the two component slots that the base class hands out for
	 * layout.
	 */
	public IceOptionProperty(String propertyName, String propertyLabel, int visBit, boolean requiresModelEvents, boolean requiresSolve, boolean requiresRestart, String value, String[] options, String systemDefaultValue, HashMap<String,ImageIcon> images) {
		super(propertyName, propertyLabel, visBit, requiresModelEvents, requiresSolve, requiresRestart, systemDefaultValue);
		this.options = options;
		this.value = value;
		if(images!=null)
			optionComboBox = new ImageSelectorComboBox(this.options, images);
		else
			optionComboBox = new JComboBox<String>(this.options);
		optionComboBox.setEditable(false);
		optionLabel = new JLabel(propertyLabel);
		optionLabel.setOpaque(false);
		optionsPanel.setOpaque(false);
		this.components[0] = optionLabel;
		this.components[1] = optionComboBox;
		// This runs after setEditable(false). On a non-editable combo, a value that is not among
		// the options leaves the current selection unchanged instead of being added as typed text.
		this.setComponentValue(this.value);
	}
	
	public IceOptionProperty(String propertyName, String propertyLabel, int visBit, boolean requiresModelEvents, boolean requiresSolve, boolean requiresRestart, String value, String[] options, String systemDefaultValue) {
		this(propertyName, propertyLabel, visBit, requiresModelEvents, requiresSolve, requiresRestart, value, options, systemDefaultValue, null);
	}

	protected JComboBox<String> getComboBox() {
		return optionComboBox;
	}


	@Override
	public String getValue() {
		// The special case is keyed on the display label, not the property name. If both USD and
		// CAN pricing are on and the toggle button reports disabled, the value is forced to "USD
		// $" through setValue, which also marks the property modified when that option exists. If
		// not both are on, the value is replaced by the configured pricing without touching the
		// combo or the modified flag.
		if(this.getPropertyLabel().equals("Currency")){
			if(IceBoxConfiguration.isUSDPricingEnabled() && IceBoxConfiguration.isCANPricingEnabled()) {
				if(IceBoxApp.isCurrencyToggleButtonDiabled()) {
					this.setValue("USD $");
					return "USD $";
				}
			}else value = IceBoxConfiguration.getEnabledPricing();
		}
		return value;
	}
	
	@Override
	public String getType() {
		return "option";
	}
	
	/**
	 * Returns the modified flag, not just whether this call changed anything. A change made
	 * earlier and not yet fired, or the flag's initial true, also gives true.
	 */
	public boolean updateValue() {
		String newValue = (String)optionComboBox.getSelectedItem();

		if(this.value.equals(newValue) == false) {
			value = newValue;
			isModified = true;
		}
		return isModified;
	}

	/**
	 * Only moves the combo's selection; the stored value stays as it was until updateValue is
	 * called.
	 */
	public void setComponentValue(String value) {
		optionComboBox.setSelectedItem(value);
	}

	public void setValue(String value) {
		// Matching ignores case, and the value takes the listed option's case so that the combo
		// can select it. The match is swapped into options[0] and the old first entry takes its
		// place, e.g. [A,B,C] with "c" gives [C,B,A]. With no match, value and the modified flag
		// stay unchanged.
		for(int i=0; i< options.length; i++) {
			if(options[i].equalsIgnoreCase(value)){
				value = options[i];
				options[i] = options[0];
				options[0] = value;
				this.value = value;

				isModified = true;
				break;
			}
		}
		setComponentValue(this.value);
	}

	public void setEnabled(boolean isEnabled) {
		optionComboBox.setEnabled(isEnabled);
	}

	/**
	 * Reads the combo directly, so it reflects unsaved selections that getValue does not yet see.
	 */
	public String getCurrentUIValue(){
		return optionComboBox.getSelectedItem().toString();
	}
	
	/**
	 * Changes only the combo; the stored value follows only after updateValue. With no system
	 * default the selection stays as it is.
	 */
	public void resetToDefault() {
		String defaultValue = getSystemDefault();
		if(defaultValue!=null)
			optionComboBox.setSelectedItem(defaultValue);
	}
	
	/**
	 * Discards any unsaved selection. It goes through getValue, so the Currency override applies
	 * here too.
	 */
	public void resetUI() {
		optionComboBox.setSelectedItem(this.getValue());
	}

	public void addActionListener(ActionListener actionListener) {
		optionComboBox.addActionListener(actionListener);
	}

	/*
	 *@param newValues The new values to set on the combobox
	 *@param selectedIndex The index of the object to be selected in the new set 
	 * */
	public void setOptions(String[] newValues, int selectedIndex) {
		optionComboBox.removeAllItems();
		
		options = newValues;
		for(int i=0; i<newValues.length; i++) {
			optionComboBox.addItem(newValues[i]);
		}
		
		optionComboBox.setSelectedIndex(selectedIndex);
	}

	public int getCurrentSelectedIndex() {
		return optionComboBox.getSelectedIndex();
	}

	public boolean isMaterial() {
		return isMaterial;
	}

	public void setMaterial(boolean isMaterial) {
		this.isMaterial = isMaterial;
	}
	
	/**
	 * Image combos get a fixed 200x50 size. Otherwise the width grows with the longest option:
	 * over 30 characters gives 250, over 25 gives 225, so a 28-character option yields 225x20.
	 * Shorter options fall back to the base class, which returns null.
	 */
	@Override
	public Dimension getRecommendedDimension() {
		if(optionComboBox instanceof ImageSelectorComboBox) {
			return new Dimension(200, 50);
		}
		 if(isTextLonger(30))
			return new Dimension(250, 20);
		else if(isTextLonger(25))
			return new Dimension(225, 20);
		
		return super.getRecommendedDimension();
	}
	
	/**
	 * The comparison is strict, so an option of exactly size characters does not count. Null
	 * entries are skipped, and a null array gives false.
	 */
	public boolean isTextLonger(int size) {
		boolean isLonger = false;
		if(options !=null) {
			for (int i = 0; i < options.length; i++) {
				String text = options[i];
				if(text != null) {
					if(text.length() > size) {
						return true;
					}
				}
			}
		}
		
		return isLonger;
	}
}
