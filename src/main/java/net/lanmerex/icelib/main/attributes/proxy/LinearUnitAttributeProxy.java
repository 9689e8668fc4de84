/*
 * Edits a float attribute that is stored in one unit and shown as unit text. MeasurementUtility
 * formats stored numbers for display with parseUnitToString and turns typed text back with
 * parseUnitToDouble followed by invertUnit. getGUI builds the older text field and
 * getPropertyEditorGUI the newer one, and setText keeps both fields showing the same text.
 * validateValue and getValueAfter convert the typed text back before comparing it with the stored
 * min and max or returning it.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.LinearUnitAttribute;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;

public class LinearUnitAttributeProxy extends FloatAttributeProxy {

    public LinearUnitAttributeProxy(String attName, String prompt) {
        super(attName, prompt);
    }

    public LinearUnitAttributeProxy(String attributeKey, String prompt, int type, boolean isRequired, float value, float value1, float incrementFactor, String defaultValue) {
        super(attributeKey, prompt, type, isRequired, value, value1, incrementFactor, defaultValue);
    }

    public LinearUnitAttributeProxy(String attributeKey, String prompt, int type, boolean isRequired, float aNewMinValue, float aNewMaxValue, String defaultValue) {
        super(attributeKey, prompt, type, isRequired, aNewMinValue, aNewMaxValue, defaultValue);
    }

    /**
     * Lays out a grid where row 0 holds the inheritance checkbox and row 1 holds the text field,
     * both in the 200-pixel column. The last column takes all spare width. Input is first enabled
     * or disabled by inheritance state, then by editability, then by auto-inheritance.
     */
    @Override
    public JComponent getPropertyEditorGUI(String currentValue, CommonListItem.Inheritance isInherited) {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(getPrompt()));
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBagLayout.rowHeights = new int[]{0, 0};
        gridBagLayout.rowWeights = new double[]{0.0D, 1.0D};
        gridBagLayout.columnWidths = new int[]{5, 200, 30};
        gridBagLayout.columnWeights = new double[]{0.0D, 0.0D, 1.0D};
        panel.setLayout(gridBagLayout);
        this.isOriginallyInherited = isInherited;
        // The original value is used and recorded as valueBefore only when no current value is
        // passed. validateValue later compares valueBefore against an empty entry.
        if (currentValue != null){
            setText(currentValue);
        }else{
            setText(MeasurementUtility.parseUnitToString(getOriginalValue()));
            this.valueBefore = MeasurementUtility.parseUnitToString(getOriginalValue());
        }

        c.gridx = 1;
        c.gridy = 1;
        panel.add(this.newTxtValueField, c);
        setLabelText();
        boolean hasCheckBox = false;
        if (isInherited == CommonListItem.Inheritance.NOT_INHERITED) {
            enableInput();
            this.getNewCbInh().setState(isInherited);

            // The checkbox is offered only when there is a parent value to inherit, or the field
            // is always editable, and the value is not inherited automatically.
            if ((valueParent != null || this.alwaysEditable()) && !this.isAutoInherited()) {
                hasCheckBox = true;
            }
        }
        if (isInherited == CommonListItem.Inheritance.INHERITED) {
            if (this.alwaysEditable()) {
                enableInput();
            } else {
                disableInput();
            }
            this.getNewCbInh().setState(isInherited);
            if ((valueParent != null || this.alwaysEditable()) && !this.isAutoInherited()) {
                hasCheckBox = true;
            }
        }
        if (isInherited == CommonListItem.Inheritance.VARIES) {
            if (this.alwaysEditable()) {
                enableInput();
            } else {
                disableInput();
            }
            this.getNewCbInh().setState(isInherited);
            if ((valueParent != null || this.alwaysEditable()) && !this.isAutoInherited()) {
                hasCheckBox = true;
            }
        }
        // An indicator state always allows input and never adds a checkbox.
        if (isInherited == CommonListItem.Inheritance.INDICATOR) {
            enableInput();
            this.getNewCbInh().setState(isInherited);
        } 
        if(hasCheckBox){
            JPanel temp = new JPanel();
            temp.setLayout(new FlowLayout(FlowLayout.LEFT));
            temp.setBackground(Color.WHITE);
            temp.add(getNewCbInh().getLabel());
            temp.add(getNewCbInh());
            c.gridx = 1;
            c.gridy = 0;
            panel.add(temp,c);
        }

        // A non-editable proxy is locked after the state handling above, overriding any
        // enableInput that inheritance chose.
        if(!isEditable()){
            disableInput();
            this.getNewCbInh().setEnabled(false);
            panel.setEnabled(false);
        }

        // Checked last, so an auto-inherited value ends with input enabled even when isEditable is
        // false.
        if (isAutoInherited()) {
            enableInput();
        }

        return panel;
    }

    /**
     * Builds the older BorderLayout editor: the text field sits in the centre, and when a parent
     * value exists the inheritance checkbox sits on the east side. The panel is added to the
     * shared base panel, and the method ends by validating the shown text.
     */
    @Override
    public JPanel getGUI(String currentValue, CommonListItem.Inheritance inheritanceStatus) {

        addCommonGUIComponents();

        JPanel newPanel = new JPanel();
        newPanel.setLayout(new BorderLayout());

        if (currentValue != null){
            setText(currentValue);
        }else{
            setText(MeasurementUtility.parseUnitToString(getOriginalValue()));
            this.valueBefore = MeasurementUtility.parseUnitToString(getOriginalValue());
        }

        newPanel.add(txtValueField, BorderLayout.CENTER);

        setLabelText();

        this.inheritanceStatus = inheritanceStatus;

        // An inherited or varying value is shown greyed and locked. A value that is not inherited
        // is editable with the enabled background.
        if (inheritanceStatus == CommonListItem.Inheritance.INHERITED || inheritanceStatus == CommonListItem.Inheritance.VARIES) {
            disableInput();
            getCbInh().setState(inheritanceStatus);
            txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
        } else if (inheritanceStatus == CommonListItem.Inheritance.NOT_INHERITED) {
            enableInput();
            getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
            txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        }
        if (inheritanceStatus != CommonListItem.Inheritance.INDICATOR) {
            if(valueParent != null){
                newPanel.add(getCbInh(), BorderLayout.EAST);
            }
        } else {

            // Only the local parameter changes here. The inheritanceStatus field set above still
            // holds INDICATOR, while isOriginallyInherited below records NOT_INHERITED.
            inheritanceStatus = CommonListItem.Inheritance.NOT_INHERITED;
            enableInput();
            getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
            txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
        }

        isOriginallyInherited = inheritanceStatus;

        JPanel basePanel = getPanel();

        basePanel.add(newPanel);

        basePanel.revalidate();

        if(!isEditable()){
            getCbInh().setEnabled(false);
            txtValueField.setEnabled(false);
            basePanel.setEnabled(false);
        }

        // Auto-inherited values have no checkbox, so it is removed from the panel even if it was
        // added, and input is re-enabled after the isEditable lock.
        if (isAutoInherited()) {
            newPanel.remove(getCbInh());
            enableInput();
        }
        // Runs once on build, so an out-of-range or empty starting value is marked as an error at
        // once.
        validateValue();

        return basePanel;
    }

    /**
     * Returns the value after editing, with its unit inverted back.
     */
    @Override
    public String getValueAfter() {
        // Null or empty text is returned as it is. Otherwise the displayed text is turned back
        // into the stored unit. If the text does not parse, the stack trace is printed and the raw
        // text is returned.
        String valAfterRet = this.valueAfter;

        if (this.valueAfter != null && !this.valueAfter.equalsIgnoreCase("")) {// make sure there is actually a value
            try {
                valAfterRet = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(this.valueAfter)) + "";
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return valAfterRet;
    }

    @Override
    public Class getAttributeClass() {
        return LinearUnitAttribute.class;
    }

    @Override
    public JComponent getDataEditorComponent() {
        // Lays out three rows of two cells: the minimum row, a blank spacer row, then the maximum
        // row. The bounds are formatted for display and sit inside fixed insets.
        JPanel panel = new JPanel() {
            @Override
            public Insets getInsets() {
                return new Insets(50, 100, 300, 300);
            }
        };
        panel.setLayout(new GridLayout(3, 2));
        panel.setBorder(BorderFactory.createTitledBorder("Constraints"));
        panel.add(new JLabel("Minimum Value:"));
        txtMinValue = new JTextField(MeasurementUtility.parseUnitToString(getMinValue()));
        panel.add(txtMinValue);
        panel.add(new JLabel(""));
        panel.add(new JLabel(""));
        panel.add(new JLabel("Maximum Value:"));
        txtMaxValue = new JTextField(MeasurementUtility.parseUnitToString(getMaxValue()));
        panel.add(txtMaxValue);
        return panel;
    }

    /**
     * The editor shows the bounds in the universal unit, so they are read back in inches.
     */
    @Override
    protected float parseBoundFromEditor(String text) {
        // Applies the same text-to-stored conversion as validateValue, so bounds typed in the
        // display unit are stored the way current values are.
        return (float) MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(text));
    }

    @Override
    public void setOriginalValueAsString(String ovAsString) {
        try {
            // Parses the text without invertUnit. If the text does not parse, the original value
            // is left unchanged, except for "n/a", which takes the parent value's text instead.
            setOriginalValue((float) MeasurementUtility.parseUnitToDouble(ovAsString));
        } catch (NumberFormatException e) {
            System.err.println("ERROR! [LinearUnitAttributeProxy.setOriginalValueAsString] New value type is invalid");

            if (ovAsString.equalsIgnoreCase("n/a")) {
                // set the original value to match the parent when it is set to n/a
                setOriginalValue((float) MeasurementUtility.parseUnitToDouble(valueParent));
            }
        }
    }

    /**
     * @param parent The valueParent to set.
     */
    @Override
    public void setValueParent(String parent) {

        // A null parent clears valueParent, and any case of "n/a" is stored as "N/A". Text that is
        // not a float leaves the previous valueParent in place and only prints a message.
        if (parent != null) {
            try {
                if (parent.equalsIgnoreCase("N/A")) {
                    this.valueParent = "N/A";
                } else {
                    // The parent arrives as a stored-unit float and is kept as display text, which
                    // is the form validateValue and the n/a fallback compare against.
                    this.valueParent = MeasurementUtility.parseUnitToString(Float.parseFloat(parent));
                }
            } catch (NumberFormatException nfe) {
                System.out.println("ERROR [LinearUnitAttributeProxy.setValueParent] valueParent is invalid");
            }
        } else {
            valueParent = null;
        }
    }

    /**
     * // 0 means equal. // 1 means new is larger. // -1 means old is larger.
     */
    @Override
    public int compareValues(Attribute attributeToCheck, Attribute original) {
        // Stays -1 when either attribute is not a LinearUnitAttribute. It also stays -1 when none
        // of the three comparisons holds.
        int retCompare = -1;

        // make sure the second reference is also in the same class in order
        // to compare
        if (attributeToCheck instanceof LinearUnitAttribute && original instanceof LinearUnitAttribute) {
            LinearUnitAttribute newAtt = (LinearUnitAttribute) attributeToCheck;
            LinearUnitAttribute oldAtt = (LinearUnitAttribute) original;

            // Values that isSameFloat treats as equal within 1e-3 count as the same, before any
            // greater or less test.
            if (MathUtilities.isSameFloat(newAtt.getCurrentValue(), oldAtt.getCurrentValue(), 1e-3f)) { // if both are the same
                retCompare = 0;
            } else if (newAtt.getCurrentValue() > oldAtt.getCurrentValue()) { // if new value is larger
                retCompare = 1;
            } else if (newAtt.getCurrentValue() < oldAtt.getCurrentValue()) { // if old value is larger
                retCompare = -1;
            }
        }
        return retCompare;
    }

    /**
     * Validates the entered value and checks that it is within range.
     */
    @Override
    public boolean validateValue() {
        boolean retVal = true;
        String curVal = txtValueField.getText();

        // "n/a" in any case is valid only when the checkbox shows INHERITED and the parent is also
        // n/a.
        if (this.txtValueField.getText().equalsIgnoreCase("n/a")) {
            if (this.getCbInh().getState() == CommonListItem.Inheritance.INHERITED && this.valueParent.equalsIgnoreCase("n/a"))
            {
                retVal = true;
            } else {
                errorInput("contains N/A, which is invalid");
                retVal = false;
            }
        } else if (this.txtValueField.getText().equalsIgnoreCase(""))
        {
            // Empty text is valid only when the value is not inherited, the parent is n/a and the
            // value was also empty before. A null parent or a null valueBefore throws
            // NullPointerException, which is caught and treated as missing.
            try {
                if (this.getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED && this.valueParent.equalsIgnoreCase("n/a") && this.valueBefore.equalsIgnoreCase(""))
                {
                    retVal = true;
                } else {
                    errorInput("does not contain a value");
                    retVal = false;
                }
            } catch (NullPointerException npe) {
                errorInput("does not contain a value");
                retVal = false;
            }
        } else {
            try {
                // The text is turned into the stored unit so it can be compared with the stored
                // min and max. Both bounds are inclusive, and the error message formats them back
                // into display text.
                curVal = MeasurementUtility.invertUnit(MeasurementUtility.parseUnitToDouble(curVal)) + "";

                if (Double.parseDouble(curVal) >= getMinValue() && Double.parseDouble(curVal) <= getMaxValue()) {
                    txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
                } else {
                    errorInput("value must be between " + MeasurementUtility.parseUnitToString(getMinValue()) + " and " + MeasurementUtility.parseUnitToString(getMaxValue()));
                    retVal = false;
                }
            } catch (NumberFormatException nfe) {
                retVal = false;
                errorInput("contains invalid number");
            }
        }
        // Records the outcome whichever branch decided it, so the proxy's validity always matches
        // the last check.
        setContentsValid(retVal);
        return retVal;
    }

    /**
     * getGUI shows txtValueField and getPropertyEditorGUI shows newTxtValueField, so both are set
     * together to keep them alike.
     */
    private void setText(String text){
        txtValueField.setText(text);
        newTxtValueField.setText(text);//do both consistently
    }

    @Override
    protected boolean validateValueFromEditor(String value, Collection<String> errorMessagesToAddTo)
    {
        try
        {
            // Unlike validateValue, the text is read as a plain double already in the stored unit,
            // with no unit conversion. Bounds are inclusive, so a value equal to min or max
            // passes.
            double dValue = Double.parseDouble(value);
            if (dValue < getMinValue() || dValue > getMaxValue())
            {
                errorMessagesToAddTo.add("Invalid value for \"" + prompt + "\", value must be between "
                        +MeasurementUtility.parseUnitToString(getMinValue()) + " and "
                        +MeasurementUtility.parseUnitToString(getMaxValue()));
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(LinearUnitAttributeProxy.java,444)["
                    + e.getClass() + "]: " + e.getMessage());
            errorMessagesToAddTo.add("Invalid value for \"" + prompt + "\", value must be a number");
            return false;
        }
    }
}
