/*
 * Binds one float attribute, bounded by minValue and maxValue, to a Swing text field and an
 * inheritance checkbox, and checks the typed text against those bounds and the parent's value. Key
 * releases and focus loss on the field run validateValue, which sets the field's colour and the
 * validity flag; focus loss then copies the text into valueAfter only when it is valid. getGUI
 * fills the field from a given value or from originalValue and enables or disables input by
 * inheritance status; handleInheritanceCheckboxEvent later swaps between the parent's value and
 * the field's own earlier value. saveFromGui reads the bound fields that getDataEditorComponent
 * creates, so the constraints editor has to be built first, while validateValueFromEditor expects
 * a twelve-entry comma list rather than one number.
 */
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

import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.utilities.IceOptionPane;

public class TransformAttributeProxy extends AttributeProxy
{
    /**
     * Inclusive bounds used by validateValue and containsValue; with the two-argument constructor
     * both stay at the default 0.0f until set, so only 0 passes the range check.
     */
    private float minValue;
    private float maxValue;
    private float originalValue;
    private String valueParent;
    private String valueBefore;
    private String valueAfter;
    /**
     * Set by getGUI before it is rewritten for INDICATOR, so disableInput leaves an INDICATOR row
     * editable.
     */
    private CommonListItem.Inheritance inheritanceStatus;
    public JTextField txtValueField=new JTextField();
    public JTextField txtMinValue;
    public JTextField txtMaxValue;
    
    /**
     * valueParent stays null here, so the empty-text branch of validateValue ends in its
     * NullPointerException handler and reports an error.
     */
    public TransformAttributeProxy(String key, String prompt)
    {
        super(key, prompt);
        
        FocusAdapter focus =  new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                // A non-editable field is not revalidated, so the result of the last check decides
                // whether its text becomes valueAfter.
                if (txtValueField.isEditable()) validateValue();
                
                if(isContentsValid())
            		valueAfter = txtValueField.getText();
                
                // Confirmed even when the text is invalid; valueAfter then keeps the last valid
                // entry.
                setValueConfirmed(true);
            }
        };
        
       KeyAdapter key1=new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {	
                // validateValue already records validity; passing its result here sets the same
                // flag again.
                setContentsValid(validateValue());
                setValueConfirmed(true);
            }
           
        };
        
        txtValueField.addKeyListener(key1);
        txtValueField.addFocusListener(focus);
    }
    
    public TransformAttributeProxy(final String key, String prompt,final int id,final boolean canInh,float originalValue,float originalMinValue,float originalMaxValue,String inheritedValue)
    {
        // inheritedValue becomes the parent value, which validateValue compares with "n/a" and
        // handleInheritanceCheckboxEvent copies into the field.
        this(key, prompt, id, canInh, originalMinValue, originalMaxValue, inheritedValue);
        this.originalValue=originalValue;
    }

    public TransformAttributeProxy(final String key, String prompt, final int id, final boolean canInh,
			float minValue, float maxValue, String parentValue)
    {
        super(key, prompt, id, canInh);
        this.minValue=minValue;
        this.maxValue=maxValue;
        valueParent=parentValue;
       
        FocusAdapter focus =  new FocusAdapter()
        {
            @Override
            public void focusLost(FocusEvent e)
            {
                if (txtValueField.isEditable()) validateValue();
                
                if(isContentsValid())
            		valueAfter = txtValueField.getText();
                
                setValueConfirmed(true);
            }
        };
        
       KeyAdapter key1=new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {	
                setContentsValid(validateValue());
                setValueConfirmed(true);
            }
        };
        
        txtValueField.addKeyListener(key1);
        txtValueField.addFocusListener(focus);
    }


    public void enableInput()
    {
        txtValueField.setEnabled(true);
        txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
    }
    
    public void disableInput()
    {
    	// An INDICATOR row keeps its field enabled, so this call has no effect on it.
    	if(this.inheritanceStatus!=CommonListItem.Inheritance.INDICATOR)
    	{
    		txtValueField.setEnabled(false);
            txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
    	}
    }
    
    public void errorInput(String message)
    {
        txtValueField.setBackground(TEXTFIELD_ERROR_COLOR);
        // Stored for getErrorMsg, which prefixes the prompt when the message is requested.
        errMessage = message;
    }
	
	@Override
	public void saveForRetrieval() {
		
		// Copies the text without checking it; callers here run it only after validateValue has
		// passed.
		this.valueAfter = this.txtValueField.getText();
		
	}


	@Override
	public boolean validateValue() {
		//value before might be blank, or might be n/a.
		//value after might be blank, or might be n/a. (or anything in between, as long as it's valid.)
		//NOTE: (1) n/a is valid ONLY if inheriting and parent value = n/a
		//(2) A parameter must be set, unless it's blank, isn't inheriting, the parent is n/a and there was no value before.
		boolean isContentsOfFieldValid=false;
		
		if(this.txtValueField.getText().equalsIgnoreCase("n/a"))
		{
			//the value n/a is only acceptable if inheriting, and the parent is n/a. Otherwise, invalid.
			if(this.getCbInh().getState()==CommonListItem.Inheritance.INHERITED && this.valueParent.equalsIgnoreCase("n/a"))
			{
				isContentsOfFieldValid=true;
			}
			else
			{
				errorInput("contains N/A, which is invalid");
			}
		}
		else if(this.txtValueField.getText().equalsIgnoreCase(""))
		{
			try{
				//If other requirements are met (see #2 above), and there is no valueBefore value, then it's valid.
				if(this.getCbInh().getState()==CommonListItem.Inheritance.NOT_INHERITED && this.valueParent.equalsIgnoreCase("n/a") && this.valueBefore.equalsIgnoreCase(""))
				{
					isContentsOfFieldValid=true;
				}
				else
				{
					errorInput("does not contain a value");
				}
			} catch (NullPointerException e){
				this.errorInput("does not contain a value");
			}
		}
		else
		{
			//parse as a float and check the range.
			try{
				float value=Float.parseFloat(this.txtValueField.getText());
				
				// For example, with bounds 0 and 10 the text "12.5" parses but fails here and
				// reports "value must be between 0.0 and 10.0"; float concatenation prints the
				// bounds with a decimal part.
				if(value>=minValue && value <= maxValue)
				{
					isContentsOfFieldValid=true;
					// Only this branch resets the error colour; every other branch leaves the
					// field in the error colour.
					this.txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
				}
				else
				{
					errorInput("value must be between " + minValue + " and " + maxValue);
				}
				
			} catch (NumberFormatException e){
				isContentsOfFieldValid=false;
				errorInput("contains invalid number");
			}
		}
		
		// Every branch reaches this line, so the validity flag always matches the returned result.
		setContentsValid(isContentsOfFieldValid);
		
		return isContentsOfFieldValid;
	}
		
	public float getMaxValue() {
		return this.maxValue;
	}


	@Override
	public String getMaxValueForEditor() {
		return this.getMaxValue()+"";
	}


	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}


	public float getMinValue() {
		return this.minValue;
	}


	@Override
	public String getMinValueForEditor() {
		return this.getMinValue()+"";
	}

	
	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}

	@Override
	public void setMaxValueFromEditor(String maxValue)
	{
		try
		{
			// When parsing fails, super is never called and the bound is left unchanged while a
			// dialog tells the user to enter a number.
			this.setMaxValue(Float.parseFloat(maxValue));
			super.setMaxValueFromEditor(maxValue);
		} catch (Exception e) {
			// Logs the exception's class and message to standard output before the dialog.
			System.out.println("Automatically Generated Exception Log(TransformAttributeProxy.java,271)[" + e.getClass()
					+ "]: " + e.getMessage());
			IceOptionPane.showMessageDialog(null, "Value must be a number");
		}
	}


	@Override
	public void setMinValueFromEditor(String minValue)
	{
		try
		{
			// Same order as setMaxValueFromEditor: the local bound is set before the superclass
			// sees the string.
			this.setMinValue(Float.parseFloat(minValue));
			super.setMinValueFromEditor(minValue);
		} catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(TransformAttributeProxy.java,285)[" + e.getClass()
					+ "]: " + e.getMessage());
			IceOptionPane.showMessageDialog(null, "Value must be a number");
		}
	}


	@Override
	public String getValueAfter() {
		return valueAfter;
	}


	@Override
	public void setValueAfter(String valueAfter) {
		this.valueAfter = valueAfter;
	}


	@Override
	public String getValueBefore() {
		return valueBefore;
	}


	@Override
	public void setValueBefore(String valueBefore) {
		this.valueBefore = valueBefore;
	}

	@Override
	public String getValueParent() {
		return valueParent;
	}
	


	@Override
	public void setValueParent(String parentValue) {
		this.valueParent=parentValue;
	}
	
	public float getOriginalValue()
    {
        return originalValue;
    }

	public boolean isInheritable()
    {
        return true;
    }
	
	@Override
	public JPanel getGUI()
	{
		// A null value makes getGUI show originalValue and store it as valueBefore.
		return this.getGUI(null, CommonListItem.Inheritance.INHERITED);
	}

	@Override
	public boolean isValueModified() {
		boolean isModified = false;
		
		// Concatenation turns a null valueBefore into "null", so any text other than "null" counts
		// as modified until valueBefore is set.
		if(!this.txtValueField.getText().equals(""+valueBefore))
			isModified=true;
		
		return isModified;
	}

	@Override
	public JComponent getPropertyEditorGUI(String value, CommonListItem.Inheritance status) {

		JPanel tempPanel = new JPanel();
		
		tempPanel.setBorder(new TitledBorder(this.getPrompt()));
		// A read-only label showing the class name and the given value; it has no input field.
		tempPanel.add(new JLabel(this.getClass().getSimpleName() + " - CurrentValue: " + value));
		
		return tempPanel;
	}


	@Override
	public JPanel getGUI(String value, CommonListItem.Inheritance status)
	{
		addCommonGUIComponents();
		
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		
		
		//If there is a value, set the text box to that value. If not, show the original value.
		if(value!=null)
		{
			// valueBefore is left as it was when an explicit value is passed.
			this.txtValueField.setText(value);
		}
		else
		{
			this.txtValueField.setText(""+this.originalValue);
			this.valueBefore=this.originalValue+"";
		}

		innerPanel.add(this.txtValueField, BorderLayout.CENTER);
		
		setLabelText();
		
		
		//------------------- determines inheritance behavior of values
		//if inheriting or varying, make it non-editable.
		//if not inherited, make it editable.
		
		this.inheritanceStatus=status;
		
		// The inheritance status was stored just before this check, so disableInput sees the new
		// status.
		if(status==CommonListItem.Inheritance.INHERITED || status==CommonListItem.Inheritance.VARIES)
		{
			//disable the row.

			disableInput();
			this.getCbInh().setState(status);
			this.txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
		}
		else if(status==CommonListItem.Inheritance.NOT_INHERITED)
		{
			//it will be inherited from its own instance, so enable the row.
			enableInput();
			this.getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
			this.txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);

		}

		// INDICATOR is turned into NOT_INHERITED below, so isOriginallyInherited never holds
		// INDICATOR and the checkbox is left off this row.
		if(status==CommonListItem.Inheritance.INDICATOR)
		{

			//enable the row.
			
			status=CommonListItem.Inheritance.NOT_INHERITED;
			enableInput();
			this.getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
			this.txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
			
		}
		else
		{
			// Without a parent value there is nothing to inherit, so the checkbox is not shown.
			if(this.valueParent!=null)
			{
				innerPanel.add(this.getCbInh(), BorderLayout.EAST);
			}
		}
		
		isOriginallyInherited=status;
		
		JPanel panel = this.getPanel();
		
		panel.add(innerPanel);
		panel.revalidate();
		
		// Runs after the inheritance settings, so a non-editable attribute ends up disabled
		// whatever its status.
		if(!this.isEditable())
		{
			//disable editing
			this.getCbInh().setEnabled(false);
			this.txtValueField.setEnabled(false);
			panel.setEnabled(false);
		}
		
		return panel;
	}
	
	public JPanel getGuiForDataViewer() {
		addCommonGUIComponents();
		
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		 
		// Writes a summary such as "Current: 1.0 Max: 10.0 Min: 0.0", which is not a number, so
		// validateValue would report an invalid number if it ran on this field.
		this.txtValueField.setText("Current: " + this.originalValue + " Max: " + this.getMaxValue() + " Min: " + this.getMinValue());
		
		
		
		innerPanel.add(this.txtValueField, BorderLayout.CENTER);
		
		setLabelText();
		
			//disable the row.

			disableInput();
			this.getCbInh().setState(CommonListItem.Inheritance.INHERITED);
			// Unlike getGUI, this always adds the checkbox, whether or not a parent value exists.
			innerPanel.add(this.getCbInh(), BorderLayout.EAST);

		JPanel panel = this.getPanel();
		
		panel.add(innerPanel);
		panel.revalidate();
		
		return panel;
	}

	@Override
	public String getErrorMsg() {
		// Returns null until errorInput has set a message.
		if (errMessage != null)
			return prompt + " " + this.errMessage;
		else
			return null;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public String getOriginalValueAsString() {
		
		return this.originalValue+"";
	}

	@Override
	public void setOriginalValueAsString(String value) {
		try{
			this.originalValue=Float.parseFloat(value);
		} catch (NumberFormatException e){
			System.err.println("ERROR! [EntityObject:setAttributeValue] New value type is invalid");
			// Falls back to the parent's number for "n/a"; a parent value that cannot be parsed
			// throws again, and this catch does not handle it.
			if(value.equalsIgnoreCase("n/a"))
				this.originalValue=Float.parseFloat(valueParent);
		}
	}

	@Override
	public Class getAttributeClass() 
	{
		return TransformAttribute.class;
	}

	@Override
	public JComponent getDataEditorComponent()
	{
		JPanel panel = new JPanel()
		{
			@Override
			public Insets getInsets()
			{
				// Fixed padding of 50 top, 100 left, 300 bottom and 300 right, whatever border is
				// set.
				return new Insets(50, 100, 300, 300);
			}
		};
		
		// Three rows by two columns: the two blank labels fill the middle row, putting space
		// between the minimum and maximum rows.
		panel.setLayout(new GridLayout(3, 2));
		panel.setBorder(BorderFactory.createTitledBorder("Constraints"));

		panel.add(new JLabel("Minimum Value:"));
		// Replaces any earlier field, so saveFromGui reads from the panel built most recently.
		txtMinValue = new JTextField(this.getMinValue() + "");
		panel.add(txtMinValue);
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		panel.add(new JLabel("Maximum Value:"));
		txtMaxValue = new JTextField(this.getMaxValue() + "");
		panel.add(txtMaxValue);
		
		return panel;
	}

	@Override
	public boolean saveFromGui(boolean shouldSave)
	{
		// The bounds are checked only after the superclass save succeeds; any failure returns
		// false at once.
		boolean saved = super.saveFromGui(shouldSave);
		if (saved)
		{
			float min = -1;
			float max = -1;
			
			String v = txtMinValue.getText();
			try
			{
				// Empty text, null and the literal "null" (any case) all count as an unset field.
				if (v != null && v.length() != 0 && !v.equalsIgnoreCase("null"))
				{
					min = Float.parseFloat(v);
					if (min < 0)
					{
						inputError("Minimum value field must be greater than 0");
						return false;
					}
					// Stored before the maximum is checked, so a later failure still leaves this
					// new minimum in place.
					this.setMinValue(min);
				} else
				{
					inputError("Minimum value field has not been set");
					return false;
				}
			} catch (NumberFormatException e)
			{
				inputError("Minimum value field must be a number");
				return false;
			}
			
			v = txtMaxValue.getText();

			try
			{
				if (v != null && v.length() != 0 && !v.equalsIgnoreCase("null"))
				{
					max = Float.parseFloat(v);
					if (max < 0)
					{
						inputError("Maximum value field must be greater than 0");
						return false;
					}
					this.setMaxValue(max);
				} else
				{
					inputError("Maximum value field has not been set");
					return false;
				}
			} catch (NumberFormatException nf)
			{
				inputError("Maximum value field must be a number");
				return false;
			}

			// Both bounds have already been stored here; for example, min 5 and max 2 are saved
			// and then the method returns false.
			if (min > max)
			{
				inputError("Maximum value cannot be less than the minimum value");
				return false;
			}

		} else
			// The super has failed in some way. Pass that fact along:
			return false;
		
		return saved;
	}

	@Override
	public boolean containsValue(Object value)
	{
		
		try{
			// Any object is accepted through its toString; for example, with bounds 0 and 10 both
			// 10 and "0" are contained, and "abc" gives false.
			float x = Float.parseFloat(value.toString());
			
			if(x<=this.maxValue && x>=this.minValue)
			{
				return true;
			}
			else
			{
				return false;
			}
		} catch (NumberFormatException nf) {
			System.err.println ("[FloatAttributeProxy:containsValue] Number format exception");
			return false;
		}
	}

	@Override
	public void handleInheritanceCheckboxEvent(MouseEvent e) {
		if(this.getCbInh().getState()==CommonListItem.Inheritance.NOT_INHERITED)
		{
			enableInput();
			// Going back to own input replaces an "n/a" shown from the parent with the value held
			// before editing.
			if(this.txtValueField.getText().equalsIgnoreCase("n/a"))
				this.txtValueField.setText(valueBefore);
		}
		else
		{
			disableInput();
			if(valueParent!=null)
			{
				// Any casing of the parent's "n/a" is shown as lowercase "n/a", which
				// validateValue accepts only while inheriting.
				if(valueParent.equalsIgnoreCase("n/a"))
					this.txtValueField.setText("n/a");
				else
					this.txtValueField.setText(valueParent);
			}
		}
		
		// Runs after the field text is replaced, so valueAfter follows the new text only when that
		// text is valid.
		validateValue();
		
		if(isContentsValid())
			saveForRetrieval();
	}

	@Override
	protected boolean validateValueFromEditor(String xyzdxyzd,
			Collection<String> errors)
	{
		//twelve comma-separated entries; entries 1-3, 5-7 and 9-11 may only contain digits, '-' and '.'
		boolean valid = false;
		// split drops trailing empty strings, so an input ending in a comma yields fewer than
		// twelve entries and fails.
		String[] values = xyzdxyzd.split(",");
		
		if (values.length == 12)
		{
			valid = true;
			// i takes 0, 4 and 8, so entries 0, 4 and 8 are never checked; the default string
			// passes with "NULL" in those places, and an empty entry also passes because its
			// character loop does not run.
			for (int i = 0; i < 10 && valid; i+=4)
				for (int j = 1; j < 4 && valid; ++j)
					for (int k = 0; k < values[i+j].length() && valid; ++k)
					{
						char c = values[i+j].charAt(k);
						valid = valid && ((Character.isDigit(c))||(c=='-')||(c=='.'));
					}
			
			if (!valid)
				errors.add("Value is Invalid! Must be in Format: \"NULL,0,0,0,NULL,0,0,0,NULL,1,1,1\"");
		} else
			errors.add("Value is Invalid! Must be in Format: \"NULL,0,0,0,NULL,0,0,0,NULL,1,1,1\"");
		
		
		return valid;
	}

	@Override
	public String getADefaultValue() {
		// Matches the format in the error messages above and passes validateValueFromEditor.
		return "NULL,0,0,0,NULL,0,0,0,NULL,1,1,1";
	}

	@Override
	public void setMaxValue(String maxValue)
	{
		// Null or unparsable text leaves the bound as it was without any message, unlike
		// setMaxValueFromEditor.
		if (maxValue != null)
		{
			try{
				this.maxValue=Float.parseFloat(maxValue);
			} catch (NumberFormatException e){};
		}
	}


	@Override
	public void setMinValue(String minValue)
	{
		// Same silent handling as setMaxValue(String): null or unparsable text leaves minValue
		// unchanged.
		if (minValue != null)
		{
			try{
				this.minValue=Float.parseFloat(minValue);
			} catch (NumberFormatException e){};
		}
		
	}
}
