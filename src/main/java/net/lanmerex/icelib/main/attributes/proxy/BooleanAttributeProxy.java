package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.icecheckbox.ProxyCheckBox;

/**
 *  Handles the behavior of the Option Editor specific to the Boolean Attribute type
 *
 *@see    Attribute
 */
public class BooleanAttributeProxy extends AttributeProxy implements AccessiblePossibleValues {

  /**  Represents the value for this attribute loaded from the adg file */
  private boolean originalValue;
  /**  Represents the current value of this attribute taken from the parent option file */
  private String valueParent;
  /**  Represents the stores value of this attribute before user editing */
  private String valueBefore;
  /**  Represents the current edit value of this attribute */
  private String valueAfter;
  /**  Indicates if the parent value is being inherited or not */
  private Inheritance inheritanceStatus;
  /**  Represents any error message that might occur while doing a given task */
  private String errMessage = null;

  // GUI Components
  /**  Represents the JComboBox used to display true and false */
  private JComboBox valueField = new JComboBox();
  /**  Represents the JRadioButton used to select true */
  private JRadioButton trueButton = new JRadioButton();
  /**  Represents the JRadioButton used to select false */
  private JRadioButton falseButton = new JRadioButton();
  /**  Represents the grouping of JRadioButtons so only one can be selected */
  private ButtonGroup radioButtonGroup = new ButtonGroup();
  /**  Represents the JLabel used for the true button */
  private JLabel trueLabel = new JLabel("true");
  /**  Represents the JLabel used for the false button */
  private JLabel falseLabel = new JLabel("false");

  /**  Describes all possible values for this attribute type */
  protected Vector<OptionProxyValue> possibleValues = new Vector<OptionProxyValue>();
  /**  Describes all of the possible images used given all possible values for this attribute type */
  private Vector possibleImages = new Vector();

  /**
   * Constructs an instance of this proxy given the attribute key, id and the value from the adg file
   *
   * @param  key       Text representing the key associated with the attribute
   * @param  id        Text representing the id associated with the attribute
   * @param  id2       Another id associated with the attribute type
   * @param  editable  True if this attribute is editable, false otherwise
   * @param  value     Text representing the value of the attribute
   */
  public BooleanAttributeProxy(String key, String id, int id2, boolean editable, String value) {
    // parseBoolean gives true only for "true" in any case. Null or any other text gives false. The
    // same text becomes valueParent through the constructor below.
    this(key, id, id2, editable, 0, 0, value);
    originalValue = Boolean.parseBoolean(value);
  }

  /**
   * Constructs an instance of this proxy given the attribute key and id
   *
   * @param  key  Text representing the key associated with the attribute
   * @param  id   Text representing the id associated with the attribute
   */
  public BooleanAttributeProxy(String key, String id) {
    super(key, id);

    valueField.addItem("true");
    valueField.addItem("false");
    valueField.setSelectedItem(valueParent);

    // sets the initial radio button values
    selectRadioButton(Boolean.parseBoolean(valueParent));

    ItemListener myListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // Only DESELECTED is handled, so one change of selection runs this once and not twice. The
        // model already holds the new item by then. A first selection made from an empty selection
        // fires only SELECTED and is not saved.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
          boolean validation = validateValue();
          setContentsValid(validation);
          saveForRetrieval();
          setValueConfirmed(true);
          // saveForRetrieval stored the raw selected text, but selectRadioButton then overwrites
          // valueAfter with the parsed boolean. Any text other than "true" (any case), such as
          // "n/a" or "", ends up saved as "false".
          selectRadioButton(Boolean.parseBoolean(valueField.getSelectedItem() + ""));
        }
      }
    };
    valueField.addItemListener(myListener);

    ActionListener myButtonListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // A radio click drives the combo, and the combo's item listener then saves the value. When
        // neither button is selected the value is "", which is selected only if "" is an item.
        valueField.setSelectedItem(getSelectedRadioButtonValue());
      }
    };
    trueButton.addActionListener(myButtonListener);
    falseButton.addActionListener(myButtonListener);
  }

  /**
   * Constructs an instance of this proxy given the attribute key, id, id2 and the parent value
   *
   * @param  key            Text representing the key associated with the attribute
   * @param  id             Text representing the id associated with the attribute
   * @param  id2            Another id associated with the attribute
   * @param  editable       True if this attribute is editable, false otherwise
   * @param  prefDimWidth   A float representing a preferred width
   * @param  prefDimHeight  A float representing a preferred height
   * @param  valueAfter     Text representing the parent value of the attribute
   */
  public BooleanAttributeProxy(String key, String id, int id2, boolean editable, float prefDimWidth,
                               float prefDimHeight, String valueAfter) {

    super(key, id, id2, editable);
    this.valueParent = valueAfter;

    valueField.addItem("true");
    valueField.addItem("false");
    valueField.setSelectedItem(valueParent);

    // sets the initial radio button values
    selectRadioButton(Boolean.parseBoolean(valueParent));

    ItemListener myListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.DESELECTED) {
          boolean validation = validateValue();
          setContentsValid(validation);
          saveForRetrieval();
          setValueConfirmed(true);
          selectRadioButton(Boolean.parseBoolean(valueField.getSelectedItem() + ""));
        }
      }
    };
    valueField.addItemListener(myListener);

    ActionListener myButtonListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        valueField.setSelectedItem(getSelectedRadioButtonValue());
      }
    };
    trueButton.addActionListener(myButtonListener);
    falseButton.addActionListener(myButtonListener);
  }

  /**
   * Returns "" when neither button is selected, for example after an empty value cleared both.
   */
  protected String getSelectedRadioButtonValue() {
    if (trueButton.isSelected()) return "true";
    if (falseButton.isSelected()) return "false";
    return "";
  }

  /**
   * Gets this attribute's value after editing
   *
   * @return    A string representing this attribute's value after editing
   */
  public String getValueAfter() {
    return valueAfter;
  }

  /**
   *  Sets this attribute's value after editing
   *
   * @param  valueAfter  A string representing this attribute's value after editing
   */
  public void setValueAfter(String valueAfter) {
    valueField.setSelectedItem(valueAfter);
    //  Set the radio button option to match the new value
    selectRadioButton(Boolean.parseBoolean(valueAfter));

    // This assignment runs after selectRadioButton and any listener it fires, so valueAfter keeps
    // the caller's exact string rather than "true"/"false".
    this.valueAfter = valueAfter;
  }

  /**
   * Gets this attribute's value before editing
   *
   * @return    A string representing this attribute's value before editing
   */
  public String getValueBefore() {
    return valueBefore;
  }

  /**
   *  Sets this attribute's value before editing
   *
   * @param  valueBefore  A string representing this attribute's value before editing
   */
  public void setValueBefore(String valueBefore) {
    this.valueBefore = valueBefore;
  }

  /**
   * Gets this attribute's parent value
   *
   * @return     A string representing this attribute's parent value
   */
  public String getValueParent() {
    return valueParent;
  }

  /**
   *  Sets this attribute's parent value
   *
   * @param  valueParent  A string representing this attribute's parent value
   */
  public void setValueParent(String valueParent) {
    this.valueParent = valueParent;
  }

  /**
   * Gets this attribute's original value as read in from the adg file
   *
   * @return    A boolean representing this attribute's original value
   */
  public boolean getOriginalValue() {
    return originalValue;
  }

  /**
   * Gets the GUI representing the property editor
   *
   * @param  str                   A string representing a value for this attribute
   * @param  isOriginallyInherited The inheritance state of this attribute
   * @return                       Returns the GUI representing the property editor
   */
  public JComponent getPropertyEditorGUI(String str, Inheritance isOriginallyInherited) {

    JPanel panel = new JPanel();

    TitledBorder pEBorder = new TitledBorder(getPrompt());
    pEBorder.setTitleColor(Color.black);
    pEBorder.setTitleFont(new Font("Verdana", Font.BOLD, 11));
    panel.setBorder(pEBorder);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.BOTH;
    // Nine columns: a 10-pixel margin, then the true label and button, a gap, the false label and
    // button, an 80-pixel gap, and the checkbox at column 7. Only the last column takes spare
    // width, so the others keep these sizes.
    int[] widths = {10, 30, 30, 30, 30, 30, 80, 30, 30};
    double[] weightx = {0, 0, 0, 0, 0, 0, 0, 0, 1};
    layout.columnWidths = widths;
    layout.columnWeights = weightx;
    panel.setLayout(layout);

    constraints.gridx = 1;
    trueLabel.setFont(new Font("Verdana", Font.PLAIN, 10));
    panel.add(trueLabel, constraints);

    constraints.gridx = 2;
    panel.add(trueButton, constraints);

    constraints.gridx = 4;
    falseLabel.setFont(new Font("Verdana", Font.PLAIN, 10));
    panel.add(falseLabel, constraints);

    constraints.gridx = 5;
    panel.add(falseButton, constraints);

    setLabelText();

    trueButton.setBackground(Color.white);
    falseButton.setBackground(Color.white);

    radioButtonGroup.add(trueButton);
    radioButtonGroup.add(falseButton);

    this.isOriginallyInherited = isOriginallyInherited;

    // disableInput checks this copy later. It keeps the state as passed, including INDICATOR.
    inheritanceStatus = isOriginallyInherited;

    // An empty string means no value. The buttons are taken out of the group first because a
    // ButtonGroup ignores setSelected(false) on its selected button, so neither could be cleared
    // otherwise.
    if (str != null && str.length() == 0) {
      radioButtonGroup.remove(trueButton);
      radioButtonGroup.remove(falseButton);

      trueButton.setSelected(false);
      falseButton.setSelected(false);

      radioButtonGroup.add(trueButton);
      radioButtonGroup.add(falseButton);

    } else {
      if (str != null) {
        selectRadioButton(Boolean.parseBoolean(str));
        // The given text is added as an item, so it can be selected even when it is not "true" or
        // "false".
        valueField.addItem(str);
        valueField.setSelectedItem(str);
      } else {
        // A null str falls back to the value read from the adg file. That value also becomes
        // valueBefore, the baseline for isValueModified.
        selectRadioButton(originalValue);

        valueField.setSelectedItem(originalValue + "");
        valueBefore = originalValue + "";
      }
    }

    // INHERITED and VARIES lock the inputs and NOT_INHERITED unlocks them. INDICATOR is left to
    // the branch below.
    if (isOriginallyInherited == Inheritance.INHERITED || isOriginallyInherited == Inheritance.VARIES) {
      trueLabel.setEnabled(false);
      falseLabel.setEnabled(false);
      trueButton.setEnabled(false);
      falseButton.setEnabled(false);

      setCheckboxState(isOriginallyInherited);
    }
    if (isOriginallyInherited == Inheritance.NOT_INHERITED) {

      trueLabel.setEnabled(true);
      falseLabel.setEnabled(true);
      trueButton.setEnabled(true);
      falseButton.setEnabled(true);
      setCheckboxState(Inheritance.NOT_INHERITED);
    }

    ProxyCheckBox newCbInh = getNewCbInh();
    if (isOriginallyInherited != Inheritance.INDICATOR) {
      if (valueParent != null) {
        if (!isAutoInherited()) {
          constraints.gridx = 7;
          panel.add(newCbInh, constraints);
        }
      }
    } else {
      // INDICATOR is shown as NOT_INHERITED with input enabled. inheritanceStatus keeps INDICATOR,
      // and disableInput checks that, so these fields are never disabled.
      isOriginallyInherited = Inheritance.NOT_INHERITED;
      enableInput();
      setCheckboxState(Inheritance.NOT_INHERITED);
    }
    this.isOriginallyInherited = isOriginallyInherited;

    // Adding a component that already has a parent moves it, so the checkbox appears once even if
    // it was added above. In the INDICATOR branch this is the only place it is added.
    if (valueParent != null) {
      if (!isAutoInherited()) {
        constraints.gridx = 7;
        panel.add(newCbInh, constraints);
      }
    }

    // This comes after the enable steps above, so a non-editable attribute stays disabled whatever
    // its inheritance state.
    if (!isEditable()) {
      getCbInh().setEnabled(false);
      trueLabel.setEnabled(false);
      falseLabel.setEnabled(false);
      trueButton.setEnabled(false);
      falseButton.setEnabled(false);
      getPanel().setEnabled(false);
    }
    // This runs after the editable check, so its enableInput takes effect last and the inheritance
    // checkbox is dropped.
    if (isAutoInherited()) {
      panel.remove(newCbInh);
      enableInput();
    }
    return panel;
  }

  /**
   * Gets this attribute's GUI component
   *
   * @param  str                   A string representing a value for this attribute
   * @param  isOriginallyInherited The inheritance state of this attribute
   * @return                       Returns the GUI representing this attribute's GUI component
   */
  public JPanel getGUI(String str, Inheritance isOriginallyInherited) {

    this.isOriginallyInherited = isOriginallyInherited;
    addCommonGUIComponents();
    JPanel subPanel = new JPanel();
    subPanel.setLayout(new BorderLayout());

    /*
     *  Remove all elements for this combo, we will repopulate again.
     */
    valueField.removeAllItems();
    // this fills the combo with true and false
    valueField.addItem("true");
    valueField.addItem("false");

    inheritanceStatus = isOriginallyInherited;

    if (str != null) {
      valueField.addItem(str);
      valueField.setSelectedItem(str);
    } else {
      // With no given value the adg value is shown and kept as valueBefore, the baseline for
      // isValueModified.
      valueField.setSelectedItem(originalValue + "");
      valueBefore = originalValue + "";
    }

    subPanel.add(valueField, BorderLayout.CENTER);
    setLabelText();
    if (isOriginallyInherited == Inheritance.INHERITED || isOriginallyInherited == Inheritance.VARIES) {
      valueField.setEnabled(false);
      setCheckboxState(isOriginallyInherited);
    }
    if (isOriginallyInherited == Inheritance.NOT_INHERITED) {
      valueField.setEnabled(true);
      setCheckboxState(Inheritance.NOT_INHERITED);
      valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
    }

    if (isOriginallyInherited != Inheritance.INDICATOR) {
      if (valueParent != null) {
        if (!isAutoInherited()) {
          subPanel.add(getCbInh(), BorderLayout.EAST);
        }
      }
    } else {
      isOriginallyInherited = Inheritance.NOT_INHERITED;
      enableInput();
      setCheckboxState(Inheritance.NOT_INHERITED);
      valueField.setBackground(TEXTFIELD_ENABLED_COLOR);
    }

    this.isOriginallyInherited = isOriginallyInherited;

    if (valueParent != null) {
      if (!isAutoInherited()) {
        subPanel.add(getCbInh(), BorderLayout.EAST);
      }
    }

    JPanel mPanel = getPanel();
    mPanel.add(subPanel);
    mPanel.revalidate();
    if (!isEditable()) {
      getCbInh().setEnabled(false);
      valueField.setEnabled(false);
      mPanel.setEnabled(false);
    }

    if (isAutoInherited()) {
      subPanel.remove(getCbInh());
      enableInput();
    }

    return mPanel;
  }

  /**
   * Gets this attribute's GUI component
   *
   * @return    Returns the GUI representing this attribute's GUI component
   */
  public JPanel getGUI() {
    // With no given value, the original value is shown as inherited.
    return getGUI(null, Inheritance.INHERITED);
  }

  /**
   * Validates this attribute type's value
   *
   * @return    True If the value is valid, false otherwise
   */
  public boolean validateValue() {
    // Any combo selection is accepted here. Typed values from the table editor are checked in
    // validateValueFromEditor.
    boolean bl = true;
    return bl;
  }

  /**
   * Determines whether or not the contents are valid.
   *
   * @return    True if we are valid, false otherwise
   */
  public boolean isContentsValid() {
    boolean valid = true;
    return valid;
  }

  /**
   * Converts this attribute type to a string
   *
   * @return    A string representing this attribute type
   */
  public String toString() {
    return super.toString();
  }

  /**
   * Gets the original value represented as a string
   *
   * @return    A string representing the original value
   */
  public String getOriginalValueAsString() {
    return originalValue + "";
  }

  /**
   * Sets the original value as a string
   *
   * @param  origVal  A string representing the original value
   */
  public void setOriginalValueAsString(String origVal) {
    if (origVal == null) {
      return;
    }
    // "n/a" in any case marks the field yellow and sets the original to true. Otherwise
    // Boolean.valueOf gives true only for "true" in any case, and false for anything else.
    if (!origVal.equalsIgnoreCase("n/a")) {
      originalValue = Boolean.valueOf(origVal).booleanValue();
    } else {
      originalValue = true;
      valueField.setBackground(Color.YELLOW);
    }
  }

  /**
   * Determines whether or not this value has changed
   *
   * @return    True if the value is different from the original, false otherwise
   */
  public boolean isValueModified() {

    boolean result = false;

    if (valueField.getSelectedItem() != null) {
      // Both sides are compared as strings. A null valueBefore becomes "null", so any real
      // selection counts as modified. Example: valueBefore "true" with "true" selected gives
      // false.
      if (!valueField.getSelectedItem().equals(valueBefore + "")) {
        result = true;
      }
    } else {
      // A null selection is reported as unmodified.
      System.out.println("BooleanAttributeProxy.isValueModified  -  selected item is null for " + getKey());
      result = false;
    }
    return result;
  }

  /**
   * Gets any special messages to be displayed when certain events happen that affect this attribute type
   *
   * @return    A string of text to be displayed when certain events happen
   */
  public String getErrorMsg() {
    return errMessage;
  }

  /**
   * Determines this attribute's class
   *
   * @return    A class representing this attribute's class
   */
  public Class getAttributeClass() {
    return BooleanAttribute.class;
  }

  /**
   * Retrieves the GUI of this attribute component that will be displayed in the data editor
   *
   * @return    A JComponent representing the GUI of this attribute component within the data editor
   */
  public JComponent getDataEditorComponent() {
    return new JPanel();
  }

  /**
   * Determines if this attribute component contains the specified value
   *
   * @param  value  The value to be tested
   * @return        True if the value exists, false otherwise
   */
  public boolean containsValue(Object value) {
    return true;
  }

  /**
   *  Enables user input
   */
  public void enableInput() {
    valueField.setEnabled(true);
    valueField.setBackground(TEXTFIELD_ENABLED_COLOR);

    trueButton.setEnabled(true);
    falseButton.setEnabled(true);
    trueLabel.setEnabled(true);
    falseLabel.setEnabled(true);
  }

  /**
   *  Removes the value "n/a" and "" from the combo box
   */
  private void removeExtrasFromCombo(JComboBox comboBox) {
    // Items are compared by their string form. "n/a" matches in any case, and "" matches only the
    // empty string.
    for (int i = 0; i < comboBox.getItemCount(); i++) {
      if ((comboBox.getItemAt(i) + "").equalsIgnoreCase("n/a")
              || (comboBox.getItemAt(i) + "").equalsIgnoreCase("")) {
        comboBox.removeItemAt(i);
      }
    }
  }

  /**
   *  Disables user input
   */
  public void disableInput() {
    // INDICATOR attributes are never disabled.
    if (inheritanceStatus != Inheritance.INDICATOR) {
      valueField.setEnabled(false);
      valueField.setBackground(TEXTFIELD_DISABLED_COLOR);

      trueButton.setEnabled(false);
      falseButton.setEnabled(false);
      trueLabel.setEnabled(false);
      falseLabel.setEnabled(false);
    }
  }

  /**
   *  Saves this attribute value for retrieval later on
   */
  public void saveForRetrieval() {

    // The selection is stored as text, so a null selection is stored as "null".
    valueAfter = valueField.getSelectedItem() + "";

    // Listeners are told of the change only when this attribute resolves immediately.
    if (isCausesImmediatelyResolve()) {
      fireAttributeValueChanged();
    }
  }

  /**
   *  Listens for any state changes and calls the appropriate calls to handle them
   */
  public void handleInheritanceCheckboxEvent(MouseEvent me) {
    setCheckboxState(getCbInh().getState());
    if (getCbInh().getState() ==  Inheritance.NOT_INHERITED) {
      enableInput();
      // The selected item must not be null here. A blank selection is swapped for the stored
      // value, or for the parent's value when one exists.
      if (valueField.getSelectedItem().toString().equalsIgnoreCase("")) {
        removeExtrasFromCombo(valueField);

        if (valueBefore.equalsIgnoreCase("")) {
          valueField.addItem("");
          valueField.setSelectedItem(valueBefore);
        } else {
          // In this branch valueParent and valueBefore must not be null. When the parent is "n/a"
          // there is no parent value to take, so the stored value is restored instead.
          if (valueParent.equalsIgnoreCase("n/a")) {
            if (valueBefore.equals("")) {
              valueField.addItem("");
            }
            valueField.setSelectedItem(valueBefore);
          } else {
            valueField.setSelectedItem(valueParent);
          }
        }
      } else {
        // An "n/a" shown from an inherited parent is replaced by the attribute's own stored value.
        // An empty item is added first when that value is blank or "n/a", so it can be selected.
        if (valueField.getSelectedItem().toString().equalsIgnoreCase("n/a")) {
          removeExtrasFromCombo(valueField);
          if (valueBefore.equals("") || valueBefore.equalsIgnoreCase("n/a")) {
            valueField.addItem("");
          }
          valueField.setSelectedItem(valueBefore);
        }
      }
    } else {
      disableInput();
      removeExtrasFromCombo(valueField);
      // "n/a" is not one of the regular items, so it is added before it can be shown as the
      // inherited value.
      if (valueParent.equalsIgnoreCase("n/a")) {
        valueField.addItem("n/a");
        valueField.setSelectedItem("n/a");
      } else {
        valueField.setSelectedItem(valueParent);
      }
    }

    // The result is not used. saveForRetrieval then copies the value now shown into valueAfter.
    validateValue();
    saveForRetrieval();
  }

  /**
   * Determines if the two attributes hold the same boolean value
   *
   * @param  a1  The first attribute
   * @param  a2  The second attribute
   * @return     0 if both are BooleanAttributes with equal values, -1 otherwise
   */
  public int compareValues(Attribute a1, Attribute a2) {
    // This tests equality only. It gives 0 when both are BooleanAttributes with equal current
    // values and -1 otherwise, never a positive value.
    int result = -1;
    if (a1 instanceof BooleanAttribute && a2 instanceof BooleanAttribute) {  //both must be BooleanAttributes
      if (((BooleanAttribute) a1).getCurrentValue() == ((BooleanAttribute) a2).getCurrentValue()) {
        result = 0;
      } else {
        result = -1;
      }
    }
    return result;
  }

  /**
   * Determines if a new value on a table cell editor is valid
   *
   * @param  newVal  The value we want to test
   * @param  errors  A collection of errors as a notification to the user in case the new value is not valid
   * @return         True if the new value is valid, false otherwise
   */
  @Override
  protected boolean validateValueFromEditor(String newVal, Collection<String> errors) {
    // The check ignores case, so "TRUE" and "False" pass. Null is rejected.
    if (newVal == null || (!(newVal.toLowerCase().equals("false")) && !(newVal.toLowerCase().equals("true")))) {
      errors.add("Invalid Value!. Value must be either 'true' or 'false'");
      return false;
    }
    return true;
  }

  /**
   * Retrieves the default value of this attribute
   *
   * @return    A string representing the default value of this attribute
   */
  @Override
  public String getADefaultValue() {
    return "false";
  }


  //  ********************* Private Helper Methods ***************************

  private void selectRadioButton(boolean value) {
    // Keeps the radio buttons in line with a boolean. valueAfter is set to "true" or "false"
    // whatever string the caller started from.
    if (value) {
      trueButton.setSelected(true);
    } else {
      falseButton.setSelected(true);
    }
    valueAfter = value + "";
    valueField.setSelectedItem(value);
  }

  /*
   *  ****************************AccessiblePossibleValues**************************************
   */

  public boolean addPossibleValue(OptionProxyValue proxyValue) {
    // Returns true when the value was added and false when an equal value, by compareTo, was
    // already present.
    boolean found;
    if (isPossibleValue(proxyValue) == -1) {
      possibleValues.add(proxyValue);
      found = true;
    } else {
      found = false;
    }
    return found;
  }

  /**
   * possibleImages is read by the same index as possibleValues. The first value matching the name
   * decides the result. Only a String entry at that index gives a file, and a missing index gives
   * null.
   */
  public File getImage(String possibleValueName) {
    File image = null;
    int index = 0;
    for (OptionProxyValue proxyValue : possibleValues) {
      if (proxyValue.getValue() != null) {
        if (proxyValue.getValue().equals(possibleValueName)) {
          if (index >= possibleImages.size()) {
            break;
          }

          Object imageObj = possibleImages.get(index);
          if (imageObj instanceof String) {
            if (imageObj != null) {
              image = new File((String) imageObj);
            }
            break;
          }
        }
      }
      index++;
    }
    return image;
  }

  /**
   * Filled with "true" and "false" on the first call only while the list is empty. Values added
   * earlier are returned as they are.
   */
  public Vector<OptionProxyValue> getPossibleValues() {
    if (possibleValues.size() == 0) {
      addPossibleValue(new OptionProxyValue("true", null));
      addPossibleValue(new OptionProxyValue("false", null));
    }
    return possibleValues;
  }

  /**
   * Linear search that returns the index of the first entry for which compareTo gives 0, or -1
   * when there is none.
   */
  public int isPossibleValue(OptionProxyValue proxyValue) {
    int found = -1;
    int i = 0;
    while (i < possibleValues.size() && found == -1) {
      if (proxyValue.compareTo(possibleValues.elementAt(i)) == 0) {
        found = i;
      } else {
        i++;
      }
    }
    return found;
  }
  /**
   * doesn't do anything for a Boolean value.
   * will never have a min value
   * @param minValue 
   */
  @Override
  public void setMinValue(String minValue) {
  }
  /**
   * doesn't do anything for a Boolean value.
   * will never have a max value
   * @param maxValue 
   */
  @Override
  public void setMaxValue(String maxValue) {
  }
  /**
   * Returns the property box type used for this attribute
   * @return 
   */
  @Override
  public int getPropertyBoxType() {
    return 1;
  }
  
  /**
   * Returns a drop-down cell
   * @param tableModel
   * @param option
   * @param attID
   * @param value
   * @return 
   */
  @Override
  public DataCell createEditableDataCell(final GenericTableModel tableModel,final OptionObject option, final String attID, String value)
  {
     DropDownDataCellProvider ddcellProvider = new DropDownDataCellProvider(){
         @Override
          public Collection<DropDownCellItem> getItems()
          {
              Collection<DropDownCellItem> items = new Vector<DropDownCellItem>();
              DropDownCellItem i1 = new DropDownCellItem("true") {
                  @Override
                  public void picked() {
                      option.setAttributeValueFromEditor(attID,"null_option","true",DataEditorMainFrame.getInstance());
                      // The table is reloaded after the value is set so the cell shows the picked
                      // value.
                      tableModel.getTable().reloadTable();
                  }
              };
              
              DropDownCellItem i2 = new DropDownCellItem("false") {
                  @Override
                  public void picked() {
                      option.setAttributeValueFromEditor(attID,"null_option","false",DataEditorMainFrame.getInstance());

                      tableModel.getTable().reloadTable();
                  }
              };
              
              items.add(i1);
              items.add(i2);
              return items; }  
          
      };
     // value is the text the cell shows before anything is picked.
     return new DropDownDataCell(value,ddcellProvider);
  } 
}
