/*
 * Edits a floating-point area attribute in a Swing panel, converting between stored values and the
 * text shown to the user through MeasurementUtility. getGUI fills the text field and sets up the
 * inheritance checkbox. validateValue later reads the field, turns display numbers back into
 * stored units and checks them against the minimum and maximum. getValueAfter converts the edited
 * text back the same way. valueParent and valueBefore are held as display-formatted strings, so
 * the validation branches can compare them directly with field text such as n/a.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.attributes.LinearUnitAttribute;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;
import net.lanmerex.utilities.MeasurementUtility;

public class AreaUnitAttributeProxy extends FloatAttributeProxy {

	
  public AreaUnitAttributeProxy(String internalName, String prompt, int index,
      boolean editable, float minVal, float maxVal, float
      originalValue, String value) {
    super(internalName, prompt, index, editable, minVal, maxVal,
        originalValue, value);
  }

  public AreaUnitAttributeProxy(String internalName, String prompt, int index,
      boolean editable, float minVal, float maxVal, String value) {
    super(internalName, prompt, index, editable, minVal, maxVal, value);
  }
  
  /**
   * Sets the contents-valid flag and returns the same result; each failing branch also passes a
   * reason to errorInput.
   */
  public boolean validateValue() {
	    //TODO Verify these conditions and their appropriate order.
		    boolean isContentValid = true;
		    double tempValue = 0.000;
		    
		    if(this.txtValueField.getText().equalsIgnoreCase("n/a")){
		      // An n/a field is accepted only while the checkbox shows inherited and the parent
		      // value is itself n/a.
		      if(this.getCbInh().getState() == Inheritance.INHERITED && this.valueParent.equalsIgnoreCase("n/a")){
		        isContentValid = true;
		      } else { 
		          isContentValid = false;
		          errorInput("contains N/A, which is invalid");
		      }    
		    } else if(this.txtValueField.getText().equalsIgnoreCase("")){
		      try {
		        // An empty field is accepted only when the attribute is not inherited, the parent
		        // is n/a and there was no earlier value; a null valueParent or valueBefore throws
		        // here and is caught below as a missing value.
		        if(this.getCbInh().getState() == Inheritance.NOT_INHERITED && this.valueParent.equalsIgnoreCase("n/a") && this.valueBefore.equalsIgnoreCase("")){
		          isContentValid = true;
		        } else { 
		        	isContentValid = false;
		        	errorInput("does not contain a value");
		        }
		      } catch (NullPointerException e) {
		    	  isContentValid = false;
		    	  errorInput("does not contain a value");
		      }
		    } else { 
		      try {       
		        // The typed number is in display units, so it is inverted first to compare like
		        // with like against min and max. The original value, shown as getGUI formats it,
		        // is taken as it is.
		        String text = txtValueField.getText();
		        tempValue = text.equals(MeasurementUtility.parseAreaUnitToString(getOriginalValue())) ? getOriginalValue()
		        		: MeasurementUtility.invertUnit(Double.parseDouble(text));
		        System.out.println("AreaAttProxy.validateValue()...tempValue: " + tempValue);
		        // Both bounds are inclusive and are in stored units, which is why the typed number
		        // was inverted first.
		        if(  tempValue >= this.getMinValue()  &&  tempValue <= this.getMaxValue()){
		          txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
		          isContentValid = true;
		        } else {
		        	isContentValid = false;
		        	// The bounds are formatted back into display text so the message matches the
		        	// units the user typed in.
		        	errorInput("value must be between " + MeasurementUtility.parseAreaUnitToString(getMinValue()) + " and " + MeasurementUtility.parseAreaUnitToString(getMaxValue()));
		        }      
		      } catch(NumberFormatException nfe){
		        isContentValid = false;
		        errorInput("contains invalid number");
		      }
		    }
		    
		    setContentsValid(isContentValid);
		    return isContentValid;
		  }
  
  
	  public JComponent getPropertyEditorGUI(String valueBefore, Inheritance inheritanceStatus) {
	    return super.getPropertyEditorGUI(valueBefore, inheritanceStatus);
	  }
	
	  public JPanel getGUI(String value, Inheritance inheritanceStatus) {
    
	    addCommonGUIComponents();
	    JPanel valuePanel = new JPanel();
	    valuePanel.setLayout(new BorderLayout());
	    
	    // A supplied value is shown as it is; with none, the formatted original is shown and also
	    // recorded as valueBefore, so an untouched field matches it textually.
	    if(value != null){
	      this.txtValueField.setText(value);
	    } else {
	      this.txtValueField.setText(MeasurementUtility.parseAreaUnitToString(this.getOriginalValue()));
	      this.valueBefore = MeasurementUtility.parseAreaUnitToString(this.getOriginalValue());
	    }

	    valuePanel.add(this.txtValueField, BorderLayout.CENTER);

	    // The inheritance status determines whether the field goes to
	    // the inherited, not-inherited or varies state.
	    this.setLabelText();
	    this.inheritanceStatus = inheritanceStatus;

	    if (inheritanceStatus == Inheritance.INHERITED
	        || inheritanceStatus == Inheritance.VARIES){
	      this.disableInput();
	      getCbInh().setState(inheritanceStatus);
	      this.txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
	    } else if (inheritanceStatus == Inheritance.NOT_INHERITED) {
	      this.enableInput();
	      getCbInh().setState(Inheritance.NOT_INHERITED);
	      this.txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
	    }
	    
	    // INDICATOR is treated as not inherited and gets no checkbox; because the parameter is
	    // rewritten here, isOriginallyInherited records NOT_INHERITED rather than INDICATOR.
	    if (inheritanceStatus == Inheritance.INDICATOR) {
	        inheritanceStatus = Inheritance.NOT_INHERITED;
	        this.enableInput();
            getCbInh().setState(Inheritance.NOT_INHERITED);
            this.txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
	    } else if (this.valueParent != null) {
	        // Only offer the inheritance checkbox when there is a parent value.
	        valuePanel.add(this.getCbInh(), BorderLayout.EAST);
	    }
    
	    isOriginallyInherited = inheritanceStatus;
	    JPanel rootPanel = getPanel(); 
	    
	    rootPanel.add(valuePanel); 
	    
	    rootPanel.revalidate(); 

	    //Disable non-editable components.
	    if (!this.isEditable()) {
	      // Non-editable proxies disable the checkbox, the field and the panel; the auto-inherited
	      // step below runs after this and calls enableInput again.
	      this.getCbInh().setEnabled(false);
	      this.txtValueField.setEnabled(false);
	      rootPanel.setEnabled(false);
	    }

	    //Enable editing for auto-inherited attributes.
	    if (isAutoInherited()) {
	    	// Auto-inherited attributes lose the checkbox entirely and take input.
	    	valuePanel.remove(getCbInh());
	    	enableInput();
	    }

	    return rootPanel;
	  }
	  
	  /**
	   * Null and empty text are returned unchanged; other text is parsed with parseUnitToDouble,
	   * inverted back into stored units and rendered in Double's string form. If parsing fails,
	   * the stack trace is printed and the raw text is returned.
	   */
	  public String getValueAfter(){
	      String tempValueAfter = valueAfter;
	      if(valueAfter == null || valueAfter.equalsIgnoreCase("")){
	        tempValueAfter = valueAfter;
	      } else { 
	        try { 
	          double tempValue = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(valueAfter));
	          tempValueAfter = tempValue + "";

	        } catch(NumberFormatException nfe){
	          nfe.printStackTrace();
	        }
	      }
	      
	      return tempValueAfter;
	  }
	  

	  public Class getAttributeClass(){ 
	    return LinearUnitAttribute.class;
	  }

	  public JComponent getDataEditorComponent(){
		  // The overridden insets pad the panel by 50 pixels at the top, 100 at the left, and 300
		  // each at the bottom and right.
		  JPanel jPanel = new JPanel(){
			    public Insets getInsets(){
			        return new Insets(50, 100, 300, 300);
			    }
		  };

	      // Three rows of two cells: the minimum label and field, a row of two blank labels as
	      // spacing, then the maximum label and field.
	      jPanel.setLayout(new GridLayout(3, 2));
	      jPanel.setBorder(BorderFactory.createTitledBorder("Constraints"));

	      jPanel.add(new JLabel("Minimum Value:"));
	      // txtMinValue and txtMaxValue are reassigned on every call, so the proxy holds only the
	      // fields of the most recent panel.
	      this.txtMinValue = new JTextField(MeasurementUtility.parseAreaUnitToString(this.getMinValue()));
	      jPanel.add(this.txtMinValue);
	      
	      jPanel.add(new JLabel(""));
	      jPanel.add(new JLabel(""));
	      jPanel.add(new JLabel("Maximum Value:"));
	      this.txtMaxValue = new JTextField(MeasurementUtility.parseAreaUnitToString(this.getMaxValue()));
	      jPanel.add(this.txtMaxValue);

	      return jPanel;

	    }
	  
	  public void setOriginalValueAsString(String newOriginalValue) {
		    try {
		      this.setOriginalValue((float)MeasurementUtility.parseUnitToDouble(newOriginalValue));
		    } catch (NumberFormatException nfe) {
		      // On a parse failure, only n/a gets a fallback to the parent value. setValueParent
		      // stores that value already formatted, so it goes through the same unit parser.
		      System.err.println("ERROR! [AreaUnitAttributeProxy.setOriginalValueAsString] " +
		          "New value type is invalid");
		      if(newOriginalValue.equalsIgnoreCase("n/a")) //Default to inherited value
		      {
		        this.setOriginalValue((float)MeasurementUtility.parseUnitToDouble(this.valueParent));
		      }
		    }
		  }
	    
	  public void setValueParent(String valueParent) {
	    // The raw parent number is stored formatted for display. A non-numeric parent is reported
	    // and leaves the previous valueParent in place, while null clears it.
	    if(valueParent != null){
	      try {
	        this.valueParent = MeasurementUtility.parseAreaUnitToString(Float.parseFloat(valueParent));
	      } catch(NumberFormatException nfe){
	        System.out.println("ERROR [AreaUnitAttributeProxy.setValueParent] " +
	            "valueParent is invalid");
	      }
	    } else { 
	    	this.valueParent = null;
	    }
	  }
	  

}
