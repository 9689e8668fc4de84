/*
 * Percent variant of the float attribute proxy: it swaps the parsing, display and validation steps
 * for percent-aware versions built on MeasurementUtility, and keeps the superclass text field,
 * inheritance checkbox and value fields. validateValue reads the field's text together with the
 * inheritance state, valueParent and valueBefore, then records the outcome through
 * setContentsValid and errorInput. isValueModified compares the edited text with valueBefore once
 * percent signs are removed.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.PercentAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.utilities.MeasurementUtility;

public class PercentAttributeProxy extends FloatAttributeProxy {
	public PercentAttributeProxy(String key, String prompt, int verbosity,
			boolean modifiable, float minValue, float maxValue,
			float originalValue, String parent) {
		
		// Delegating first runs the superclass setup; only then are the original value and the
		// field's text filled in.
		this(key, prompt, verbosity, modifiable, minValue, maxValue, parent);
		this.setOriginalValue(originalValue);
		this.txtValueField.setText(""+getOriginalValueStringInUniversalUnit());
	}
	
	public PercentAttributeProxy(String key, String prompt, int verbosity,
			boolean modifiable, float minValue, float maxValue, String parent) {
		super(key,prompt, verbosity, modifiable, minValue, maxValue, parent);
	}
	
    public PercentAttributeProxy(String key, String prompt) {
        super(key, prompt);
    }
    
    public String getOriginalValueStringInUniversalUnit(){
        return MeasurementUtility.parsePercentToString(getOriginalValue());
    }
    
     /**
      * The stored bound is scaled by 100 for display, so 0.5 is shown as "50.0".
      */
     public String getMaxValueStringInUniversalUnit(){
        return getMaxValue()*100+"";
    }

     public String getMinValueStringInUniversalUnit(){
        return getMinValue()*100+"";
    }


    /**
     * The attribute class this proxy offers a UI for
     * @return the attribute class
     */
    public Class getAttributeClass(){
        return PercentAttribute.class;
    }

    protected float parseStringToFloat(String text){
        // Divides the parsed percent by 100, so text that parses to 25 becomes 0.25.
        float value=MeasurementUtility.parsePercentToFloat(text)/100;
        return value;
    }

	/**
	 * processes a float based value in the proxy
	 * @param newValue string representation of a Float value
	 */
	@Override
	public void setOriginalValueAsString(String newValue) {
		try {
			setOriginalValue(MeasurementUtility.parsePercentToFloat(newValue));
		} catch (NumberFormatException e) {
			System.err.println("ERROR! PercentFloatAttributeProxy:setOriginalValueAsString] New value type is invalid");
			// Text that is not a number keeps the previous value, unless it is "n/a"; in that case
			// the parent value is parsed as a plain float.
			if(newValue.equalsIgnoreCase("n/a")){
				setOriginalValue(Float.parseFloat(valueParent) );
			}
		}
	}


	public boolean validateValue() {

		// "n/a" counts as valid only while the value is inherited and the parent is "n/a" as well.
		if (txtValueField.getText().equalsIgnoreCase("n/a")) {
			if (getCbInh().getState() == CommonListItem.Inheritance.INHERITED) {
				if (valueParent.equalsIgnoreCase("n/a")) {
					setContentsValid(true);
				} else {
					setContentsValid(false);
					errorInput("contains N/A, which is invalid");
				}
			} else {
				setContentsValid(false);
				errorInput("contains N/A, which is invalid");
			}
		} else if (txtValueField.getText().equalsIgnoreCase("")) {
			// A null valueParent or valueBefore throws here and is reported like a missing value.
			// An empty field is valid only when not inherited, the parent is "n/a" and valueBefore
			// is empty.
			try {
				if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED && valueParent.equalsIgnoreCase("n/a") && valueBefore.equalsIgnoreCase("")) {
					setContentsValid(true);

				} else {
					setContentsValid(false);
					errorInput("does not contain a value");
				}
			} catch (NullPointerException e) {
				setContentsValid(false);
				errorInput("does not contain a value");
			}
		} else {
			try {
				float floatval = MeasurementUtility.parsePercentToFloat(txtValueField.getText());

				// Both bounds are inclusive; the percent-parsed value is compared with them as it
				// stands, with no division by 100.
				if (floatval < getMinValue() || floatval > getMaxValue()) {
					this.errorInput("value must be between " + getMinValue() + " and " + getMaxValue());
					setContentsValid(false);
				} else {
					txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
					setContentsValid(true);
				}
			} catch (NumberFormatException e) {
				setContentsValid(false);
				errorInput("contains invalid number");
			}
		}

		return isContentsValid();
	}


    @Override
    public boolean isValueModified() {
        boolean modified = false;
        String newValue  = txtValueField.getText();
        // The percent signs are removed before comparing, so "25%" against a valueBefore of "25"
        // is not a change. A null valueBefore compares as the text "null".
        if(newValue.indexOf("%")!=-1){
            newValue = newValue.replaceAll("%","");
        }
        if(!newValue.equals(""+valueBefore)){
           modified = true;
        }
        return modified;
    }

    protected boolean validateValueFromEditor(String value, Collection<String> errorMessages){
        try{
            float number = MeasurementUtility.parsePercentToFloat(value);
            if (number<getMinValue()||number>getMaxValue()){
               errorMessages.add("Invalid value for \""+prompt+"\", value must be between "+getMinValue()+" and "+getMaxValue());
               return false;
            }
        }catch (Exception e){
             System.out.println("Automatically Generated Exception Log(PercentAttributeProxy.java,202)[" + e.getClass() + "]: " + e.getMessage());
             errorMessages.add("Invalid value for \""+prompt+"\", value must be a number");
            return false;
        }
        return true;
    }

}
