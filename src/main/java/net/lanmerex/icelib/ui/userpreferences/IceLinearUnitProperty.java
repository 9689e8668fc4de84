/*
 * A float preference entered as a length in the current measurement unit, where the text may end
 * in "mm", a double quote or a single quote. The stored value is compared after
 * MeasurementUtility.inchToUnit converts it, and parsed text is stored after invertUnit converts
 * it back. The two sides count as equal within 0.00001. resetToDefault and resetUI write the text
 * with a "mm" or double-quote suffix, depending on the current unit type.
 */
package net.lanmerex.icelib.ui.userpreferences;

import javax.swing.JTextField;

import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;

public class IceLinearUnitProperty extends IceFloatProperty {

    public IceLinearUnitProperty(String key, String label, int orderPosition, boolean isModifiable, boolean isVisible, boolean isRestartRequired,
            String newValue, String systemDefaultValue) {
        super(key, label, orderPosition, isModifiable, isVisible, isRestartRequired, newValue, systemDefaultValue);
    }
    @Override
    public boolean isValid(){
    	boolean valid= true;
    	try{
    		String value = getTextBox().getText();
    		// Every unit mark is removed, but only when the text ends with one; for example,
    		// "12.5mm" becomes "12.5".
    		if(value.endsWith("mm") || value.endsWith("\"")|| value.endsWith("'")){
    			value = value.replace("mm", "").replace("\"","").replace("'", "");
    		}
    		// This plain parse rejects text that is not a number even after the suffix is removed,
    		// and the catch turns that into invalid.
    		Float.parseFloat(value);
    		// The range is checked after invertUnit, in the same terms as the stored value.
    		float checkValue =MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToFloat(value));
    		if(checkValue>getMax() || checkValue<getMin()){
    			valid = false;
    		}
    		
    	} catch (NumberFormatException e) {
    		valid = false;
    		
    	}
    	return valid;
    }
    
    public boolean updateValue() {
        Float currentUnitValue = MeasurementUtility.inchToUnit(value.floatValue());
        Float newUnitValue = MeasurementUtility.parseUnitToFloat(getTextBox().getText());
        // Small differences are ignored, so rounding in the unit conversion alone does not mark
        // the preference modified.
        if (!MathUtilities.isSameFloat(currentUnitValue, newUnitValue, 0.00001f)) {
            value = MeasurementUtility.invertUnit(newUnitValue.floatValue());
            isModified = true;
        }

        return isModified;

    }
    
    public void setValue(String value){
    	 Float currentUnitValue = MeasurementUtility.inchToUnit(this.value.floatValue());
         Float newUnitValue = MeasurementUtility.parseUnitToFloat(value);
         if (!MathUtilities.isSameFloat(currentUnitValue, newUnitValue, 0.00001f)) {
             this.value = MeasurementUtility.invertUnit(newUnitValue.floatValue());
             isModified = true;
         }
         // The text box gets the raw string, suffix included, even when the stored value did not
         // change.
         this.floatTextBox.setText(value);
    }
    
    private JTextField getTextBox(){
    	return floatTextBox;
    }
    
    @Override
	public void setEnabled(boolean enabled) {
    	getTextBox().setEnabled(enabled);
		
	}
    
    @Override
    public String getCurrentUIValue() {
        return getTextBox().getText();
    }
    
    @Override
    public void resetToDefault() {
      // The default text is converted, rounded to two decimals and then given a suffix; for
      // example, a converted 25.4 under unit type 3 becomes "25.4mm".
      String newValue = Double.toString(MathUtilities.roundDouble(MeasurementUtility.inchToUnit(Double.parseDouble(this.getSystemDefault())), 2));
      // unit type 3 is millimetres
      if (MeasurementUtility.getCurrentUnitType()==3){
    	  newValue += "mm";
      } else {
    	  newValue += "\"";
      }
      getTextBox().setText(newValue);
       
    }

    @Override
    public void resetUI() {
     // Unlike resetToDefault, this text is not rounded.
     String newValue = Float.toString((float)MeasurementUtility.inchToUnit((double) this.getValue().floatValue()));
     if (MeasurementUtility.getCurrentUnitType()==3){
    	  newValue += "mm";
      } else {
    	  newValue += "\"";
      }
     getTextBox().setText(newValue);
        
    }

}
