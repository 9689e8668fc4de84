/*
 * Edits one float-valued attribute through two Swing text fields: txtValueField in the list-row
 * panel from getGUI and newTxtValueField in the panel from getPropertyEditorGUI. Key and focus
 * listeners copy text between the two fields, so both show the same value. Every check goes
 * through validateValue, which reads only txtValueField and tests "n/a", empty and numeric text
 * against the bounds and the inheritance checkbox. The checkbox handler swaps between the parent
 * value and the locally entered one, and saveForRetrieval stores the text in valueAfter. A
 * separate constraints panel edits the bounds, and saveFromGui parses, checks and stores them.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;

/**
 * Holds inclusive float bounds, a stored original value and three text snapshots: valueBefore (the
 * text when the GUI was built), valueAfter (the last stored text) and valueParent (the inherited
 * value).
 */
public class FloatAttributeProxy extends AttributeProxy implements NumericAttributeProxy {
    /**
     * Inclusive lower bound used by validateValue and containsValue; the two-argument constructor
     * never sets it, so it stays 0.0f until a setter runs.
     */
    private float minValue;

    /**
     * Inclusive upper bound; like minValue it stays 0.0f under the two-argument constructor, so
     * only a value equal to 0 passes validateValue until bounds are given.
     */
    private float maxValue;
    
    /**
     * Float shown when a GUI is built with no explicit text; getDataViewer output also reads it.
     */
    private float originalValue;
    
    /**
     * Text of the parent's value, or "n/a" when the parent has none; null means no parent, so no
     * inheritance checkbox is added.
     */
    protected String valueParent;
    /**
     * Text the field held when the GUI was built; isValueModified compares against it and the
     * checkbox handler restores it.
     */
    protected String valueBefore;
    /**
     * Last text taken from the field; saveForRetrieval overwrites it on every commit.
     */
    protected String valueAfter;       
    /**
     * Status last passed to a GUI builder; disableInput reads it so an INDICATOR field is never
     * greyed out.
     */
    protected Inheritance inheritanceStatus;
    /**
     * Row field, and the only field validateValue reads; the property-editor field copies its text
     * here before validating.
     */
    public JTextField txtValueField     = new JTextField();
    protected JTextField newTxtValueField = new JTextField();
    
    
    /**
     * Bound fields built by getDataEditorComponent; saveFromGui reads them, so that panel must
     * exist before saving.
     */
    public JTextField txtMinValue;
    public JTextField txtMaxValue;
    
    
    /**
     * The delegated constructor wires the listeners first; originalValue is set before setText
     * because getFormattedOriginalValue reads it.
     */
    public FloatAttributeProxy(String key, String prompt,int ordinal, boolean editable, float minValue, float maxValue, float originalValue, String valueParent) {
        this(key, prompt,ordinal,editable,minValue,maxValue,valueParent);
        
        this.originalValue = originalValue;
        setText("" + getFormattedOriginalValue());
        
    }

    /**
     * Wires the same four listeners as the full constructor but leaves the bounds at 0 and
     * valueParent null.
     */
    public FloatAttributeProxy(String key, String prompt) {
        super(key,prompt);
        
        // On leaving the row field, validates only if it is editable, keeps valid text in
        // valueAfter, mirrors the text into the editor field and stores it.
        FocusAdapter valueFocusListener = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                System.out.println("Focus Lost on " + FloatAttributeProxy.this.key + " Old:" + valueBefore
                                + " After: " + txtValueField.getText());
                if(txtValueField.isEditable()) validateValue();
                
                if (isContentsValid()) {
                    valueAfter = txtValueField.getText();
                }
                
                setValueConfirmed(true);
                newTxtValueField.setText(txtValueField.getText());
                
                saveForRetrieval();
            }
        };
        
        // Validates on every key release so the background colour follows typing; only Enter also
        // stores the value.
        KeyAdapter valueKeyListener = new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
               
                setContentsValid(validateValue());
                setValueConfirmed(true);
                
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    validateValue();
                
                    if (isContentsValid()) {
                        valueAfter = txtValueField.getText();
                        
                        newTxtValueField.setText(txtValueField.getText());
                    }
                    
                    setValueConfirmed(true);
                    saveForRetrieval();
                }
            }
        };
        
        txtValueField.addKeyListener(valueKeyListener);
        txtValueField.addFocusListener(valueFocusListener);
        
        
        // Copies the editor text into txtValueField first, because validateValue reads only that
        // field.
        FocusAdapter newValueFocusListener = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                txtValueField.setText(newTxtValueField.getText());
                if(newTxtValueField.isEditable()) setContentsValid(validateValue());
                if (isContentsValid()) {
                    valueAfter = newTxtValueField.getText();
                }
                setValueConfirmed(true);
            }
        };
        
        // Mirrors each keystroke into the row field and revalidates there, without storing.
        KeyAdapter newValueKeyListener = new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                txtValueField.setText(newTxtValueField.getText());
                
                validateValue();
                setValueConfirmed(true);
            }
        };
        
        newTxtValueField.addFocusListener(newValueFocusListener);
        newTxtValueField.addKeyListener(newValueKeyListener);
    }
    
    /**
     * Stores the bounds and parent value, then wires the same listener pairs on both fields as the
     * two-argument constructor.
     */
    public FloatAttributeProxy(String key, String prompt, int ordinal, boolean editable, float minValue, float maxValue, String valueParent) {
        super(key,prompt,ordinal,editable);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.valueParent = valueParent;

        // Row field focus-lost: validate when editable, keep valid text, mirror into the editor
        // field, then store.
        FocusAdapter valueFocusListener = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                System.out.println("Focus Lost on " + FloatAttributeProxy.this.key + " Old:" + valueBefore
                                + " After: " + txtValueField.getText());
                if(txtValueField.isEditable()) {
                    validateValue();
                }
                
                if (isContentsValid()) {
                    valueAfter = txtValueField.getText();
                }
                
                setValueConfirmed(true);
                newTxtValueField.setText(txtValueField.getText());
                
               saveForRetrieval();
            }
        };
        
        // Every release revalidates; Enter additionally copies valid text to the editor field and
        // stores it.
        KeyAdapter valueKeyListener = new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                
                setContentsValid(validateValue());
                setValueConfirmed(true);
                
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    validateValue();
                
                    if (isContentsValid()) {
                        valueAfter = txtValueField.getText();
                        
                        newTxtValueField.setText(txtValueField.getText());
                    }
                    
                    setValueConfirmed(true);
                    
                    saveForRetrieval();
                }
            }
        };
        
        txtValueField.addKeyListener(valueKeyListener);
        txtValueField.addFocusListener(valueFocusListener);
        
        // Editor field focus-lost: push its text into the row field, validate that when editable,
        // and keep it in valueAfter if valid.
        FocusAdapter newValueFocusListener = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                txtValueField.setText(newTxtValueField.getText());
                if(newTxtValueField.isEditable()) {
                    setContentsValid(validateValue());           
                }
                if (isContentsValid()) {
                    valueAfter = newTxtValueField.getText();
                }
                setValueConfirmed(true);
            }
        };
        
        // Keeps the row field in step while typing in the editor field so validation sees the
        // latest text.
        KeyAdapter newValueKeyListener = new KeyAdapter() {
            public void keyReleased(KeyEvent event) {
                txtValueField.setText(newTxtValueField.getText());
                
                validateValue();
                setValueConfirmed(true);
            }
        };
        
        newTxtValueField.addFocusListener(newValueFocusListener);
        newTxtValueField.addKeyListener(newValueKeyListener);
    }
    
    /**
     * Enables and recolours both fields together, so the row view and the editor view stay alike.
     */
    public void enableInput()
    {
        txtValueField.setEnabled(true);
        txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        
        newTxtValueField.setEnabled(true);
        newTxtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
    }
    
    /**
     * Leaves both fields untouched while the status is INDICATOR, so those fields stay editable.
     */
    public void disableInput()
    {
        if (!(inheritanceStatus == Inheritance.INDICATOR)) {
            txtValueField.setEnabled(false);
            txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
            
            newTxtValueField.setEnabled(false);
            newTxtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
        }
    }

    /**
     * Colours only the row field; the message is kept for getErrorMsg, which prefixes the prompt.
     */
    public void errorInput(String errMessage)
    {
        txtValueField.setBackground (TEXTFIELD_ERROR_COLOR);
        this.errMessage = errMessage;
    }
    
    /**
     * Copies the row text into valueAfter whatever its validity, and fires a change event only
     * when isCausesImmediatelyResolve is set.
     */
    public void saveForRetrieval()
    {
        valueAfter = txtValueField.getText();
        if(isCausesImmediatelyResolve()) fireAttributeValueChanged();
    }

    /**
     * Three cases by text. "n/a" is valid only when the checkbox is INHERITED and the parent is
     * also "n/a". Empty text is valid only when not inherited, the parent is "n/a" and valueBefore
     * is empty, and a null in either goes to the catch and fails. Any other text must parse and
     * lie in [min, max]. With min 0 and max 10, "12.5" gives "value must be between 0.0 and 10.0",
     * while "NaN" parses but fails both comparisons.
     */
    public boolean validateValue() {
        
        boolean valid;
        
        int count = 0;
        
        
        if (txtValueField.getText().equalsIgnoreCase("n/a")) {
            
            if (getCbInh().getState() == Inheritance.INHERITED && valueParent.equalsIgnoreCase("n/a")) {
                valid = true;
            }
            else {
                errorInput("contains N/A, which is invalid");
                valid = false;
            }
        }
        else if(txtValueField.getText().equalsIgnoreCase("")) {
            try  {
                if(getCbInh().getState() == Inheritance.NOT_INHERITED && valueParent.equalsIgnoreCase("n/a") && valueBefore.equalsIgnoreCase("")) {
                    valid = true;
                } else {
                    errorInput("does not contain a value");
                    valid = false;
                }
            } catch(NullPointerException ne) {
                errorInput("does not contain a value");
                valid = false;
            }
        }
        else {
            try {
                float result = Float.parseFloat(txtValueField.getText());
                
                if (result >= getMinValue() && result <= getMaxValue()) {
                    txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
                    valid = true;
                }
                else {
                    errorInput("value must be between " + getMinValue() + " and "
                                + getMaxValue());
                    valid = false;
                }    
            }
            catch (NumberFormatException nfe) {
                valid = false;
                errorInput("contains invalid number");
            }
        }
        // Records the result so listeners can call isContentsValid afterwards without
        // revalidating.
        setContentsValid(valid);
        return valid;
    }

    public float getMaxValue() {
        return maxValue;
    }
    /**
     * Float-to-string concatenation, so a bound of 10 is shown as "10.0".
     */
    public String getMaxValueForEditor() {return getMaxValue() + "";}
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public float getMinValue() {
        return minValue;
    }
    public String getMinValueForEditor() {return getMinValue() + "";}
    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    /**
     * Any text containing "inf" in any case, such as "Infinity" or "-inf", sets Float.MAX_VALUE.
     * Null or unparsable text throws before the superclass call, so only the dialog appears and
     * the bound is left unchanged.
     */
    public void setMaxValueFromEditor(String maxValueForEditor) {
        try {
            if (maxValueForEditor.toLowerCase().contains("inf")) {
                setMaxValue(Float.MAX_VALUE);
            } else {
                setMaxValue(Float.parseFloat(maxValueForEditor));
            }
            // Reached only after the local bound is stored, so the superclass sees the same text
            // that was accepted here.
            super.setMaxValueFromEditor(maxValueForEditor);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(FloatAttributeProxy.java,404)["+e.getClass()+"]: " + e.getMessage());
            IceOptionPane.showMessageDialog(null, "Value must be a number");
        }
    }
    /**
     * "inf" maps to -Float.MAX_VALUE, the most negative finite float, so afterwards no finite
     * value falls below the minimum.
     */
    public void setMinValueFromEditor(String minValueForEditor) {
        try {
            if (minValueForEditor.toLowerCase().contains("inf")) {
                setMinValue(-Float.MAX_VALUE);
            } else {
                setMinValue(Float.parseFloat(minValueForEditor));
            }
            super.setMinValueFromEditor(minValueForEditor);
        } catch (Exception e) {
            // Null or unparsable input lands here after neither bound nor superclass state
            // changed.
            System.out.println("Automatically Generated Exception Log(FloatAttributeProxy.java,422)["+e.getClass()+"]: " + e.getMessage());
            IceOptionPane.showMessageDialog(null, "Value must be a number");
        }
    }
    /**
     * Returns valueAfter unchanged; null and empty strings pass through as they are.
     */
    public String getValueAfter() {
        String returnable = valueAfter;
        if (valueAfter != null && valueAfter.equalsIgnoreCase("")==false) {
            try {
                String newValue = valueAfter+"";
                returnable = newValue;
                
            } catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return returnable;
    }
    public void setValueAfter(String valueAfter) {
        this.valueAfter = valueAfter;
    }
    /**
     * Plain read of the field without going through getValueAfter.
     */
    public String getterValueAfter() {
        return valueAfter;
    }
    
    public String getValueBefore() {
        return valueBefore;
    }
    public void setValueBefore(String valueBefore) {
        this.valueBefore = valueBefore;
    }
    public String getValueParent() {
        return valueParent;
    }
    public void setValueParent(String valueParent) {
        this.valueParent = valueParent;
    }
    
    public float getOriginalValue() {
        return originalValue;
    }
    
    public void setOriginalValue(float value) {
        originalValue = value;
    }

    public boolean isInheritable() {
        return true;
    }
    
    public JPanel getGUI() {
        return getGUI(null, Inheritance.INHERITED);
    }
    
    /**
     * Compares against ""+valueBefore, so a null valueBefore becomes "null" and any other text
     * counts as modified.
     */
    public boolean isValueModified() {
        boolean modified = false;
        if (txtValueField.getText().equals(""+valueBefore)==false) {
            modified = true;
        }
        return modified;
    }
    
    /**
     * Builds the property-editor panel around newTxtValueField: the checkbox row is gridy 0 and
     * the field sits in the 200-pixel column at gridy 1. Null value text shows originalValue and
     * also resets valueBefore to it.
     */
    public JComponent getPropertyEditorGUI(String value, Inheritance inheritanceStatus) {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(getPrompt()));
        
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        
        c.fill = GridBagConstraints.HORIZONTAL;
        
        // Zero row heights let rows size to their content; the second row and the third column
        // take all extra space.
        final int[] rows = {0,0};
        gridBagLayout.rowHeights = rows;
        final double[] weights = {0.0d,1.0d};
        gridBagLayout.rowWeights = weights;
        
        final int[] columns = {5,200,30};
        gridBagLayout.columnWidths = columns;
        final double[] columnWeights = {0,0,1.0};
        gridBagLayout.columnWeights = columnWeights;
        panel.setLayout(gridBagLayout);
        
        // Set early so the status is known while the checkbox state is applied, then overwritten
        // below after INDICATOR and auto-inherit are folded in.
        this.isOriginallyInherited = inheritanceStatus;
        
        if (value != null) {
            setText(value);
        } else {
            setText(originalValue+"");
            valueBefore = originalValue+"";
        }

        c.gridx = 1;
        c.gridy = 1;
        panel.add(newTxtValueField,c);
        setLabelText();
        
       this.inheritanceStatus = inheritanceStatus;
        
        // Inherited or varying values stay editable only when alwaysEditable says so; the row
        // field is greyed either way.
        if (inheritanceStatus == Inheritance.INHERITED || inheritanceStatus == Inheritance.VARIES) {
            if (this.alwaysEditable()) {
                enableInput();
            } else {
                disableInput();    
            }
            
            setCheckboxState(inheritanceStatus);
            txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
        } else if (inheritanceStatus == Inheritance.NOT_INHERITED) {       
            enableInput();
            setCheckboxState(Inheritance.NOT_INHERITED);
        }
        
        boolean displayCheckbox = false;
        
        // Reassigns only the local parameter, so this.inheritanceStatus keeps INDICATOR and later
        // disableInput calls leave the fields alone.
        if (inheritanceStatus == Inheritance.INDICATOR || isAutoInherited()) {
            inheritanceStatus = Inheritance.NOT_INHERITED;
            enableInput();
            setCheckboxState(Inheritance.NOT_INHERITED);
        } else if (valueParent != null){
            displayCheckbox = true;
        }
        
        this.isOriginallyInherited = inheritanceStatus;
        
        if(displayCheckbox) {
            JPanel pnInhList = new JPanel();
            pnInhList.setLayout(new FlowLayout(FlowLayout.LEFT));
            pnInhList.setBackground(Color.WHITE);
            pnInhList.add(getNewCbInh().getLabel());
            pnInhList.add(getNewCbInh());
            c.gridx = 1;
            c.gridy = 0;
            panel.add(pnInhList,c);
        
        }
        
        // Read-only attributes override everything above, including the checkbox.
        if(!isEditable()) {
            disableInput();
            getNewCbInh().setEnabled(false);
            
            panel.setEnabled(false);
        }
        
        // Runs last, so auto-inherited attributes are editable even when isEditable is false.
        if(isAutoInherited())  {
            
            enableInput();
        }
        
        return panel;
    }
    
    /**
     * Builds the row panel; with null text the field shows formatValue(valueBefore) before
     * valueBefore is reset to the formatted original, so this order decides what is displayed.
     */
    public JPanel getGUI(String value, Inheritance inheritanceStatus) {
        addCommonGUIComponents();

        JPanel panel = new JPanel();
        panel.setBackground(Color.white);
        panel.setLayout(new BorderLayout());
        
        if (value != null) {
            setText(value);
        } else {
            setText(formatValue(valueBefore));
            valueBefore = getFormattedOriginalValue()+"";
        }

        panel.add(txtValueField,BorderLayout.CENTER);
        setLabelText();
        
       this.inheritanceStatus = inheritanceStatus;
        
        // Inherited or varying values are always greyed here, unlike the property editor, which
        // consults alwaysEditable.
        if (inheritanceStatus == Inheritance.INHERITED || inheritanceStatus == Inheritance.VARIES) {
            disableInput();
            setCheckboxState(inheritanceStatus);
            txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
        } else if (inheritanceStatus == Inheritance.NOT_INHERITED) {       
            enableInput();
            setCheckboxState(Inheritance.NOT_INHERITED);
            txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        }
        
        boolean displayCheckbox = false;
        
        // INDICATOR or auto-inherited values become local and editable, and no checkbox is shown;
        // the local reassignment leaves the stored status unchanged.
        if (inheritanceStatus == Inheritance.INDICATOR || isAutoInherited()) {
            inheritanceStatus = Inheritance.NOT_INHERITED;
            enableInput();
            setCheckboxState(Inheritance.NOT_INHERITED);
            txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        } else if (valueParent != null){
            displayCheckbox = true;
        }
        
        this.isOriginallyInherited = inheritanceStatus;
        if(displayCheckbox) panel.add(getCbInh(),BorderLayout.EAST);
        
        JPanel pnMain = getPanel();
        pnMain.add(panel);
        pnMain.revalidate();
        
        // Disables the checkbox and the row field directly, so an INDICATOR status cannot keep it
        // enabled.
        if(!isEditable()) {
            getCbInh().setEnabled(false);
            txtValueField.setEnabled(false);
            
            pnMain.setEnabled(false);
        }
        
        // Removes the checkbox if it was added and re-enables input after the editability check.
        if(isAutoInherited())  {
            panel.remove(getCbInh());
            enableInput();
        }
        
        // Runs once on build so the colour and the contents-valid flag match the initial text.
        validateValue();
        
        return pnMain;
    }
    
    /**
     * Read-only summary such as "Current: 2.5 Max: 10.0 Min: 0.0", with the checkbox forced to
     * INHERITED.
     */
    public JPanel getGuiForDataViewer(){
        addCommonGUIComponents();

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        
        txtValueField.setText("Current: " + getOriginalValue() + " Max: " + getMaxValue() + " Min: " + getMinValue());
        
        panel.add(txtValueField,BorderLayout.CENTER);
        setLabelText();
        disableInput();
        getCbInh().setState(Inheritance.INHERITED);
        panel.add(getCbInh(),BorderLayout.EAST);
        
        JPanel pnMain = getPanel();
        pnMain.add(panel);
        pnMain.revalidate();
        
        return pnMain;
    }
    /**
     * Joins prompt and message with a space, for example "Speed value must be between 0.0 and
     * 10.0"; null when errorInput never ran.
     */
    public String getErrorMsg()
    {
        if (errMessage != null) {
            return prompt + " " + errMessage;
        } else {
            return null;
        }
    }
    
    public String toString()
    {
        return super.toString();
    }
    
    public String getOriginalValueAsString() {
        return ""+originalValue;
    }

    /**
     * On a parse failure, "n/a" takes the parent's value instead; if valueParent is not numeric
     * either, that second NumberFormatException reaches the caller.
     */
    public void setOriginalValueAsString(String originalValue) {
        try {
            this.setOriginalValue(Float.parseFloat(originalValue));
            
        } catch (NumberFormatException e) {
            System.err.println("ERROR! [FloatAttributeProxy:setOriginalValueAsString] New value type is invalid");
            if (originalValue.equalsIgnoreCase("n/a")) {
                this.setOriginalValue(Float.parseFloat(valueParent));
            }
        }
    }
    
    public Class getAttributeClass() {
        return FloatAttribute.class;
    }

    /**
     * A 3x2 grid: a minimum row, a blank spacer row and a maximum row, with fixed insets. Each
     * call replaces txtMinValue and txtMaxValue with new fields.
     */
    public JComponent getDataEditorComponent() {
        JPanel panel = new JPanel() {
            public Insets getInsets(){ 
                return new Insets(50,100,300,300);
            } 
        };
        panel.setLayout(new GridLayout(3,2));
        
        panel.setBorder(BorderFactory.createTitledBorder("Constraints"));
        
        panel.add(new JLabel("Minimum Value:"));
        txtMinValue = new JTextField(""+this.getMinValue());
        panel.add(txtMinValue);
        panel.add(new JLabel(""));
        panel.add(new JLabel(""));
        panel.add(new JLabel("Maximum Value:"));
        txtMaxValue = new JTextField(""+this.getMaxValue());
        panel.add(txtMaxValue);

        return panel;
    }

    /**
     * Runs only when the superclass save succeeds. The minimum is checked and stored before the
     * maximum is read, so a bad maximum leaves the new minimum applied. With min "5" and max "2",
     * both are stored before the final check returns false.
     */
    public boolean saveFromGui(boolean invalid) {
        boolean ret = super.saveFromGui(invalid);

        float min = -1;
        float max = -1;
        if (ret) {
            
            String minText = txtMinValue.getText();
            String maxText = txtMaxValue.getText();

            try {
                if (minText == null || minText.length() == 0 || minText.equalsIgnoreCase("null")) {
                    this.inputError("Minimum value field has not been set");
                    return false;
                }
                min = parseBoundFromEditor(minText);
                // Negative bounds are rejected, so 0 is the smallest accepted value.
                if (min < 0){
                    this.inputError("Minimum value field must be greater than 0");
                    return false;    
                } else {
                    this.setMinValue(min);
                }
            } catch (NumberFormatException n) {
                this.inputError("Minimum value field must be a number");
                return false;
            }
            
            try {
                if (maxText == null || maxText.length() == 0 || maxText.equalsIgnoreCase("null")) {
                    this.inputError("Maximum value field has not been set");
                    return false;
                }
                max = parseBoundFromEditor(maxText);
                if (max < 0){
                    this.inputError("Maximum value field must be greater than 0");
                    return false;    
                } else {
                    this.setMaxValue(max);
                }
            } catch (NumberFormatException n) {
                this.inputError("Maximum value field must be a number");
                return false;
            }
            
            // Equal bounds pass, allowing a single permitted value.
            if (min > max) {
                this.inputError("Maximum value cannot be less than the minimum value");
                return false;
            }
        }
        return ret;

    }
    
    
    /**
     * Returns the text unchanged; getGUI passes valueBefore through it before display, so a
     * subclass can reformat here.
     */
    protected String formatValue(String value)
    {
        return value;
    }
    
    /**
     * Reads a bound as the constraint editor shows it.
     */
    protected float parseBoundFromEditor(String text)
    {
        // Plain Float.parseFloat, so "Infinity" parses but "inf" throws NumberFormatException,
        // which saveFromGui reports as not a number.
        return Float.parseFloat(text);
    }
    
    /**
     * Parses the object's string form and checks the inclusive range; unparsable text gives false
     * rather than an exception.
     */
    public boolean containsValue(Object value) {
        try {
            float newValue = Float.parseFloat(value.toString());
            if(newValue <= this.maxValue && newValue >= this.minValue) return true;
            else return false;
        } catch (NumberFormatException e) {
            System.err.println("[FloatAttributeProxy:containsValue] Number format exception");
            return false;
        }
    }

    public String getFormattedOriginalValue() {
        return "" + getOriginalValue();
    }

    /**
     * Unchecking restores valueBefore when the field showed "n/a"; checking copies in valueParent,
     * or leaves the text alone when there is no parent. The value is then revalidated and stored
     * only if valid.
     */
    public void handleInheritanceCheckboxEvent(MouseEvent e) {
        setCheckboxState(getCbInh().getState());
        
        if (getCbInh().getState() == Inheritance.NOT_INHERITED) {
            enableInput();
            if (txtValueField.getText().equalsIgnoreCase("n/a")) {
                txtValueField.setText(valueBefore);
            }
        }
        else {
            disableInput();
            
            if (valueParent != null) {
                if (valueParent.equalsIgnoreCase("n/a")) {
                    txtValueField.setText("n/a");
                } else {
                    txtValueField.setText(valueParent);
                }
            }
        }
        validateValue();
        if (isContentsValid()) {    
            saveForRetrieval();
        }
    }
    
    public JTextField getTxtValueField() {
        return txtValueField;
    }


    /**
     * Returns 0 when MathUtilities.isSameFloat with tolerance 0.0001f reports a match, otherwise 1
     * or -1 by plain comparison; non-float attributes give -1.
     */
    public int compareValues(Attribute a1, Attribute a2) {
        int compare = -1;
        if (a1 instanceof FloatAttribute && a2 instanceof FloatAttribute) {
            float f1 = ((FloatAttribute)a1).getCurrentValue();
            float f2 = ((FloatAttribute)a2).getCurrentValue();
            if (MathUtilities.isSameFloat(f1, f2, 0.0001f)) {
                compare = 0;
            } else {
                if (f1 > f2) {
                    compare = 1;
                } else if (f1 < f2) {
                    compare = -1;
                }
            }
        }
        return compare;
    }

    /**
     * The parameter hides the valueBefore field. The upper bound applies only when max is above
     * -1, so a maximum of -1 checks only the minimum. Any exception, null included, adds a "must
     * be a number" message.
     */
    protected boolean validateValueFromEditor(String valueBefore,Collection<String> messages) {
        try {
            float newValue = Float.parseFloat(valueBefore);
            if((newValue < getMinValue()) || (newValue > getMaxValue() && getMaxValue() > -1)) {
                messages.add("Invalid value for \"" + prompt + "\", value must be between " + getMinValue() + " and " + getMaxValue());
                return false;
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(FloatAttributeProxy.java,979)["+e.getClass()+"]: " + e.getMessage());
            messages.add("Invalid value for \"" + prompt + "\", value must be a number");
            return false;
        }
        return true;
    }
    
    /**
     * Text "0"; it passes validateValue only when 0 lies within the current bounds.
     */
    public String getADefaultValue() {
        return "0";
    }

    /**
     * Writes both fields so the row view and the editor view start with the same text.
     */
    private void setText(String value) {
        this.txtValueField.setText(value);
        newTxtValueField.setText(value);
    }
    /**
     * Null or unparsable text leaves the bound unchanged; there is no "inf" handling here, though
     * "Infinity" parses.
     */
    public void setMaxValue(String maxValue) {
        if (maxValue != null) {
            try {
            this.maxValue = Float.parseFloat(maxValue);
            } catch (NumberFormatException e) {
                //can't be parsed, keep the current value
            }
        }
    }

    /**
     * Same rule as the maximum overload: only text that parses replaces the current minimum.
     */
    public void setMinValue(String minValue) {
        if (minValue != null) {
            try {
                this.minValue = Float.parseFloat(minValue);
            } catch (NumberFormatException e) {
                //can't be parsed, keep the current value
            }
        }
    }

}
