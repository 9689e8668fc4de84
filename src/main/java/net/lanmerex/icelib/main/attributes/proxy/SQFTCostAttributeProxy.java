package net.lanmerex.icelib.main.attributes.proxy;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.SQFTCostAttribute;
import net.lanmerex.icelib.ui.CommonListItem;

/**
 * Edits an SQFTCostAttribute: the text field holds square-foot dollars, while stored values and
 * min/max limits go through the SQFTCostAttribute per-inch conversions.
 */
public class SQFTCostAttributeProxy extends FloatAttributeProxy {

    public SQFTCostAttributeProxy(String prompt, String description, int listingPriority,
                                  boolean modifiable,
                                  float minVal, float maxVal,
                                  float originalValue,
                                  String valueInicated
                                  ) {

        this(prompt, description, listingPriority, modifiable, minVal, maxVal, valueInicated);
        setOriginalValue(originalValue);

        // This runs after the original value is stored, so the field shows that value converted
        // back to square-foot dollars.
        txtValueField.setText("" + SQFTCostAttribute.parsePerInchFloatToSQFTDollars(getOriginalValue()));
    }

    public SQFTCostAttributeProxy(String prompt, String description, int listingPriority, boolean modifiable, float minVal,
                                  float maxVal,
                                  String valueInherited) {
        super(prompt, description, listingPriority, modifiable, minVal, maxVal, valueInherited);
    }

    public SQFTCostAttributeProxy(String prompt, String description) {
        super(prompt, description);
    }

    /**
     * Gets the class of the value field that is being used for this proxy
     *
     * @return the type of the field this represents (int vs. float vs. string etc)
     */
    public Class getAttributeClass() {
        return SQFTCostAttribute.class;
    }

    /**
     * Sets the value in the proxy
     *
     * @param value - the new value to store, given in square foot dollars
     */
    public void setOriginalValueAsString(String value) {
        try {
            setOriginalValue(SQFTCostAttribute.parseSQFTDollarsToPerInchFloat(value));
        } catch (NumberFormatException e) {
            System.err.println("ERROR! SQFTCostAttributeProxy:setOriginalValueAsString] New value type is invalid");
            // Only "n/a" falls back to the parent value; any other unparsable input leaves the
            // original value unchanged.
            if (value.equalsIgnoreCase("n/a")) {
                setOriginalValue(Float.parseFloat(valueParent));
            }
        }
    }

    /**
     * Determines whether the content of the value field for this attribute is valid
     *
     * @return true if it is valid
     */
    public boolean validateValue() {
        boolean valid = false;

        // "n/a" is accepted only when the attribute is inherited and the parent is also "n/a".
        if (txtValueField.getText().equalsIgnoreCase("n/a")) {
            if (getCbInh().getState() == CommonListItem.Inheritance.INHERITED && valueParent.equalsIgnoreCase("n/a")) valid = true;
            else errorInput("contains N/A, which is invalid");

        } else if (txtValueField.getText().equalsIgnoreCase("")) {
            try {
                // An empty field is accepted only when not inherited, the parent is "n/a" and the
                // previous value was also empty.
                if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED
                 && valueParent.equalsIgnoreCase("n/a") && valueBefore.equalsIgnoreCase("")) valid = true;
                else errorInput("does not contain a value");
            } catch (NullPointerException e) {
                // A null parent or previous value is reported the same as an empty field.
                errorInput("does not contain a value");
            }
        } else {
            try {
                final float value = SQFTCostAttribute.parseSQFTDollarsToPerInchFloat(txtValueField.getText());

                // The range check uses the converted per-inch value, not the typed dollars; the
                // negated form also rejects NaN.
                if (!(value >= getMinValue() && value <= getMaxValue())) {
                    errorInput("value must be between " + getMinValue() + " and " + getMaxValue());
                } else {
                    txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
                    valid = true;
                }

            } catch (NumberFormatException nfe) {
                errorInput("contains invalid number");
            }
        }

        // The validity flag is recorded whichever branch was taken.
        setContentsValid(valid);

        return valid;
    }

    /**
     * Determines whether the value was different from when it was initialized.
     *
     * @return true if the value was modified
     */
    public boolean isValueModified() {
        boolean hasChangedVal = false;
        String curText = txtValueField.getText(); //The current value that's typed in the value text box
        String editedVal; //The previous value

        //If the value contains a dollar sign, we assume that it's a dollar value and so parse it out as such.
        if (curText.indexOf("$") != -1) {
            curText = curText.replace("$", "");
        }

        editedVal = ""+valueBefore;

        if (!curText.equals(editedVal)) {
            hasChangedVal = true;
        }

        return hasChangedVal;
    }
    /**
     * Validates a value coming from the editor, adding an error message to the result when it is invalid.
     *
     * @param curText - current value from the value text box
     * @param result - collection that receives the error messages
     * @return true if it is valid
     */
    @Override
    protected boolean validateValueFromEditor(final String curText, Collection<String> result) {
        try {
            final float value = SQFTCostAttribute.parseSQFTDollarsToPerInchFloat(curText);

            if (value < getMinValue() || value > getMaxValue()) {
                result.add("Invalid value for \"" + prompt + "\", value must be between " + getMinValue()
                                 + " and " + getMaxValue());
                // Only the first error is added to the result before returning.
                return false;
            }
        } catch (Exception e) { //if it's something that's not really a number
        	System.out.println("Automatically Generated Exception Log(SQFTCostAttributeProxy.java,176)[" + e.getClass() + "]: " + e.getMessage() );
            result.add("Invalid value for \"" + prompt + "\", value must be a number");
            return false;
        }

        return true;
    }

}
