/*
 * Treats a float attribute as a currency amount. For display, a number gets the selected
 * currency's name before or after it, depending on the configured position. For parsing, the home
 * currency string is removed first. validateValue decides whether "n/a", empty text or a number is
 * allowed, checks the number against the inclusive bounds, and colours the field. getValueAfter
 * hands back plain number text.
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

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.CurrencyAttribute;
import net.lanmerex.icelib.ui.CommonListItem;

public class CurrencyAttributeProxy extends FloatAttributeProxy {

	public CurrencyAttributeProxy(String key, String prompt, int order,
			boolean editable, float min, float max, float value,
			String valueParent) {
		super(key, prompt, order, editable, min, max, value, valueParent);
	}

	public CurrencyAttributeProxy(String key, String prompt, int order,
			boolean editable, float min, float max, String valueParent) {
		super(key, prompt, order, editable, min, max, valueParent);
	}

	public CurrencyAttributeProxy(String key, String prompt) {
		super(key, prompt);
	}

    public boolean validateValue()
    {
		int isNumber = 0;
		// Text is checked in order: "n/a" (any case), then empty, then a number.
		String value = txtValueField.getText();
		boolean valid;

		if (txtValueField.getText().equalsIgnoreCase("n/a"))
		{
			// "n/a" is accepted only while the attribute is inherited and the parent value is also
			// "n/a".
			if ( getCbInh().getState()== CommonListItem.Inheritance.INHERITED && valueParent.equalsIgnoreCase("n/a") )
			{
				valid = true;
			}
			else
			{
				errorInput("contains N/A, which is invalid");
				valid = false;
			}
		}
		else if ( txtValueField.getText().equalsIgnoreCase("") )
		{
			try
			{
				// Empty text is accepted only when the attribute is not inherited, the parent is
				// "n/a" and the text before editing was empty. A null parent or null valueBefore
				// throws NullPointerException, which is reported as an empty value.
				if
				(
						(getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED)
						&&
						(valueParent.equalsIgnoreCase("n/a"))
						&&
						(valueBefore.equalsIgnoreCase(""))
				)
				{
					valid = true;
				}
				else
				{
					errorInput("does not contain a value");
					valid = false;
				}
			}
			catch (NullPointerException e)
			{
				errorInput("does not contain a value");
				valid = false;
			}
		}
		else
		{
			try
			{
				// Unparsable text throws and is reported as an invalid number.
				float f = Float.parseFloat(value.replaceAll(IceBoxConfiguration.getHomeCurrency(), ""));
			// The bounds are inclusive; for example, with min 0 and max 100, "150" fails and the
			// message shows both bounds in currency form.
			if
			(
				(f >= getMinValue())
				&&
				(f <= getMaxValue())
			)
			{
				txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
				valid = true;
			}
			else
			{
				errorInput("value must be between " + convertFromFloatToCurrency(getMinValue()) + " and " + 
				          convertFromFloatToCurrency(getMaxValue()));
				valid = false;
			}
			}
			catch(NumberFormatException ex)
			{
				valid = false;
				errorInput("contains invalid number");
			}
		}

		// The result is stored as well as returned, so isContentsValid reflects the latest check.
		setContentsValid(valid);

		return valid;
    }
    
    private float convertFromCurrencyToFloat(String currency)
    {
    	try
    	{
    	// replaceAll treats the home currency string as a regular expression. Text that still
    	// cannot be parsed gives 0 after the stack trace is printed.
    	return Float.parseFloat(
    			currency.replaceAll(IceBoxConfiguration.getHomeCurrency(), "")
    			);
    	}
    	catch (NumberFormatException e)
    	{
    		System.out.println("CurrencyAttributeProxy.convertFromCurrencyToFloat: " +
    				"invalid currency format");
    		e.printStackTrace();
    		return 0f;
    	}
    }
    
    private String convertFromFloatToCurrency(float number)
    {
    	// position 0: currency name goes before the number
    	if (IceBoxConfiguration.getHomeCurrencyPosition() == 0)
    	{
    		return IceBoxConfiguration.getSelectedCurrency().getName() + number;
    	}
    	else
    	{
    		return number + IceBoxConfiguration.getSelectedCurrency().getName();
    	}
    }

    public JComponent getPropertyEditorGUI(String valueParent, CommonListItem.Inheritance isOriginallyInherited)
    {
		return super.getPropertyEditorGUI( valueParent, isOriginallyInherited);
    }


   
    public JPanel getGUI(String nonInheritedValue, CommonListItem.Inheritance inh)
    {
        addCommonGUIComponents();
        JPanel pValue = new JPanel();
        pValue.setLayout(new BorderLayout());
        // A given nonInheritedValue is shown as is. Otherwise the original value is shown in
        // currency form and becomes valueBefore, the baseline for later comparison.
        if(nonInheritedValue != null)
        {
        	txtValueField.setText(nonInheritedValue);
        }
        else
        {
        	txtValueField.setText(convertFromFloatToCurrency(getOriginalValue()));
        	valueBefore = convertFromFloatToCurrency(getOriginalValue());
        }
        pValue.add(txtValueField, BorderLayout.CENTER);
        setLabelText();
        
        inheritanceStatus = inh;

        // INHERITED and VARIES lock the field and mirror the state on the checkbox, while
        // NOT_INHERITED unlocks it.
        if (inh == CommonListItem.Inheritance.INHERITED || inh == CommonListItem.Inheritance.VARIES)
        {
            disableInput();
            getCbInh().setState(inh);
            txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
        }
        else if (inh == CommonListItem.Inheritance.NOT_INHERITED)
        {
            enableInput();
            getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
            txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        }
        
        // INDICATOR is shown as not inherited and the checkbox is never added. In any other case
        // the checkbox is added only when a parent value exists.
        if (inh == CommonListItem.Inheritance.INDICATOR)
        {
        	inh = CommonListItem.Inheritance.NOT_INHERITED;
        	enableInput();
        	getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
        	txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        }
        else
        {
        	
        	if (valueParent != null)
        	{
        		pValue.add(getCbInh(), BorderLayout.EAST);
        	}
        }

        isOriginallyInherited = inh;

        JPanel aPanel = getPanel();
        aPanel.add(pValue);
    	aPanel.revalidate();

        //set editable
        if(!isEditable())
        {
            getCbInh().setEnabled(false);
            txtValueField.setEnabled(false);
            aPanel.setEnabled(false);
        }
        return aPanel;
    }

    public String getValueAfter()
    {
        String valueA = valueAfter;
        if (valueAfter != null && !valueAfter.equalsIgnoreCase(""))
        {
            // Stored text is stripped of the home currency and returned as float text; unparsable
            // text becomes "0.0".
            valueA = convertFromCurrencyToFloat(valueAfter) + "";
        }
        return valueA;
    }

    public Class getAttributeClass(){	
    	return CurrencyAttribute.class;
    }

    /**
     * The editor shows the bounds with the currency, so it is stripped before parsing.
     */
    @Override
    protected float parseBoundFromEditor(String text) {
    	return Float.parseFloat(text.replaceAll(IceBoxConfiguration.getHomeCurrency(), ""));
    }

    public JComponent getDataEditorComponent(){
		JPanel constraints = new JPanel(){
			public Insets getInsets(){
				return new Insets(50,100,300,300);
			}
		};
		
		constraints.setLayout(new GridLayout(3,2));
		constraints.setBorder(BorderFactory.createTitledBorder("Constraints"));
		
		constraints.add(new JLabel("Minimum Value:"));
		// The bounds are shown in currency form, and parseBoundFromEditor strips the home currency
		// string before parsing them back.
		txtMinValue = new JTextField(
				convertFromFloatToCurrency(getMinValue()));
		constraints.add(txtMinValue);
		constraints.add(new JLabel(""));
		constraints.add(new JLabel(""));
		constraints.add(new JLabel("Maximum Value:"));
		txtMaxValue = new JTextField(
				convertFromFloatToCurrency(getMaxValue()));
		constraints.add(txtMaxValue);		
		
		return constraints;
	}
    
    public void setOriginalValueAsString(String value) 
    {
      	try
      	{
    		// Unparsable text sets the value to 0, because the helper catches the parse error
    		// itself.
    		setOriginalValue(convertFromCurrencyToFloat(value));
      	}
      	catch (NumberFormatException e)
    	{
      		System.err.println("ERROR! [CurrencyAttributeProxy." +
    				"setOriginalValueAsString] New value type is invalid");
      		if (value.equalsIgnoreCase("n/a"))
      		{
          		setOriginalValue(convertFromCurrencyToFloat(valueParent));
      		}
    	}
    }
    
    public void setValueParent(String value) 
    {
    	if (value != null)
    	{
	    	try
	    	{
	    		// Numeric text is stored in currency form; for example, "5" becomes the currency
	    		// name plus "5.0" when the name goes first. Text that cannot be parsed leaves the
	    		// previous parent value in place.
	    		this.valueParent = convertFromFloatToCurrency(Float.parseFloat(value));
	    	}
	    	catch (NumberFormatException e)
	    	{
	    		System.out.println(
	    				"ERROR [CurrencyAttributeProxy.setValueParent] " +
	    				"valueParent is invalid" );
	    	}
    	}
    	else
    	{
    		this.valueParent = null;
    	}
    }
    
}
