/*
 * Edits a linked attribute through a Swing text field and an inheritance check box, with numeric
 * limits borrowed from the FloatAttributeProxy found under the actual attribute key. Listeners set
 * up in the constructors validate the field on every key release and on focus loss, and copy valid
 * text into valueAfter when focus leaves. Callers supply valueParent and valueBefore, which
 * validateValue and isValueModified read as baselines. getGUI fixes the starting inheritance
 * state, and applyToEntities later writes the inheritance flag and valueAfter to every entity that
 * holds this proxy's key.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.LinkedAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.icelib.ui.icecheckbox.IceCheckBox;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MeasurementUtility;

public class LinkedAttributeProxy extends AttributeProxy {
    /**
     * Shown in the field when getGUI receives a null current value.
     */
    private String originalValue;
    protected JTextField valueField = new JTextField();
    protected IceCheckBox icbSystem = new IceCheckBox();
    /**
     * Compared with "n/a" in validateValue; must be set before an "n/a" or empty value is
     * validated.
     */
    private String valueParent;
    /**
     * Baseline for isValueModified and, when empty, one of the conditions under which an empty
     * field is accepted.
     */
    private String valueBefore;
    /**
     * The text that applyToEntities writes; it is updated on valid focus loss, by saveForRetrieval
     * or by setValueAfter.
     */
    private String valueAfter;

    public LinkedAttributeProxy(String key, String prompt) {
        super(key, prompt);

        // Clicking the check box only re-derives whether the field is editable; it does not
        // revalidate the text.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                handleInheritanceCheckboxEvent(e);
            }
        };
        FocusAdapter focusAdapter = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // A disabled (inherited) field is not revalidated, so the validity flag from the
                // last check is reused; valueAfter changes only when that flag is true, so invalid
                // text never reaches it this way.
                if (valueField.isEnabled()) validateValue();
                if (isContentsValid()) valueAfter = valueField.getText();
                setValueConfirmed(true);
            }

        };
        KeyAdapter keyAdapter = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                // Every key release revalidates, so the background color and error message follow
                // the text as it is typed.
                setContentsValid(validateValue());
                setValueConfirmed(true);
            }
        };
        icbSystem.addMouseListener(mouseAdapter);
        valueField.addKeyListener(keyAdapter);
        valueField.addFocusListener(focusAdapter);

    }


    public LinkedAttributeProxy(String key, String prompt, int type, boolean jListGUI) {
        // Uses an empty default string.
        this(key, prompt, type, jListGUI, "");
    }

    public LinkedAttributeProxy(String key, String prompt, int type, boolean jListGUI, String defaultValueString) {
        super(key, prompt, type, jListGUI);

        // This constructor does not chain to the two-argument one, so it wires the same three
        // listeners itself.
        MouseAdapter mouseAdapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                handleInheritanceCheckboxEvent(e);
            }
        };
        FocusAdapter focusAdapter = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (valueField.isEnabled()) validateValue();
                if (isContentsValid()) valueAfter = valueField.getText();
                setValueConfirmed(true);
            }

        };
        KeyAdapter keyAdapter = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                setContentsValid(validateValue());
                setValueConfirmed(true);
            }
        };
        icbSystem.addMouseListener(mouseAdapter);
        valueField.addKeyListener(keyAdapter);
        valueField.addFocusListener(focusAdapter);


    }

    public JPanel getGUI() {
        // With a null current value the field shows originalValue and starts as inherited.
        return getGUI(null, CommonListItem.Inheritance.INHERITED);
    }

    public JComponent getPropertyEditorGUI(String currentValue, CommonListItem.Inheritance isInherited) {
        JPanel com = new JPanel();
        com.setBorder(new TitledBorder(getPrompt()));
        com.add(new JLabel(this.getClass().getSimpleName() + " - CurrentValue: " + currentValue));
        return com;
    }

    public JPanel getGUI(String currentValue, CommonListItem.Inheritance isOriginallyInherited) {
        // Kept so isInheritanceModified can compare the check box against the state the editor
        // opened with.
        this.isOriginallyInherited = isOriginallyInherited;
        this.addCommonGUIComponents();
        JPanel valuesAndCheckboxesPanel = new JPanel();
        valuesAndCheckboxesPanel.setLayout(new BorderLayout());

        setLabelText();
        if (currentValue == null)
            valueField.setText(originalValue);
        else
            valueField.setText(currentValue);

        // Sets the check box and the field's editability together, so they start consistent.
        setCheckBoxState(isOriginallyInherited);

        valuesAndCheckboxesPanel.add(valueField, BorderLayout.CENTER);
        valuesAndCheckboxesPanel.add(icbSystem, BorderLayout.EAST);

        JPanel thisTabPanel = getPanel();
        thisTabPanel.add(valuesAndCheckboxesPanel);
        return thisTabPanel;

    }

    public void setCheckBoxState(CommonListItem.Inheritance inheritance) {
        icbSystem.setState(inheritance);

        // Only NOT_INHERITED makes the field editable; any other state disables it.
        if (inheritance == CommonListItem.Inheritance.NOT_INHERITED) {
            enableInput();
        } else {
            disableInput();
        }


    }

    public void enableInput() {
        valueField.setEnabled(true);
        valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
    }

    public void disableInput() {
        valueField.setEnabled(false);
        valueField.setBackground(TEXTFIELD_DISABLED_COLOR);
    }

    public JComponent getDataEditorComponent() {
        return null;
    }

    /**
     * Stores the value into a temporary holding for
     * later retrieval
     */
    public void saveForRetrieval() {
        // Unlike the focus listener, this copies the text without checking that it is valid.
        valueAfter = (valueField.getText());
    }

    public void handleInheritanceCheckboxEvent(MouseEvent e) {

        if (icbSystem.getState() == CommonListItem.Inheritance.NOT_INHERITED) {
            enableInput();
        } else {
            disableInput();
        }
    }


    public void setValueParent(String attValue) {
        valueParent = attValue;

    }

    public String getValueParent() {
        return valueParent;
    }

    public void setValueBefore(String attValue) {
        valueBefore = attValue;
    }

    public String getValueBefore() {
        return valueBefore;
    }

    public void setValueAfter(String attValue) {
        valueAfter = attValue;
    }

    public String getValueAfter() {
        return valueAfter;
    }


    /**
     * Validates the value to the minVal and maxVal
     *
     * @return true if the value is valid
     */
    public boolean validateValue() {
        String inputString = valueField.getText();

        boolean valid;
        // "n/a", in any letter case, is accepted only when the attribute is inherited and the
        // parent value is also "n/a"; this branch has no null handling, so valueParent must be
        // set.
        if (valueField.getText().equalsIgnoreCase("n/a")) {
            if (getCbInh().getState() == CommonListItem.Inheritance.INHERITED) {
                if (valueParent.equalsIgnoreCase("n/a")) {
                    valid = true;
                } else {
                    errorInput("contains N/A, which is invalid");
                    valid = false;
                }
            } else {
                errorInput("contains N/A, which is invalid");
                valid = false;
            }

        } else {   //value is nt "n/a"

            // An empty field is valid only when it is not inherited, the parent value is "n/a" and
            // valueBefore is empty; a null valueParent or valueBefore is caught below and reported
            // as a missing value.
            if (valueField.getText().equalsIgnoreCase("")) {
                try {
                    if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED) {
                        if (valueParent.equalsIgnoreCase("n/a")) {
                            if (valueBefore.equalsIgnoreCase("")) {
                                valid = true;
                            } else {
                                errorInput("does not contain a value");
                                valid = false;
                            }
                        } else {
                            errorInput("does not contain a value");
                            valid = false;
                        }


                    } else {
                        errorInput("does not contain a value");
                        valid = false;
                    }

                }
                catch (NullPointerException npe) {
                    errorInput("does not contain a value");
                    valid = false;
                }


            } else { //else of "check for empty String"

                //input string contains a value
                try {
                    // The text is parsed with its unit and converted before the check; both bounds
                    // are inclusive, so with limits 0 and 10 a converted value of 10 is valid and
                    // 10.5 is not.
                    double currentValue = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(inputString));
                    if (currentValue >= getMinValue() &&
                            currentValue <= getMaxValue()) {
                        valid = true;
                        // Clears any error color left by an earlier failed check.
                        valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
                    } else {
                        valid = false;
                        errorInput("value must be between " +
                                MeasurementUtility.parseUnitToString(getMinValue())
                                + " and " +
                                MeasurementUtility.parseUnitToString(getMaxValue()));
                    }

                }
                catch (NumberFormatException nfe) {
                    valid = false;
                    errorInput("contains invalid number");
                }

            } //end else of "check for empty String"

        } //end else of value is nt "na"

        // Every branch sets valid, so the stored flag always matches the returned result.
        setContentsValid(valid);
        return valid;

    }

    public void errorInput(String errMessage) {

        // Only changes the color and message; callers set the validity flag themselves.
        valueField.setBackground(TEXTFIELD_ERROR_COLOR);
        this.errMessage = errMessage;
    }

    /**
     * Returns the original string value
     */
    public String getOriginalValueAsString() {
        return originalValue;
    }

    /**
     * Tells if the contents have been changed from their original
     */
    public boolean isValueModified() {
        //return the comparison between the original and current string values
        boolean returnVal = false;
        String currentValue = valueField.getText();
        // Concatenating with "" turns a null valueBefore into "null", so against a null baseline
        // any field text except "null" counts as modified.
        if (!currentValue.equals("" + valueBefore)) {
            returnVal = true;
        }

        return returnVal;
    }

    /**
     * Sets the original string value, which is shown when no
     * current value is given.
     */
    public void setOriginalValueAsString(String originalValue) {
        this.originalValue = originalValue;
    }

    /**
     * Tells if inheritance has been modified.
     */
    public boolean isInheritanceModified() {
        boolean result = false;

        // Compares the enum states directly; getGUI must have run first, or the baseline is
        // whatever the superclass left.
        if (isOriginallyInherited != icbSystem.getState())
            result = true;
        return result;
    }

    public Class getAttributeClass() {
        return LinkedAttribute.class;
    }

    /**
     * Validates the value passed in to the minVal and maxVal and determines
     * if it is a numeric value.
     *
     * @return true if the passed value is valid, false otherwise
     */
    public boolean containsValue(Object testValue) {

        try {
            // Parses a plain float with no unit handling, unlike validateValue; a null testValue
            // throws before the catch. With a maximum of 5, "5" passes and "5.1" fails.
            float check = Float.parseFloat(testValue.toString());

            if ((check <= getMaxValue()) && (check >= getMinValue()))
                return true;
            else
                return false;
        }
        catch (NumberFormatException nfe) {
            System.err.println("[FloatAttributeProxy:containsValue] Number format exception");
            return false;
        }

    }

    public void applyToEntities(Vector<EntityObject> entities) {


        // Entities are touched only if the superclass flag, the inheritance state or the text has
        // changed; entities lacking this key are skipped.
        if (isModified() || isInheritanceModified() || isValueModified()) {
            for (int n = 0; n < entities.size(); n++) {
                EntityObject eo = entities.elementAt(n);
                if (eo.containsAttributeKey(getKey())) {

                    // The system key gets "true" or "false"; an inheritance state other than these
                    // two writes nothing.
                    if (icbSystem.getState() == CommonListItem.Inheritance.INHERITED) {
                        eo.createNewAttribute(getSystemAttributeKey(), "true");
                    } else if (icbSystem.getState() == CommonListItem.Inheritance.NOT_INHERITED) {
                        eo.createNewAttribute(getSystemAttributeKey(), "false");
                    }

                    // The test uses the field's current text, but the written value is valueAfter,
                    // which may differ if the last edit failed validation.
                    if (isValueModified())
                        eo.createNewAttribute(getActualAttributeKey(), valueAfter);

                }
            }
        }

    }

    public float getMaxValue() {

        // The limits live on the proxy registered under the actual attribute key; that proxy must
        // be a FloatAttributeProxy or the cast fails.
        FloatAttributeProxy proxy = (FloatAttributeProxy) getAttributeProxyByKey(getActualAttributeKey());

        return proxy.getMaxValue();
    }

    @Override
    public String getMaxValueForEditor() {
        // Concatenation yields float text such as "10.0".
        return getMaxValue() + "";
    }

    public float getMinValue() {

        FloatAttributeProxy proxy = (FloatAttributeProxy) getAttributeProxyByKey(getActualAttributeKey());

        return proxy.getMinValue();
    }

    @Override
    public String getMinValueForEditor() {
        return getMinValue() + "";
    }

    @Override
    public void setMaxValueFromEditor(String str) {
        // Limits cannot be edited here; the user is told which proxy supplies them.
        IceOptionPane.showMessageDialog(null, "This operation is not supported for LinkedAttributeProxies. This proxy uses the max from : " + getActualAttributeKey());
    }

    @Override
    public void setMinValueFromEditor(String str) {
        IceOptionPane.showMessageDialog(null, "This operation is not supported for LinkedAttributeProxies. This proxy uses the min from : " + getActualAttributeKey());
    }

    @Override
    public void setMaxValue(String str) {
    }

    @Override
    public void setMinValue(String str) {

    }

    /**
     * Editor values are accepted without any check.
     */
    @Override
    protected boolean validateValueFromEditor(String value, Collection<String> entityUIDs) {
        return true;
    }

    @Override
    public String getADefaultValue() {
        // The default value for this proxy is the empty string.
        return "";
    }
}
