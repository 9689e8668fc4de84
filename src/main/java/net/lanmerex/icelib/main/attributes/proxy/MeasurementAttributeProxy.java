package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MeasurementUtility;

/**
 * Edits a FloatAttribute as a length. The min, max and original values are held in inches. The
 * text field shows and accepts text in the universal unit through MeasurementUtility.
 */
public class MeasurementAttributeProxy extends AttributeProxy {
	private float 		minValue;
	private float		maxValue;
	private float 		originalValue;

	/**
	 * valueParent is the parent's value as text, and "n/a" marks a parent without a value.
	 * valueBefore is the text shown when the GUI was built. valueAfter is the last accepted text.
	 */
	private String		valueParent;
	private String		valueBefore;
	private String  	valueAfter;

	public JTextField txtValueField = new JTextField();
	public JTextField txtMinValue;
	public JTextField txtMaxValue;
	
	private CommonListItem.Inheritance inheritanceStatus;

	/**
	 * Delegates first so the limits and listeners are in place, then fills the field with the
	 * original value in the universal unit.
	 */
	public MeasurementAttributeProxy(String key, String prompt, int verbosity, boolean modifiable, float minValue, float maxValue, float originalValue, String parent) {
        this(key,prompt, verbosity, modifiable, minValue, maxValue, parent);
		this.originalValue = originalValue;
		this.txtValueField.setText(getOriginalValueStringInUniversalUnit());
	}

	public MeasurementAttributeProxy(String key, String prompt, int verbosity, boolean modifiable, float minValue, float maxValue, String parent) {
        super(key,prompt,verbosity,modifiable);
      
        this.minValue = minValue;
		this.maxValue = maxValue;
		this.valueParent = parent;

        // Validates and stores the value when the field loses focus
		FocusAdapter focusListener = new FocusAdapter() {
			public void focusLost(FocusEvent event) {

                // Only validate if the field is still editable
                if (txtValueField.isEditable()) {
                    validateValue();
                }
                if (isContentsValid()) {
                    valueAfter = txtValueField.getText();
                }
                setValueConfirmed(true);
            }
		};

		// Re-validates on every key release so validity and field colour follow the typing.
		KeyAdapter keyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent event) {
                setContentsValid(validateValue());
                setValueConfirmed(true);
            }
		};

		txtValueField.addKeyListener(keyListener);
		txtValueField.addFocusListener(focusListener);
	}

	
	public void enableInput() {
		this.txtValueField.setEnabled(true);
		this.txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
	}

	/**
	 * A proxy whose stored status is INDICATOR keeps its field enabled even when asked to disable.
	 */
	public void disableInput() {
		
		if(this.inheritanceStatus != CommonListItem.Inheritance.INDICATOR){
		this.txtValueField.setEnabled(false);
		this.txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);}
	}

	/**
	 * Only records the message and colours the field. The caller sets contents validity
	 * separately.
	 */
	public void errorInput(String errMessage) {
		this.txtValueField.setBackground(TEXTFIELD_ERROR_COLOR);
		this.errMessage = errMessage;
	}
    
    
    /**
     * Saves the value in the GUI as valueAfter.
     */
    public void saveForRetrieval() {
        valueAfter = txtValueField.getText();
    }
    /**
     * return true if the field holds a valid measurement within the allowed range
     */
	public boolean validateValue() {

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
				// Bounds are compared in inches, but the error message shows them converted back
				// to the universal unit.
				double inchValue = parseStringToDoubleInInch(txtValueField.getText());

				if (inchValue < getMinValue() || inchValue > getMaxValue()) {
					this.errorInput("value must be between " + getMinValueStringInUniversalUnit() + " and " + getMaxValueStringInUniversalUnit());
					setContentsValid(false);
				} else {
					// Only the in-range branch restores the enabled colour. Error paths keep the
					// error colour until a later check passes.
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
    
    
    //=======================================
    // Getters and Setters
    //=======================================
	/**
	 * Gets maxValue
	 *
	 * @return Value of maxValue
	 */
	public float getMaxValue() {
		return (this.maxValue);
	}
    /**
     * The editor gets the raw inch float as text, e.g. "36.0", not the universal-unit form.
     */
    @Override
    public String getMaxValueForEditor(){
        return getMaxValue()+"";
    }
    
    
    
    /**
     * Sets maxValue
     *
     * @param  maxValue Value to assign to this.maxValue
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }
    
	/**
	 * Gets minValue
	 *
	 * @return Value of minValue
	 */
	public float getMinValue() {
		return (this.minValue);
	}
    @Override
    public String getMinValueForEditor(){
        return getMinValue()+"";
    }
    
    
    /**
     * Sets minValue
     *
     * @param  minValue Value to assign to this.minValue
     */
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }
    
    /**
     * A parse failure changes nothing and shows a dialog. The local max is set before the
     * superclass call, so it stays changed if that call throws.
     */
    @Override
    public void setMaxValueFromEditor(String value){
        try{
            setMaxValue(Float.parseFloat(value));
            super.setMaxValueFromEditor(value);
        }catch (Exception e){
            System.out.println("Automatically Generated Exception Log(MeasurementAttributeProxy.java,245)[" + e.getClass() + "]: " + e.getMessage());
            IceOptionPane.showMessageDialog(null, "Value must be a number");
        }
    }
    @Override
    public void setMinValueFromEditor(String value){
        try{
            setMinValue(Float.parseFloat(value));
            super.setMinValueFromEditor(value);
        }catch (Exception e){
            System.out.println("Automatically Generated Exception Log(MeasurementAttributeProxy.java,259)[" + e.getClass() + "]: " + e.getMessage());
            IceOptionPane.showMessageDialog(null, "Value must be a number");
        }
    }
    
    /**
	 * Gets valueAfter
	 *
	 * @return Value of valueAfter
	 */
	public String getValueAfter() {
        // Returns the accepted text converted to an inch value string. Null or empty is returned
        // as is, and unparseable text is returned unchanged after the stack trace.
        String returnValue = this.valueAfter;
        if (this.valueAfter != null && !this.valueAfter.equalsIgnoreCase("")) {
            try {
			    returnValue=(parseStringToDoubleInInch(valueAfter) +"");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
		} 
        return returnValue;
	}

    /**
     * Sets valueAfter
     *
     * @param  valueAfter Value to assign to this.valueAfter
     */
    public void setValueAfter(String valueAfter) {
        this.valueAfter = valueAfter;
    }


    /**
     * Raw accepted text, without the inch conversion done by getValueAfter.
     */
    public String getterValueAfter() {
		return valueAfter;
	}
    


	public String getValueBefore() {
		return (this.valueBefore);
	}

	
	public void setValueBefore(String valueBefore) {
		this.valueBefore = valueBefore;
	}

	
	public String getValueParent() {
		return (this.valueParent);
	}

	public void setValueParent(String valueParent) {
		this.valueParent = valueParent;
	}
    

	/**
	 * Gets originalValue
	 *
	 * @return Value of originalValue
	 */
	public float getOriginalValue() {
		 return ( this.originalValue ) ;
	}

	/**
	 * Sets originalValue
	 *
	 * @param  originalValue Value to assign to this.originalValue
	 */
	public void setOriginalValue(float originalValue) {
		this.originalValue = originalValue;  
	}

    public boolean isInheritable() {
        return true;
    }

    public JPanel getGUI(){
      return getGUI(null, CommonListItem.Inheritance.INHERITED);
    }

    /**
     * Compares text with valueBefore. "" + null is "null", so with no valueBefore any text other
     * than "null" reads as modified.
     */
    @Override
    public boolean isValueModified() {
        boolean modified = false;
        if(!txtValueField.getText().equals(""+valueBefore)){
           modified = true;
        }
        return modified;
    }


    public JComponent getPropertyEditorGUI(String propertyValue, CommonListItem.Inheritance inh){
        JPanel panel = new JPanel();
        TitledBorder border = new TitledBorder(getPrompt());
        panel.setBorder(border);
        JLabel label = new JLabel(getClass().getSimpleName() + " - CurrentValue: "+ propertyValue);
        panel.add(label);


        return panel;
    }


    /**
	 * Retrieves the visual representation of the CommonListItem.
	 *
	 * @return JPanel comprising the visual representation of the CommonListItem.
	 * @param val the value to initialize this proxy with 
	 * @param inheritenceStatus the inheritance status of this commonlistitem
	 */
	public JPanel getGUI(String val, CommonListItem.Inheritance inheritenceStatus) {
		// Call addCommonGUIComponents here to initialize the main GUI Panel
		addCommonGUIComponents();

        JPanel valueConstGUI = new JPanel();
        valueConstGUI.setLayout(new BorderLayout());       
        
		if (val != null) {
			this.txtValueField.setText(val);
			} else {
			this.txtValueField.setText(getOriginalValueStringInUniversalUnit());
			this.valueBefore= getOriginalValueStringInUniversalUnit();
			}
			valueConstGUI.add(this.txtValueField, BorderLayout.CENTER);
			setLabelText();

			// Stored before the branches below so that disableInput can see an INDICATOR status.
			this.inheritanceStatus = inheritenceStatus;

		
		// VARIES is handled like INHERITED: the field is disabled and the checkbox shows VARIES.
		if (inheritenceStatus == CommonListItem.Inheritance.INHERITED || inheritenceStatus == CommonListItem.Inheritance.VARIES) {
				disableInput();
				this.getCbInh().setState(inheritenceStatus);
				txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
		} else if (inheritenceStatus == CommonListItem.Inheritance.NOT_INHERITED) {
			enableInput();
			this.getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
			txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
		}
		
		if(inheritenceStatus != CommonListItem.Inheritance.INDICATOR) {
			// The inheritance checkbox appears only when there is a parent value.
			if (valueParent != null) {
				valueConstGUI.add(this.getCbInh(), BorderLayout.EAST);
			}
		} else {
			// An INDICATOR is edited as not inherited. This local reassignment only changes what
			// isOriginallyInherited records; the stored status stays INDICATOR.
			inheritenceStatus = CommonListItem.Inheritance.NOT_INHERITED;
			enableInput();
			this.getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
			txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
		}
		this.isOriginallyInherited = inheritenceStatus;
		
        JPanel mainPanel = getPanel();
		mainPanel.add(valueConstGUI);
        mainPanel.revalidate();

        // A non-editable proxy ends with checkbox, field and panel disabled whatever the status.
        if(!isEditable()){
            getCbInh().setEnabled(false);
            this.txtValueField.setEnabled(false);
            mainPanel.setEnabled(false);
        }
		return mainPanel;
	}


    /**
     * Read-only summary on the shared txtValueField, so it overwrites any text an editing GUI
     * holds. The checkbox is forced to INHERITED.
     */
    public JPanel  getGuiForDataViewer(){

    	addCommonGUIComponents();

    	JPanel valueConstGUI = new JPanel();
    	valueConstGUI.setLayout(new BorderLayout());

    	this.txtValueField.setText("Current: "+ getOriginalValueStringInUniversalUnit() +" Max: "+getMaxValueStringInUniversalUnit()+" Min: "+getMinValueStringInUniversalUnit());

    	valueConstGUI.add(this.txtValueField, BorderLayout.CENTER);
		setLabelText();

    	disableInput();
		this.getCbInh().setState(CommonListItem.Inheritance.INHERITED);
		valueConstGUI.add(this.getCbInh(), BorderLayout.EAST);

		JPanel mainPanel = getPanel();
		mainPanel.add(valueConstGUI);
		mainPanel.revalidate();
	
		return mainPanel;
	}

	
	
	/**
	 * Null when no error has been recorded, otherwise the message prefixed with the prompt.
	 */
	public String getErrorMsg() {
		if (errMessage != null) {
			return (this.prompt + " " + errMessage);
		}
		
		return null;
	}

	
	public String toString() {
		return super.toString();
	}

	/**
	 * Here is where the subclasses need to override to parse their string appropriately
	 */
	@Override
	public String getOriginalValueAsString() {
		// Raw inch float as text, e.g. "36.0".
		return this.originalValue +"";
	}

	@Override
	public void setOriginalValueAsString(String newValue) {
		// "n/a" falls back to the parent's value. Other unparseable text leaves originalValue
		// unchanged. If the parent value also fails to parse, the exception propagates.
		try {
			this.setOriginalValue((float) parseStringToDoubleInInch(newValue));
		} catch (NumberFormatException e) {
			System.err.println("ERROR! [EntityObject:setAttributeValue] New value type is invalid");
			if(newValue.equalsIgnoreCase("n/a")){
				this.setOriginalValue((float) parseStringToDoubleInInch(valueParent));
			}
		}
	}

    /**
     * The attribute class this proxy offers a UI for
     * @return the attribute class
     */
    public Class getAttributeClass(){
        return FloatAttribute.class;
    }

    public JComponent getDataEditorComponent() {
		JPanel main = new JPanel() {
			public Insets getInsets() {
				return new Insets(50, 100, 300, 300);
			}
		};
		// Three rows of two. The two empty labels fill the middle row between the minimum and
		// maximum rows.
		main.setLayout(new GridLayout(3, 2));

		main.setBorder(BorderFactory.createTitledBorder("Constraints"));
		main.add(new JLabel("Minimum Value:"));
		
		txtMinValue = new JTextField(getMinValueStringInUniversalUnit());
		main.add(txtMinValue);
		main.add(new JLabel(""));
		main.add(new JLabel(""));

		main.add(new JLabel("Maximum Value:"));
		txtMaxValue = new JTextField("" + getMaxValueStringInUniversalUnit());
		main.add(txtMaxValue);

		return main;
	}


    /**
     * Requires getDataEditorComponent to have created the bound fields, and runs only after the
     * superclass save succeeds. Each bound must be present, not the text "null", a universal-unit number and
     * not negative. Min is stored before max is checked, so a later failure keeps the new min.
     * Equal min and max are accepted.
     */
    public boolean saveFromGui(boolean keyEditable){
        if(super.saveFromGui(keyEditable)){
            float newMinValue = -1;
            float newMaxValue = -1;
            float val;
            String minVal = txtMinValue.getText();
            String maxVal = txtMaxValue.getText();
            try {
				if (minVal != null && minVal.length() > 0 && !minVal.equalsIgnoreCase("null")) {
					val=(float) parseStringToDoubleInInch(minVal);
					if (val < 0) {
						this.inputError("Minimum value field must be greater than 0");
						return false;
					}
					setMinValue(val);
					newMinValue = val;
				} else {
                    this.inputError("Minimum value field has not been set");
                    return false;
                }
            } catch (NumberFormatException e) {
                this.inputError("Minimum value field must be a number");
                return false;
            }

            try {
				if (maxVal != null && maxVal.length() > 0 && !maxVal.equalsIgnoreCase("null")) {
					val=(float) parseStringToDoubleInInch(maxVal);
					if (val < 0) {
						this.inputError("Maximum value field must be greater than 0");
						return false;
					}
					  setMaxValue(val);
					  newMaxValue = val;
				} else {
                    this.inputError("Maximum value field has not been set");
                    return false;
                }
            } catch (NumberFormatException e) {
                this.inputError("Maximum value field must be a number");
                return false;
            }

            if (newMinValue > newMaxValue) {
                this.inputError("Maximum value cannot be less than the minimum value");
                return false;
            }
            
            return true;
        }
        return false;
    }

    /**
     *
     * @param value the value to test
     * @return true if value can be assigned to this proxy
     */
    public boolean containsValue(Object value){
        float number;
        try{
            number = Float.parseFloat(value.toString());
            if(number <= maxValue && number >= minValue){
                return true;
            }
        }catch (NumberFormatException e){
            System.err.println("[FloatAttributeProxy:containsValue] Number format exception");
            return false;
        }
        return false;
    }


    /**
     * This method will return the internal double value as a string in the appropriate universal unit.
     * @return The internal value of this attribute proxy in the correct universal unit as a string.
     */
    public String getOriginalValueStringInUniversalUnit(){
       return MeasurementUtility.parseUnitToString(getOriginalValue());
    }


    /**
     * Parses the text in the shown unit, then invertUnit turns it into inches.
     */
    protected double parseStringToDoubleInInch(String text){
        return MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(text));
    }

    /**
     * Returns the string representation in the appropriate universal unit of the max value in inch.
     * @return The internal max value of this attribute proxy in the correct universal unit as a string.
     */
    public String getMaxValueStringInUniversalUnit(){
        return MeasurementUtility.parseUnitToString(maxValue);
    }

     /**
     * Returns the string representation in the appropriate universal unit of the min value in inch.
     * @return The internal min value of this attribute proxy in the correct universal unit as a string.
     */
    public String getMinValueStringInUniversalUnit(){
        return MeasurementUtility.parseUnitToString(minValue);
    }

    /**
     * Unchecking re-enables the field and replaces an inherited "n/a" with valueBefore. Checking
     * copies the parent value into the field. A valid result is stored as valueAfter.
     */
    public void handleInheritanceCheckboxEvent(MouseEvent e) {

		if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED) {
			enableInput();
			
			/* An inherited "n/a" is not a valid number, so fall back to the value before. */
			
			 if(txtValueField.getText().equalsIgnoreCase("n/a"))
				{txtValueField.setText(valueBefore);		
			 }
			
		} else {
			
			disableInput();
			 if(valueParent!= null){
				 if(valueParent.equalsIgnoreCase("n/a")){
					 txtValueField.setText("n/a"); 
				 }else{
			txtValueField.setText(this.valueParent);}
			}
		}
		
		validateValue();
		if(isContentsValid()){
            this.saveForRetrieval();
		}
	}

    /**
     * Editor text is a plain float checked inclusively against the inch bounds. Any exception
     * counts as not a number.
     */
    protected boolean validateValueFromEditor(String value, Collection<String> errorMessages){
        try{
            float number = Float.parseFloat(value);
            if (number < getMinValue() || number > getMaxValue()){
               errorMessages.add("Invalid value for \""+prompt+"\", value must be between "+getMinValue()+" and "+getMaxValue());
               return false;
            }
        }catch (Exception e){
             System.out.println("Automatically Generated Exception Log(MeasurementAttributeProxy.java,665)[" + e.getClass() + "]: " + e.getMessage());
             errorMessages.add("Invalid Value! Value must be a number");
            return false;
        }
        return true;
    }

    /**
     * Empty default. validateValue accepts empty only under the conditions given there.
     */
    public String getADefaultValue(){
        return "";
    }

    /**
     * Null or unparseable text keeps the previous bound.
     */
    public void setMaxValue(String value){
        if(value!=null){
            try{
                maxValue=Float.parseFloat(value);
            }catch (NumberFormatException nfe){
                // do nothing, if it was not a valid number, we retain the previous value
            }
        }

    }

    public void setMinValue(String value){
        if(value!=null){
            try{
                minValue=Float.parseFloat(value);
            }catch (NumberFormatException nfe){
                // do nothing, if it was not a valid number, we retain the previous value
            }
        }
    }
}
