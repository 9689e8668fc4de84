/*
 * Edits one attribute made of two sub-attributes: a linear-unit value and a boolean system flag.
 * getGUI and getPropertyEditorGUI look up both sub-proxies by key and take the value text field
 * and the checkbox from them. They remove those sub-proxies from the attribute explorer or
 * property editor, then place the text field in the centre of one panel and the checkbox to its
 * east. The checkbox state enables or disables the text fields. Each click on it writes the
 * current text and checkbox value back into the two sub-proxies and marks both modified.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.attributes.CombinedAttribute;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.icelib.ui.PropertyEditor;
import net.lanmerex.icelib.ui.icecheckbox.IceCheckBox;

/**
 * This class deals with Combined Attributes, which have a linear unit attribute
 * for its value and a boolean attribute for system values (indicates system 
 * value or non-system value). This methods validates the value of the combined
 * attribute, gets a panel containing the value field and the system field/checkbox,
 * and handles events for user actions.
 *
 */

public class CombinedAttributeProxy extends AttributeProxy
{

    /**
     * Text field used by the attribute explorer panel; getGUI replaces it with the linear-unit
     * sub-proxy's own field.
     */
    public JTextField txtValueField = new JTextField();
    /**
     * Text field used by the property editor panel; getPropertyEditorGUI replaces it with the
     * linear-unit sub-proxy's own field.
     */
    public JTextField newTxtValueField = new JTextField();

    /**
     * Sub-proxies that hold the combined attribute's parts; they are set each time a GUI is built
     * and stay null until then.
     */
    protected LinearUnitAttributeProxy luap = null;
    protected BooleanCheckBoxAttributeProxy bcap = null;

    private float originalValue;

    /**
     * Value of the same attribute on the parent; the constructors store it as given.
     */
    protected String valueParent;

    /**
     * Text before editing; isValueModified compares the current field text against it.
     */
    protected String valueBefore;
    /**
     * Text after editing, filled on focus loss and by saveForRetrieval.
     */
    protected String valueAfter;

    protected int inheritanceStatus;

    /**
     * Get the attribute key, the prompt(the name of the attribute),
     * the view order, the flag indicating whether this attribute is
     * editable, the minimum and maximum values of the attribute.
     * @param key
     * @param prompt
     * @param order
     * @param editable
     * @param min
     * @param max
     */
    public CombinedAttributeProxy(String key, String prompt, int order, boolean editable, float min, float max, float value, String valueParent)
    {
        // Chaining runs first, so the listeners are attached before the value is stored and
        // written to both text fields.
        this(key, prompt, order, editable, min, max, valueParent);
        this.originalValue = value;
        setText(getFormattedOriginalValue() + "");
    }

    public CombinedAttributeProxy(String key, String prompt, int order, boolean editable, float min, float max, String valueParent)
    {
        super(key, prompt, order, editable);

        this.valueParent = valueParent;

        // On focus loss, validation runs only for an editable field. The text is copied into
        // valueAfter when the contents are valid, and the value is marked confirmed either way.
        FocusAdapter focusHandler = new FocusAdapter(){
            public void focusLost(FocusEvent e){
                if (txtValueField.isEditable())
                {
                    validateValue();
                }

                if (isContentsValid())
                {
                    valueAfter = txtValueField.getText();
                }
                
                setValueConfirmed(true);
            }  // end focusLost()
        };

        // Every key release revalidates the text and stores the result as the contents-valid flag.
        KeyAdapter keyHandler = new KeyAdapter(){
            public void keyReleased(KeyEvent event){
               setContentsValid(validateValue());
               setValueConfirmed(true);
            }       // end keyReleased()
        };

        txtValueField.addKeyListener(keyHandler);
        txtValueField.addFocusListener(focusHandler);
    }

    public void enableInput()
    {
        txtValueField.setEnabled(true);
        newTxtValueField.setEnabled(true);
    }

    public void disableInput()
    {
        txtValueField.setEnabled(false);
        newTxtValueField.setEnabled(false);
    }

    public void errorInput(String errMessage)
    {
        txtValueField.setBackground(TEXTFIELD_ERROR_COLOR);
        this.errMessage = errMessage;
    }


    /**
     * Copies the current text into the linear-unit sub-proxy and the checkbox value into the
     * boolean sub-proxy, and flags both as modified. A key that maps to a proxy of another type
     * makes the cast throw ClassCastException.
     */
    public void saveForRetrieval()
    {
        valueAfter = txtValueField.getText();
        LinearUnitAttributeProxy attProxy = (LinearUnitAttributeProxy) 
          getAttributeProxyByKey(getActualAttributeKey());
        attProxy.setValueAfter(txtValueField.getText());
        attProxy.setModified(true);
        
        BooleanCheckBoxAttributeProxy apy = (BooleanCheckBoxAttributeProxy) 
         getAttributeProxyByKey(getSystemAttributeKey());
        apy.setValueAfter((apy.getCheckboxValue()));
        apy.setModified(true);
    }

    public boolean validateValue()
    {
        return  true;
    }

    public String getValueAfter()
    {
        // Returns valueAfter as stored, including null and the empty string.
        String valueA = valueAfter;
        if (valueAfter != null && !valueAfter.equalsIgnoreCase(""))
        {
            try
            {
                valueA = valueAfter + "";
            }
            catch(NumberFormatException e)
            {
                e.printStackTrace();
            }
        }
        return valueA;
    }
    
    public void setValueAfter(String valueAfter)
    {
        this.valueAfter = valueAfter;
    }
    
    public String getterValueAfter()
    {
    	return valueAfter;
    }

    public String getValueBefore()
    {
        return valueBefore;
    }

    public void setValueBefore(String valueBefore)
    {
        this.valueBefore = valueBefore;
    }

    public boolean isContentsValid()
    {
        return true;
    }

    public String getValueParent()
    {
        return valueParent;
    }

    public void setValueParent(String value)
    {
        this.valueParent = value;
    }

    public float getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(float originalValue) {
        this.originalValue = originalValue;
    }


    /**
     * Method specifies whether the attribute represented by this proxy
     * can be inherited.  By default, return true.  Subclasses can
     * override this if necessary.
     * @return
     */
    public boolean isInheritable()
    {
        return true;
    }
    
    public JPanel getGUI()
    {
        // With no explicit value, the explorer panel is built as inherited.
        return getGUI(null, CommonListItem.Inheritance.INHERITED);
    }

    public boolean isValueModified()
    {
    	boolean valueModified = false;
    	
        // Concatenation turns a null valueBefore into the text "null", so any other text then
        // counts as modified.
        if (!txtValueField.getText().equals(valueBefore + ""))
        {
            valueModified = true;
        }
        
        return valueModified;
    }

     /**
      * Builds the same layout as getGUI(String, Inheritance), but places it in the property editor
      * and puts the sub-proxy's field into newTxtValueField.
      */
     public  JComponent getPropertyEditorGUI(String valueParent, CommonListItem.Inheritance isOriginallyInherited)
    {
        luap = ((LinearUnitAttributeProxy) getAttributeProxyByKey(getActualAttributeKey()));

        PropertyEditor propEditor = PropertyEditor.getInstance();

        newTxtValueField =  luap.getTxtValueField();

        // The sub-proxies are taken out of the editor once their components have been borrowed, so
        // the combined panel carries them.
        propEditor.removeAttributeFromEditor(luap);

        bcap = ((BooleanCheckBoxAttributeProxy) getAttributeProxyByKey(getSystemAttributeKey()));

        IceCheckBox newCbSys= bcap.getValueField();

        propEditor.removeAttributeFromEditor(bcap);


        addCommonGUIComponents();

        JPanel pValue = new JPanel();
        pValue.setLayout(new BorderLayout());
        pValue.add(newTxtValueField, BorderLayout.CENTER);

        setLabelText();

        pValue.add(newCbSys, BorderLayout.EAST);

        this.isOriginallyInherited= isOriginallyInherited;

        JPanel aPanel = getPanel();
        aPanel.add(pValue);

        //set editable
        if(!isEditable())
        {
            // Only the text field and the panel are disabled here; the checkbox itself is left as
            // it is.
            newTxtValueField.setEnabled(false);
            aPanel.setEnabled(false);
        }


        // The checkbox's state sets the starting enable state: NOT_INHERITED enables both text
        // fields, and any other state disables them.
        if (newCbSys.getState() == CommonListItem.Inheritance.NOT_INHERITED)
        {
            enableInput();

        }
        else
        {
            disableInput();
        }
        aPanel.revalidate();

        // Each click reads the checkbox's new state, updates the enable state to match, and then
        // pushes both values into the sub-proxies.
        newCbSys.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                IceCheckBox check = (IceCheckBox) e.getSource();
                if (check.getState() != CommonListItem.Inheritance.NOT_INHERITED)
                {
                    disableInput();
                }
                else
                {
                    enableInput();
                }
                saveForRetrieval();
            }
        });

        return aPanel;
    }


    /**
     * Shared by the no-argument getGUI. The nonInheritedValue argument is not read here; the
     * displayed text comes from the linear-unit sub-proxy's field.
     */
    public JPanel getGUI(String nonInheritedValue, CommonListItem.Inheritance inh)
    {
    	luap = ((LinearUnitAttributeProxy) getAttributeProxyByKey(getActualAttributeKey()));

        AttributeExplorer attExp = AttributeExplorer.getInstance();

        txtValueField = luap.getTxtValueField();

        attExp.removeAttributeFromEditor(luap);


        bcap = ((BooleanCheckBoxAttributeProxy) getAttributeProxyByKey(getSystemAttributeKey()));

        IceCheckBox cbSys= bcap.getValueField();

        attExp.removeAttributeFromEditor(bcap);

        addCommonGUIComponents();

        JPanel pValue = new JPanel();

        pValue.setLayout(new BorderLayout());
        pValue.add(txtValueField, BorderLayout.CENTER);

        setLabelText();

        pValue.add(cbSys, BorderLayout.EAST);

        this.isOriginallyInherited= inh;

        JPanel aPanel = getPanel();
        aPanel.add(pValue);

        //set editable
        if(!isEditable())
        {
            txtValueField.setEnabled(false);
            aPanel.setEnabled(false);
        }


        if (cbSys.getState() == CommonListItem.Inheritance.NOT_INHERITED)
        {
            enableInput();

        }
        else
        {
            disableInput();
        }
        aPanel.revalidate();

        cbSys.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                IceCheckBox check = (IceCheckBox)e.getSource();
            	if (check.getState() != CommonListItem.Inheritance.NOT_INHERITED)
                {
                    disableInput();
                }
                else
                {
                    enableInput();
                }
                saveForRetrieval();

            }


        });

        return aPanel;
    }


    /**
     * Builds a read-only panel from the current text field and the inheritance checkbox; input is
     * always disabled.
     */
    public JPanel getGuiForDataViewer()
    {
        addCommonGUIComponents();

        JPanel pValue = new JPanel();

        pValue.setLayout(new BorderLayout());
        pValue.add(txtValueField, BorderLayout.CENTER);

        setLabelText();
        disableInput();

        pValue.add(getCbInh(), BorderLayout.EAST);

        JPanel aPanel = getPanel();
        aPanel.add(pValue);

        aPanel.revalidate();

        return aPanel;
    }

    public String getErrorMsg()
    {
        // The prompt is put in front of the message; for example, prompt "Width" and message
        // "contains invalid number" give "Width contains invalid number". Without a message the
        // result is null.
        if (errMessage != null)
            return prompt + " " + errMessage;
        else
            return null;
    }

    @Override
    public String toString(){
    	
    	return super.toString();
    }

    @Override
    public String getOriginalValueAsString()
    {
        // For example, 2.5f becomes "2.5".
        return "" + originalValue;
    }

    @Override
    public void setOriginalValueAsString(String value){
    }

    @Override
    public Class getAttributeClass(){
        return CombinedAttribute.class;
    }

    @Override
    public JComponent getDataEditorComponent(){
    	// The fixed insets reserve margin space around the grid.
    	JPanel constraints = new JPanel(){
    		public Insets getInsets(){
    			return new Insets(50,100,300,300);
    		}
    	};
    	
    	// The 3x2 grid fills row by row: the minimum label and a blank, then two blanks, then the
    	// maximum label in the last row.
    	constraints.setLayout(new GridLayout(3,2));
    	constraints.setBorder(BorderFactory.createTitledBorder("Constraints"));
    	
    	constraints.add(new JLabel("Minimum Value:"));
    	constraints.add(new JLabel(""));
    	constraints.add(new JLabel(""));
    	constraints.add(new JLabel("Maximum Value:"));
    	    	
    	return constraints;
    }
     
    public boolean saveFromGui(boolean inheritanceStateWhenSaving) {
        //do nothing
        return true;
    }

    protected String formatValue(String aValue) {
        // does nothing special, just returns the value passed in
        return aValue;
    }

    @Override
    public boolean containsValue(Object valueToSearch)
    {
     return true;

    }

    @Override
    public String getFormattedOriginalValue() {
        return ("" + getOriginalValue());
    }

    public void handleInheritanceCheckboxEvent(MouseEvent e)
    {
    
    }
    

	@Override
	protected boolean validateValueFromEditor(String newValue,
			Collection<String> interestedItems) {
		return true;
	}

	@Override
	public String getADefaultValue() {
		return "";
	}
    /**
     * Writes both text fields, so the explorer panel and the editor panel start with the same
     * text.
     */
    private void  setText(String s)
    {
        txtValueField.setText(s);
        newTxtValueField.setText(s);
    }		

	public void setMaxValue(String maxValue)
	{
				
	}

	public void setMinValue(String minValue)
	{

	}
}
