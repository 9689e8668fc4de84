package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.attributes.ColorAttribute;
import net.lanmerex.icelib.ui.ColorSelector;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.ConversionUtilities;

import org.openmali.vecmath2.Colorf;

/**
 * An AttributeProxy containing the functionality required of a
 * Color type attribute.
 */
public class ColorAttributeProxy extends AttributeProxy implements AccessiblePossibleValues
{
    private Object originalValue;
    private Vector<OptionProxyValue> possibleValues = new Vector<OptionProxyValue>();
    private String valueParent;
    private String valueBefore;
    private String valueAfter;

    // buttons
    private JButton imgButton = new JButton("\u0085");                      // color selector button in the attribute panel
    private JButton newImgButton = new JButton("\u0085");                   // color selector button in the property editor
    // text fields
    private JTextField valueField = new JTextField();
    // the text field in the property editor
    private JTextField newValueField = new JTextField();
    // label
    private JLabel chooseLabel = new JLabel("Choose a color: ");
    /**
     * The colour last parsed by setDisplayValue, given to the ColorSelector as its starting
     * colour. It is null until a parsable value has been shown.
     */
    private Color color;

    public ColorAttributeProxy(String key, String originalValueAsString, int isAttributeVisible,
            boolean isRequired, boolean isImageOption, Vector possibleValues, Vector possibleValuesList, String parentValue)
    {
        this(key, originalValueAsString, isAttributeVisible,
                isRequired, isImageOption, possibleValues, parentValue);
    }

    /**
     * possibleValues stays an empty vector and valueParent stays null. Nothing is displayed until
     * a GUI is built or a value is set.
     */
    public ColorAttributeProxy(String key, String originalValueAsString)
    {
        super(key, originalValueAsString);

        valueField.setEditable(false);
        newValueField.setEditable(false);

        // create the action listener for the input buttons
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Component button = (Component)e.getSource();
                Point temp = button.getLocationOnScreen();
                Point location = new Point(button.getWidth() + temp.x, temp.y);
                int xCoord = location.x;
                int yCoord = location.y;

                new ColorSelector(ColorAttributeProxy.this, color, xCoord, yCoord, true);

                setValueConfirmed(true);
            }
        };

        // add the action listeners to the buttons
        imgButton.addActionListener(al);
        newImgButton.addActionListener(al);
    }

    public ColorAttributeProxy(String key, String originalValueAsString, int isAttributeVisible,
            boolean isRequired, boolean isImageOption, Vector possibleValues, String parentValue)
    {
        // possibleValues keeps the caller's vector object itself, so later adds and removes change
        // that vector. isImageOption is stored as flag 1 or 0, which isImage reads back.
        super(key, originalValueAsString, isAttributeVisible, isRequired);
        this.possibleValues = possibleValues;
        this.valueParent = parentValue;
        this.setFlag("is_image_option", isImageOption ? 1 : 0);

        valueField.setEditable(false);
        newValueField.setEditable(false);

        // inherit the value if it is inherited
        setDisplayValue(parentValue);

        // create the action listener for the input buttons
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Component button = (Component)e.getSource();
                Point temp = button.getLocationOnScreen();
                Point location = new Point(button.getWidth() + temp.x, temp.y);
                int xCoord = location.x;
                int yCoord = location.y;

                new ColorSelector(ColorAttributeProxy.this, color, xCoord, yCoord, true);

                setValueConfirmed(true);
            }
        };

        // add the action listeners to the buttons
        imgButton.addActionListener(al);
        newImgButton.addActionListener(al);
    }

    public ColorAttributeProxy(String key, String hexValue,
                               Vector possibleValues)
    {
        super(key, hexValue);
        this.possibleValues = possibleValues;

        valueField.setEditable(false);
        newValueField.setEditable(false);

        // create the action listener for the input buttons
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Component button = (Component)e.getSource();
                Point temp = button.getLocationOnScreen();
                Point location = new Point(button.getWidth() + temp.x, temp.y);
                int xCoord = location.x;
                int yCoord = location.y;

                new ColorSelector(ColorAttributeProxy.this, color, xCoord, yCoord, true);

                setValueConfirmed(true);
            }
        };

        // add the action listeners to the buttons
        imgButton.addActionListener(al);
        newImgButton.addActionListener(al);
    }

    public boolean isImage()
    {
        return this.getFlag("is_image_option") == 1;
    }

    public void errorInput(String errorMsg)
    {
        this.errMessage = errorMsg;
    }

    /**
     * Saves the current contents of the attribute editor for later retreival.
     */
    public void saveForRetrieval()
    {
        // Adding "" turns a null text into the string "null".
        valueAfter = getSelectedItem() + "";

        // Listeners are told about the change only for attributes that resolve immediately.
        if(isCausesImmediatelyResolve())
        {
            this.fireAttributeValueChanged();
        }
    }

    public boolean removePossibleValue(Object value)
    {
        return possibleValues.remove(value);
    }

    /**
     * Returns the value after the user made their changes. May be useful when revalidating.
     * @return Returns the value after the user made their changes.
     */
    public String getValueAfter()
    {
        return valueAfter;
    }

    /**
     * Returns the value of the attribute prior to the user's changes. May be useful when revalidating.
     * @return Returns the value of the attribute prior to the user's changes.
     */
    public String getValueBefore()
    {
        return valueBefore;
    }

    public void setValueBefore(String valueBefore)
    {
        this.valueBefore = valueBefore;
    }

    /**
     * Order matters here. The display is updated first so validateValue reads the new text.
     * saveForRetrieval then sets valueAfter again from the field text.
     */
    public void setValueAfter(String valueAfter)
    {
        setDisplayValue(valueAfter);
        this.valueAfter = valueAfter;
        this.setContentsValid(this.validateValue());
        saveForRetrieval();
    }

    /**
     * Gets the parent value.
     * @return Returns the parent value.
     */
    public String getValueParent() { return valueParent; }

    /**
     * Sets the parent value.
     * @param valueParent the parent value.
     */
    public void setValueParent(String valueParent) { this.valueParent = valueParent; }

    /**
     * Returns the original value of the attribute before any changes were made to the original world value.
     * @return Returns the original value of the attribute before any changes were made to the original world value.
     */
    public Object getOriginalValue()
    {
        return originalValue;
    }

    /**
     * Returns true if the user has made any changes to the attribute value.
     * @return Returns true if the user has made any changes to the attribute value.
     */
    public boolean isValueModified()
    {
        boolean isModified = false;

        if(this.getSelectedItem() != null)
        {
            // valueBefore is compared as ""+valueBefore, so a null valueBefore only matches the
            // text "null". A null text always counts as modified.
            if(!this.getSelectedItem().equals("" + valueBefore))
            isModified = true;
        }
        else
        {
            isModified = true;
        }

        return isModified;
    }

    /**
     * Returns the GUI component used to edit the Attribute value in the Property Editor.
     * @param displayValue the value to display of the inheritence state is indefinite
     * @param isOriginallyInherited the inheritence state
     * @return Returns the GUI component used to edit the Attribute's value in the Property Editor.
     */
    public JComponent getPropertyEditorGUI(String displayValue, Inheritance isOriginallyInherited)
    {
        // create the component and set the layout / background color
        JPanel attributeEditor = new JPanel();
        TitledBorder tb = new TitledBorder(getPrompt());
        tb.setTitleColor(Color.BLACK);
        tb.setTitleFont(new Font("Verdana", Font.BOLD, 11));
        attributeEditor.setBorder(tb);
        attributeEditor.setLayout(new BoxLayout(attributeEditor, BoxLayout.Y_AXIS));

        // if the displayValue != null, then the user has already made some changes to the attribute value
        // but has de-selected / selected another attribute in the property editor
        // so check the displayValue and not the default value (this.originalValue)
        if(displayValue != null)
            this.setDisplayValue(displayValue);
        else
        {
            // With no display value, the original value is shown and becomes valueBefore. A null
            // original shows empty white fields and leaves valueBefore as "null".
            this.setDisplayValue((String)originalValue);
            this.valueBefore = originalValue + "";
        }

        this.setLabelText();

        // set the newCbInh
        boolean displayParentChXbox = false;
        // NOT_INHERITED and INDICATOR enable the colour button; INHERITED and VARIES disable it.
        // Only the first three can show the parent checkbox, and only when a parent value exists
        // and the attribute is not auto-inherited.
        if(isOriginallyInherited == Inheritance.NOT_INHERITED)
        {
            newImgButton.setEnabled(true);
            chooseLabel.setEnabled(true);

            setCheckboxState(isOriginallyInherited);

            // show the parent choice or not
            if(valueParent != null && !this.isAutoInherited())
                displayParentChXbox = true;

            // set if the attribute was originally inherited or not
            this.isOriginallyInherited = isOriginallyInherited;
        }
        else if(isOriginallyInherited == Inheritance.INHERITED)
        {
            newImgButton.setEnabled(false);
            chooseLabel.setEnabled(false);

            setCheckboxState(isOriginallyInherited);

            // set if the attribute was originally inherited or not
            this.isOriginallyInherited = isOriginallyInherited;

            // show the parent choice or not
            if(valueParent != null && !this.isAutoInherited())
                displayParentChXbox = true;
        }
        else if(isOriginallyInherited == Inheritance.VARIES)
        {
            newImgButton.setEnabled(false);
            chooseLabel.setEnabled(false);

            setCheckboxState(isOriginallyInherited);

            // set if the attribute was originally inherited or not
            this.isOriginallyInherited = isOriginallyInherited;

            // show the parent choice or not
            if(valueParent != null && !this.isAutoInherited())
                displayParentChXbox = true;
        }
        else if(isOriginallyInherited == Inheritance.INDICATOR)
        {
            newImgButton.setEnabled(true);
            chooseLabel.setEnabled(true);

            setCheckboxState(isOriginallyInherited);

            // set if the attribute was originally inherited or not
            this.isOriginallyInherited = Inheritance.INDICATOR;
        }

        // create row 1 - the attribute input box
        JPanel attrRow = new JPanel();
        attrRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        attrRow.setBackground(Color.WHITE);

        // add the button used to bring up the color chooser dialog
        if(this.isImage())
        {
            newImgButton.setPreferredSize(new Dimension(20,20));
            attrRow.add(chooseLabel);
            attrRow.add(newImgButton);
        }

        // create a new checkbox panel if the attribute in question is an inheritable attribute
        if(displayParentChXbox)
        {
            JPanel cbRow = new JPanel();
            cbRow.setLayout(new FlowLayout(FlowLayout.LEFT));
            cbRow.setBackground(Color.WHITE);
            cbRow.add(getNewCbInh().getLabel());
            cbRow.add(getNewCbInh());
            attributeEditor.add(cbRow);
        }

        attributeEditor.add(attrRow);


        // create row 2 - the value display box
        JPanel valueRow = new JPanel();
        valueRow.setLayout(new FlowLayout(FlowLayout.LEFT));
        valueRow.setBackground(Color.WHITE);
        newValueField.setPreferredSize(new Dimension(200,20));
        valueRow.add(newValueField);

        attributeEditor.add(valueRow);

        attributeEditor.revalidate();

        // This runs after the inheritance branches, so a non-editable attribute stays disabled
        // even when a branch enabled it.
        if(!this.isEditable())
        {
            newImgButton.setEnabled(false);
            chooseLabel.setEnabled(false);
            getNewCbInh().setEnabled(false);
            attributeEditor.setEnabled(false);
        }

        return attributeEditor;        
    }

    /**
     * Returns the attribute's GUI component.
     * @param displayValue The value to display, this is how the parent value of the attribute's owner trickles down
     * to an unmodified value.
     * @param isOriginallyInherited The type of inheritence.
     * @return The attribute's GUI component.
     */
    public synchronized JPanel getGUI(String displayValue, Inheritance isOriginallyInherited)
    {
        // Inheritance handling here matches getPropertyEditorGUI. INDICATOR never adds the
        // inheritance checkbox.
        addCommonGUIComponents();

        JPanel displayComponent = new JPanel();
        displayComponent.setLayout(new BorderLayout());

        JPanel valueComponent = new JPanel();
        valueComponent.setLayout(new BorderLayout());


        // add the button used to bring up the color chooser dialog
        if(this.isImage())
        {
            imgButton.setPreferredSize(new Dimension(20,20));
            valueComponent.add(imgButton, BorderLayout.WEST);
        }

        // if the displayValue != null, then the user has already made some changes to the attribute value
        // but has de-selected / selected another attribute in the property editor
        // so check the displayValue and not the default value (this.originalValue)
        if(displayValue != null)
            this.setDisplayValue(displayValue);
        else
        {
            this.setDisplayValue((String)originalValue);
            this.valueBefore = originalValue + "";
        }

        displayComponent.add(valueField, BorderLayout.CENTER);

        this.setLabelText();
        getLabel().setToolTipText("Key: " + key +
          ", Type: " + ", Inh: " + isOriginallyInherited);

        if(isOriginallyInherited == Inheritance.NOT_INHERITED)
        {
            imgButton.setEnabled(true);

            setCheckboxState(isOriginallyInherited);
            if(valueParent != null && !this.isAutoInherited())
                valueComponent.add(getCbInh(), BorderLayout.EAST);
        }
        else if(isOriginallyInherited == Inheritance.INHERITED)
        {
            imgButton.setEnabled(false);

            setCheckboxState(isOriginallyInherited);

            // set if the attribute was originally inherited or not
            this.isOriginallyInherited = isOriginallyInherited;
            if(valueParent != null && !this.isAutoInherited())
                valueComponent.add(getCbInh(), BorderLayout.EAST);
        }
        else if(isOriginallyInherited == Inheritance.VARIES)
        {
            setCheckboxState(isOriginallyInherited);

            // set if the attribute was originally inherited or not
            this.isOriginallyInherited = isOriginallyInherited;
            if(valueParent != null && !this.isAutoInherited())
                valueComponent.add(getCbInh(), BorderLayout.EAST);
        }
        else if(isOriginallyInherited == Inheritance.INDICATOR)
        {
            setCheckboxState(isOriginallyInherited);

            // set if the attribute was originally inherited or not
            this.isOriginallyInherited = Inheritance.INDICATOR;
        }
        displayComponent.add(valueComponent, BorderLayout.EAST);

        JPanel component = this.getPanel();
        component.add(displayComponent);
        component.revalidate();

        if(!this.isEditable())
        {
            getCbInh().setEnabled(false);
            valueField.setEnabled(false);
            component.setEnabled(false);
        }

        return component;
    }

    public JPanel getGUI()
    {
        // Shows the original value and treats the attribute as inherited.
        return getGUI(null, Inheritance.INHERITED);
    }

    /**
     * Callers add "" to the text, so a null text becomes "null" and counts as neither n/a nor
     * empty. Whatever the result, it is also stored with setContentsValid.
     */
    public boolean validateValue()
    {
        boolean isValid = true;

        // n/a in any case is accepted only when the checkbox is INHERITED and the parent value is
        // also n/a.
        if((getSelectedItem() + "").equalsIgnoreCase("n/a"))
        {
            // N/A is only fine if the value is inherited and the parent value is N/A as well
            if(!(getCbInh().getState() == Inheritance.INHERITED &&
                    valueParent.equalsIgnoreCase("n/a")))
            {
                errorInput("contains N/A, which is invalid");
                isValid = false;
            }
        }
        else if((getSelectedItem() + "").equalsIgnoreCase(""))
        {
            // an empty value is only fine if it is not inherited and the previous value was empty as well
            if(!(getCbInh().getState() == Inheritance.NOT_INHERITED &&
                    "".equalsIgnoreCase(valueBefore)))
            {
                errorInput("does not contain a value");
                isValid = false;
            }
        }

        this.setContentsValid(isValid);
        return isValid;
    }

    /**
     * A null original value, such as one set from n/a, comes back as "null".
     */
    public String getOriginalValueAsString()
    {
        return "" + originalValue;
    }

    /**
     * A null argument leaves the stored original value unchanged. Any n/a spelling is stored as
     * null and flags the attribute-panel field yellow. A later setDisplayValue of null or n/a
     * repaints that field white.
     */
    public void setOriginalValueAsString(String originalValue)
    {
        // an original value of N/A is stored as null
        if(originalValue != null)
        {
            if(!originalValue.equalsIgnoreCase("n/a"))
                this.originalValue = originalValue;
            else
            {
                this.originalValue = null;
                valueField.setBackground(Color.YELLOW);
            }
        }
    }


    /**
     * Returns the Color specific error message to display to the user.
     * @return Returns the Color specific error message to display to the user.
     */
    public String getErrorMsg()
    {
        return errMessage;
    }

    public Class getAttributeClass()
    {
        return ColorAttribute.class;
    }

    public JComponent getDataEditorComponent()
    {
        JPanel databasePropertiesGroup = new JPanel()
        {
            public Insets getInsets()
            {
                // Fixed insets in the order top 50, left 100, bottom 300, right 300 around an
                // empty 3 by 2 grid.
                return new Insets(50, 100, 300, 300);
            }
        };
        databasePropertiesGroup.setLayout(new GridLayout(3,2));
        databasePropertiesGroup.setBorder(BorderFactory.createTitledBorder("Constraints"));
        // the database properties panel
        return databasePropertiesGroup;
    }

    /**
     * Always false for colour attributes, whatever the possible values hold.
     */
    public boolean containsValue(Object value)
    {
        return false;
    }

    // the event handlers
    public void handleInheritanceCheckboxEvent(MouseEvent e)
    {
        setCheckboxState(getCbInh().getState());

        // Switching to NOT_INHERITED re-enables the colour buttons. An empty field is refilled
        // from valueBefore, or from the parent unless the parent is n/a. An n/a field goes back to
        // valueBefore. Any other value stays.
        if(getCbInh().getState() == Inheritance.NOT_INHERITED)
        {
            imgButton.setEnabled(true);
            newImgButton.setEnabled(true);
            chooseLabel.setEnabled(true);

            if(getSelectedItem().toString().equalsIgnoreCase(""))
            {
                if(valueBefore.equalsIgnoreCase(""))
                {
                    this.setDisplayValue(valueBefore);
                }
                else
                {
                    if(valueParent.equalsIgnoreCase("n/a"))
                        this.setDisplayValue(valueBefore);
                    else
                        this.setDisplayValue(valueParent);
                }
            }
            else if(getSelectedItem().toString().equalsIgnoreCase("n/a"))
            {
                this.setDisplayValue(valueBefore);
            }
        }
        else
        {
            imgButton.setEnabled(false);
            newImgButton.setEnabled(false);
            chooseLabel.setEnabled(false);

            // Any other state shows the parent value. A parent of "N/A" is written as lowercase
            // "n/a".
            if(valueParent.equalsIgnoreCase("n/a"))
                setDisplayValue("n/a");
            else
                setDisplayValue(valueParent);
        }

        // Validation runs before saving, so the stored validity matches the valueAfter being
        // saved.
        this.validateValue();
        this.saveForRetrieval();
    }

    /**
     * Sets the text of both fields and repaints them. Only a non-empty value other than n/a (in
     * any case) is parsed as a colour; null, "" and n/a paint the fields white. In that case the
     * color field keeps the last parsed colour, so the selector still opens on it.
     */
    private void setDisplayValue(String newValue)
    {
        this.setText(newValue);

        if(newValue != null &&
           !newValue.equalsIgnoreCase("n/a") &&
           !newValue.equalsIgnoreCase(""))
        {
            // Every other value must be a string that ConversionUtilities can parse as a colour;
            // nothing here checks that first.
            Colorf c = ConversionUtilities.stringToColor3f(newValue);
            Color color = new Color(c.getRed(), c.getGreen(), c.getBlue());
            this.color = color;
            this.setValueColor(color);
        }
        else
            this.setValueColor(Color.WHITE);
    }

    private void setText(String newValue)
    {
        valueField.setText(newValue);
        newValueField.setText(newValue);
    }

    /**
     * Background, foreground and both selection colours all get the same colour, so each field
     * shows a plain swatch and its text cannot be read. Both fields are always painted together,
     * so the attribute panel and the property editor look alike.
     */
    private void setValueColor(Color c)
    {
        valueField.setSelectionColor(c);
        valueField.setSelectedTextColor(c);
        valueField.setBackground(c);
        valueField.setForeground(c);

        newValueField.setSelectionColor(c);
        newValueField.setSelectedTextColor(c);
        newValueField.setBackground(c);
        newValueField.setForeground(c);
    }

    /**
     * Reads the attribute-panel field first and falls back to the property-editor field only when
     * the text is null. An empty string is returned as it is. setText always fills both fields, so
     * they normally hold the same text.
     */
    private String getSelectedItem()
    {
        String text = valueField.getText();

        if(text == null)
            text = newValueField.getText();

        return text;
    }

    protected boolean validateValueFromEditor(String originalValueAsString, Collection<String> newItems)
    {
        return true;
    }

    /**
     * A new colour attribute defaults to an empty value, which validateValue accepts only when not
     * inherited and valueBefore is also empty.
     */
    public String getADefaultValue()
    {
        return "";
    }

    public String getIsImageOptionForEditor()
    {
        return isImage() + "";
    }

    public java.util.Vector<OptionProxyValue> getPossibleValues() { return possibleValues; }

    public boolean addPossibleValue(String value)
    {
        return addPossibleValue(new OptionProxyValue(value, this));
    }

    /**
     * Adds the new value to the possible values vector.
     * @param value the value to add.
     * @return Returns true if the value was added to the possible values vector, false if not.
     */
    public boolean addPossibleValue(OptionProxyValue value)
    {
        // Duplicates are rejected using the vector's contains, which relies on OptionProxyValue
        // equality. The method returns false when nothing was added.
        boolean valueAdded = true;

        if(isPossibleValue(value) == 0)
        {
            possibleValues.add(value);
        }
        else
        {
            valueAdded = false;
        }

        return valueAdded;
    }

    /**
     * Returns a value descriping if the attribute value is one of the possible values.
     * @param attributeValue the value to check.
     * @return Returns 0 if the value was not found, 1 if the value was found.
     */
    public int isPossibleValue(OptionProxyValue attributeValue)
    {
        if (possibleValues.contains(attributeValue))
        {
            return 1;
        }

        return 0;
    }

    public File getImage(String imageFileName)
    {
        return null;
    }

    public void setMinValue(String minValue){}
    public void setMaxValue(String maxValue){}

    public int getPropertyBoxType()
    {
        return 2;
    }
}
