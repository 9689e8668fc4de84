/*
 * Edits a percentage attribute on top of FloatAttributeProxy. Display helpers multiply stored
 * values by 100 or format them through MeasurementUtility, while parseStringToFloat divides parsed
 * text by 100 going the other way. validateValue checks the text field during GUI editing, and
 * isValueModified compares that field with valueBefore while ignoring percent signs.
 * validateValueFromEditor checks a raw string for a separate editor and appends messages to the
 * caller's list.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.BetterPercentAttribute;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;
import net.lanmerex.utilities.MeasurementUtility;

import org.apache.log4j.Logger;

public class BetterPercentAttributeProxy extends FloatAttributeProxy {

	private static Logger logger = Logger.getLogger(
	    BetterPercentAttributeProxy.class);
	/**
	 * Constructs a new <code>BetterPercentAttributeProxy</code>
	 * object.
	 */
	public BetterPercentAttributeProxy(String internalName, String prompt, int index,
	    boolean editable, float minVal, float maxVal, float originalValue, String value) {
	  
	  // Chains to the seven-argument constructor first, then sets the original value and
	  // overwrites the field text with its percent formatting. The field therefore starts by
	  // showing the original value, replacing any text set earlier.
	  this(internalName, prompt, index, editable, minVal, maxVal, value);
	  
	  this.setOriginalValue(originalValue);
	  this.txtValueField.setText("" + this.getOriginalValueStringInUniversalUnit());  
	}
	
    public String getOriginalValueStringInUniversalUnit(){
      return MeasurementUtility.parsePercentToString(this.getOriginalValue());
    }
	  
    /**
     * Example: a maximum of 0.5 becomes the text 50.0, the float times 100 joined to an empty
     * string.
     */
    public String getMaxValueStringInUniversalUnit(){
      return this.getMaxValue()*100 + "";
    }
    
    public String getMinValueStringInUniversalUnit(){
      return this.getMinValue() * 100 + "";
    }
	  
	  public BetterPercentAttributeProxy(String internalName, String prompt, int index,
	      boolean editable, float minVal, float maxVal, String value) {
	    super(internalName, prompt, index, editable, minVal, maxVal, value);
	  }
	  
	  public BetterPercentAttributeProxy(String prompt, String defaultValue) {
	    super(prompt, defaultValue);
	  }
	  
	  public Class getAttributeClass(){ 
	    return BetterPercentAttribute.class;
	  }
	  
	  /**
	   * Converts the given value to a Float value with valid
	   * format.
	   * 
	   * @param value the value to convert
	   * @return The float value
	   */
	  protected float parseStringToFloat(String value){
	    // The parsed percentage is divided by 100, so a parser result of 25 yields 0.25.
	    return MeasurementUtility.parseBetterPercentToFloat(value)/100;
	  }
	  

	  public void setOriginalValueAsString(String newOriginalValue) {
	    try {
	      this.setOriginalValue(MeasurementUtility.parseBetterPercentToFloat(newOriginalValue));
	    } catch (NumberFormatException nfe) {
	      logger.error(
	          "ERROR! BetterPercentFloatAttributeProxy:setOriginalValueAsString] " +
	          "New value type is invalid");
	      // Of the invalid inputs, only n/a gets a fallback, which reads the parent value through
	      // plain Float.parseFloat; any other bad text leaves the original value unchanged.
	      if(newOriginalValue.equalsIgnoreCase("n/a")) //Default to inherited value
	      {
	        this.setOriginalValue(Float.parseFloat(this.valueParent));
	      }
	    }
	  }
	  
	  /**
	   * Validates the text in the value field.
	   * 
	   * @return <code>true</code> when the value is valid, otherwise, return <code>false</code>
	   */

	  public boolean validateValue() {
	    int errorCode = 0;
	    boolean isContentValid = true;
	    
	    if(this.txtValueField.getText().equalsIgnoreCase("n/a")){
	      if(this.getCbInh().getState() == Inheritance.INHERITED && this.valueParent.equalsIgnoreCase("n/a")){
	        isContentValid = true;
	      } else { 
	        isContentValid = false;
	        errorInput("contains N/A, which is invalid");
	      }
	    	    
	    } else if(this.txtValueField.getText().equalsIgnoreCase("")){
	      try {
	        if(this.getCbInh().getState() == Inheritance.NOT_INHERITED && this.valueParent.equalsIgnoreCase("n/a") && this.valueBefore.equalsIgnoreCase("")){
	          isContentValid = true;
	        } else { 
	          isContentValid = false;
	          errorInput("does not contain a value");
	        }
	      } catch (NullPointerException nfe) {
	        isContentValid = false;
	        errorInput("does not contain a value");
	      }
	    } else { 
	        try { 
	          float tempValue = MeasurementUtility.parseBetterPercentToFloat(this.txtValueField.getText());

	          // The parsed text is compared with the values returned by getMinValue and
	          // getMaxValue, inclusive at both ends, while the error text shows the bounds scaled
	          // by 100.
	          if(tempValue >= this.getMinValue() && tempValue <= this.getMaxValue()) {
	            txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
	            isContentValid = true;
	          } else {
	        	  isContentValid = false;
	        	  errorInput("value must be between " + this.getMinValueStringInUniversalUnit() + " and " + this.getMaxValueStringInUniversalUnit());
	          }

	        } catch(NumberFormatException nfe){
	          isContentValid = false;
	          errorInput("contains invalid number");
	        }
	    }

	    setContentsValid(isContentValid);
	    return isContentValid;
	  }

	  public boolean isValueModified() {

	    boolean isModified = false;
	    
	    // Every percent sign is removed before comparing, so 25% and 25 count as the same text.
	    // valueBefore is joined to an empty string, so a null valueBefore compares as the text
	    // null.
	    String tempValueBefore = this.txtValueField.getText();
	    
	    if(tempValueBefore.indexOf("%") != -1){
	      tempValueBefore = tempValueBefore.replaceAll("%", "");
	    }
	    
	    if ( !tempValueBefore.equals(valueBefore + "") ) {
	      isModified = true;
	    }

	    return isModified;
	  }
	  
	  @Override
	  protected boolean validateValueFromEditor(String value, Collection<String> errorList) {
	    try {  
      		// This path uses plain Float.parseFloat rather than the percent parser, so a value
      		// carrying a percent sign lands in the catch block.
      		float temp = Float.parseFloat(value);
      		// The bounds are inclusive, and the message shows them unscaled.
      		if (temp < this.getMinValue() || temp > this.getMaxValue()) {
      			errorList.add("Invalid value for " + "\"" + this.prompt + "\", value must be between " + this.getMinValue() + " and "
                    + this.getMaxValue());
      			return false;
      		}
    	} catch (Exception e) {
    		// Any exception, not only a number-format error, is logged and reported to the caller
    		// as a non-number.
    		logger.error(
    	        "Automatically Generated Exception Log(BetterPercentAttributeProxy.java,202)[" +
    	        e.getClass() + "]: " + e.getMessage());
    		errorList.add("Invalid value for " + "\"" + this.prompt + "\", value must be a number");
    		return false;
    	}
	    return true;
	  }
	  
	

}
