/*
 * Holds a string-valued attribute, checks its text length against inclusive minimum and maximum
 * bounds, and builds the Swing panels used to edit it. Both constructors attach key and focus
 * listeners to two text fields so each mirrors the other. A key release copies the text across,
 * revalidates and marks the value confirmed. Losing focus stores the text as valueAfter only if
 * the contents are valid. The GUI builders fill both fields from a given value or from
 * originalValue, then set input state and an optional inheritance checkbox from the Inheritance
 * state, editability and auto-inheritance. Length bounds come from the constructors, from
 * saveFromGui through the data-editor panel, or from the string setters.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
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

import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.ui.CommonListItem;

/**
 * Attribute proxy that handles Strings. Allows attributes to be checked for value validity and appropriate GUIs to be
 * rendered.
 */
public class StringAttributeProxy extends AttributeProxy {

  /**
   * Maximum length used by the two-argument constructor; validateValueFromEditor falls back to the
   * same 10000 when maxLength is negative.
   */
  private final int DEFAULT_MAX_LENGTH = 10000;

  /**
   * Both bounds are inclusive: with minLength 0 and maxLength 10, both "" and a 10-character
   * string pass validateValue and containsValue.
   */
  private int minLength;
  private int maxLength;

  /**
   * Shown in both fields when a GUI builder gets a null value, and copied into valueBefore at the
   * same time.
   */
  protected String originalValue;

  /**
   * Inherited value. When it is non-null, a checkbox can be offered, and choosing inherit writes
   * it into both fields as "" + valueParent, so null shows as "null".
   */
  protected String valueParent;
  /**
   * Baseline that isValueModified compares the value field against; the GUI builders reset it only
   * when they fall back to originalValue.
   */
  protected String valueBefore;
  /**
   * Last accepted text, set on focus loss only when valid, and also set unconditionally by
   * saveForRetrieval and by the inheritance checkbox handler.
   */
  private String valueAfter;

  /**
   * Set by validateValue; null means the last check passed, and getErrorMsg then returns null.
   */
  private String errMessage = null;

  /**
   * Created only by getDataEditorComponent, and saveFromGui reads them, so that panel must be
   * built before saving.
   */
  private JTextField txtMinLength;
  private JTextField txtMaxLength;

  /**
   * Field used by the compact getGUI panel; it is created lazily by getValueField and is the only
   * field validateValue reads.
   */
  @Deprecated
  protected JTextField valueField;

  /**
   * Field used by getPropertyEditorGUI; the listeners keep its text equal to valueField.
   */
  @Deprecated
  protected JTextField newValueField;

  /**
   * Creates a new StringAttributeProxy with the default length limits.
   * 
   * @param key The key of the parent attribute
   * @param prompt - The label for the attribute in the user interface.
   */

  public StringAttributeProxy(String key, String prompt) {
    super(key, prompt);
    this.minLength = 0;
    this.maxLength = DEFAULT_MAX_LENGTH;

    // Validation runs only while the field is editable; otherwise isContentsValid keeps its
    // earlier result, which decides whether valueAfter is updated.
    getValueField().addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {
        if (getValueField().isEditable()) {
          setContentsValid(validateValue());
        }

        if (isContentsValid()) {
          setValueAfter(getValueField().getText());
        }
        setValueConfirmed(true);
        getNewValueField().setText(getValueField().getText());
      }
    });
    // The return value of validateValue is ignored because validateValue calls setContentsValid
    // itself.
    getValueField().addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent e) {
        getNewValueField().setText(getValueField().getText());
        validateValue();
        setValueConfirmed(true);
      }
    });

    // Text is copied into valueField first, because validateValue measures only valueField;
    // without the copy, edits made here would be checked against stale text.
    getNewValueField().addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {

        getValueField().setText(getNewValueField().getText());

        if (getNewValueField().isEditable()) {
          setContentsValid(validateValue());
        }
        if (isContentsValid()) {
          setValueAfter(getValueField().getText());
        }

        setValueConfirmed(true);
      }
    });
    getNewValueField().addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        getValueField().setText(getNewValueField().getText());
        validateValue();
        setValueConfirmed(true);
      }
    });
  }

  /**
   * Delegates to the seven-argument constructor for bounds and listeners, then shows originalValue
   * in both fields.
   */
  public StringAttributeProxy(String key, String prompt, int type, boolean editable, float minValue, float maxValue,
      String originalValue, String valueParent) {
    this(key, prompt, type, editable, minValue, maxValue, valueParent);
    this.originalValue = originalValue;
    setText(getOriginalValue());
  }

  public StringAttributeProxy(String key, String prompt, int type, boolean editable, float min, float max,
      String valueParent) {
    super(key, prompt, type, editable);
    // The float bounds are truncated by the cast, so 5.9 becomes 5 and -0.5 becomes 0.
    this.minLength = (int) min;
    this.maxLength = (int) max;

    this.valueParent = valueParent;

    // Same listener set as the two-argument constructor; neither constructor chains to the other,
    // so each registers its own.
    getValueField().addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {

        if (getValueField().isEditable()) {
          setContentsValid(validateValue());
        }

        if (isContentsValid()) {
          setValueAfter(getValueField().getText());
        }
        setValueConfirmed(true);
        getNewValueField().setText(getValueField().getText());
      }
    });
    getValueField().addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(final KeyEvent e) {
        getNewValueField().setText(getValueField().getText());
        validateValue();
        setValueConfirmed(true);
      }
    });

    getNewValueField().addFocusListener(new FocusAdapter() {
      @Override
      public void focusLost(FocusEvent evt) {

        getValueField().setText(getNewValueField().getText());

        if (getNewValueField().isEditable()) {
          setContentsValid(validateValue());
        }
        if (isContentsValid()) {
          setValueAfter(getValueField().getText());
        }

        setValueConfirmed(true);
      }
    });
    getNewValueField().addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        getValueField().setText(getNewValueField().getText());
        validateValue();
        setValueConfirmed(true);
      }
    });
  }

  public int getMaxLength() {
    return maxLength;
  }

  /**
   * No range check here; saveFromGui checks that 0 <= min <= max before calling the setters, but
   * the other setters write the bounds directly.
   */
  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public int getMinLength() {
    return minLength;
  }

  public void setMinLength(int minLength) {
    this.minLength = minLength;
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
  public void setValueParent(String valueParent) {
    this.valueParent = valueParent;
  }

  public String getOriginalValue() {
    return originalValue;
  }

  public boolean isInheritable() {
    return true;
  }

  @Override
  public JPanel getGUI() {
    // A null value makes the panel show originalValue and resets valueBefore, with the state
    // treated as inherited.
    return getGUI(null, CommonListItem.Inheritance.INHERITED);
  }

  @Override
  public void saveForRetrieval() {

    // Copies the text whether or not it is valid, unlike the focus listeners.
    setValueAfter(getValueField().getText());

    if (isCausesImmediatelyResolve()) {
      fireAttributeValueChanged();
    }
  }

  /**
   * Returns whether the value of this AttributeProxy has been modified.
   * 
   * @return the value of this AttributeProxy has been modified.
   */
  @Override
  public boolean isValueModified() {
    boolean changed = false;
    // Concatenation turns a null valueBefore into "null", so an empty field then counts as
    // modified.
    if (!getValueField().getText().equals("" + valueBefore)) {
      changed = true;
    }
    return changed;
  }

  @Override
  public JComponent getPropertyEditorGUI(String value, CommonListItem.Inheritance isOriginallyInherited) {
    JPanel returnValue = new JPanel();
    TitledBorder border1 = new TitledBorder(getPrompt());
    border1.setTitleColor(Color.black);
    border1.setTitleFont(new Font("Verdana", Font.BOLD, 11));
    returnValue.setBorder(border1);
    // Column 0 holds the checkbox panel, column 1 the 200-pixel text field, and column 2 takes all
    // extra width; row 1 takes extra height.
    GridBagLayout thisLayout1 = new GridBagLayout();
    GridBagConstraints c1 = new GridBagConstraints();
    c1.fill = GridBagConstraints.HORIZONTAL;

    int[] rowHeights = {0 // height of row 1
        , 0 // height of row 2
    };

    double[] rowWeights = {0.0 // extra space for row 1
        , 1.0 // extra space for row 2
    };

    int[] columnWidths = {5 // width of column 1
        , 200 // width of column 2
        , 30 // width of column 3
    };

    double[] columnWeights = {0.0 // extra space for column 1
        , 0.0 // extra space for column 2
        , 1.0 // extra space for column 3
    };

    thisLayout1.rowHeights = rowHeights;
    thisLayout1.rowWeights = rowWeights;
    thisLayout1.columnWidths = columnWidths;
    thisLayout1.columnWeights = columnWeights;
    returnValue.setLayout(thisLayout1);

    this.isOriginallyInherited = isOriginallyInherited;

    // A non-null value leaves valueBefore unchanged, so isValueModified still compares against the
    // earlier baseline.
    if (value != null) {
      setText(value);

    } else {
      setText(originalValue);
      valueBefore = originalValue;
    }

    c1.gridx = 1;
    c1.gridy = 0;
    getNewValueField().setFont(new Font("Verdana", Font.PLAIN, 10));
    returnValue.add(getNewValueField(), c1);
    setLabelText();

    // NOT_INHERITED, INHERITED and VARIES each offer the checkbox when a parent value exists or
    // the attribute is always editable, unless it is auto-inherited; INDICATOR never does.
    // Example: INHERITED, valueParent "abc", not always editable → input disabled and checkbox
    // added.
    boolean addCheckbox = false;
    // set the state of the txtField box and the inherited cb
    if (isOriginallyInherited == CommonListItem.Inheritance.NOT_INHERITED) {
      enableInput();
      setCheckboxState(isOriginallyInherited);
      if (valueParent != null || alwaysEditable()) {
        if (!isAutoInherited()) {
          addCheckbox = true;
        }
      }
    } else if (isOriginallyInherited == CommonListItem.Inheritance.INHERITED) {
      if (alwaysEditable()) {
        enableInput();
      } else {
        disableInput();
      }
      setCheckboxState(isOriginallyInherited);
      if (valueParent != null || alwaysEditable()) {
        if (!isAutoInherited()) {
          addCheckbox = true;
        }
      }
    } else if (isOriginallyInherited == CommonListItem.Inheritance.VARIES) {
      if (alwaysEditable()) {
        enableInput();
      } else {
        disableInput();
      }
      setCheckboxState(isOriginallyInherited);
      if (valueParent != null || alwaysEditable()) {
        if (!isAutoInherited()) {
          addCheckbox = true;
        }
      }
    } else if (isOriginallyInherited == CommonListItem.Inheritance.INDICATOR) {
      enableInput();
      setCheckboxState(isOriginallyInherited);
    }
    // Keys containing "User Tag" never get the checkbox, whatever the state.
    if (getKey() != null && getKey().contains("User Tag")) {
      addCheckbox = false;
    }

    if (addCheckbox) {
      // Add Inherited Checkbox
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.LEFT));
      panel.setBackground(Color.WHITE);
      JLabel label = getNewCbInh().getLabel();
      label.setFont(new Font("Verdana", Font.PLAIN, 10));
      panel.add(getNewCbInh());
      panel.add(label);
      c1.gridx = 0;
      c1.gridy = 0;
      returnValue.add(panel, c1);
    }

    // A non-editable proxy is disabled after the state handling, overriding any enableInput above.
    if (!isEditable()) {
      disableInput();
      getNewCbInh().setEnabled(false);
      returnValue.setEnabled(false);
    }

    // Runs last, so an auto-inherited attribute ends with input enabled even when it is not
    // editable.
    if (isAutoInherited()) {
      enableInput();
    }

    return returnValue;
  }

  @Override
  public JPanel getGUI(String value, CommonListItem.Inheritance isOriginallyInherited) {
    this.isOriginallyInherited = isOriginallyInherited;

    addCommonGUIComponents();
    JPanel returnValue = new JPanel();
    returnValue.setLayout(new BorderLayout());

    if (value != null) {
      setText(value);
    } else {
      setText(originalValue);
      valueBefore = originalValue;
    }

    // The value field fills the centre; the inheritance checkbox, when added, goes to the east.
    returnValue.add(getValueField(), BorderLayout.CENTER);
    setLabelText();

    // set the state of the txtField box and the inherited cb

    if (isOriginallyInherited == CommonListItem.Inheritance.NOT_INHERITED) {
      enableInput();
      setCheckboxState(isOriginallyInherited);
      if (valueParent != null || alwaysEditable()) {
        if (!isAutoInherited()) {
          returnValue.add(getCbInh(), BorderLayout.EAST);
        }
      }
    } else if (isOriginallyInherited == CommonListItem.Inheritance.INHERITED) {
      if (alwaysEditable()) {
        enableInput();
      } else {
        disableInput();
      }
      setCheckboxState(isOriginallyInherited);
      if (valueParent != null || alwaysEditable()) {
        if (!isAutoInherited()) {
          returnValue.add(getCbInh(), BorderLayout.EAST);
        }
      }
    } else if (isOriginallyInherited == CommonListItem.Inheritance.VARIES) {
      if (alwaysEditable()) {
        enableInput();
      } else {
        disableInput();
      }

      setCheckboxState(isOriginallyInherited);
      if (valueParent != null || alwaysEditable()) {
        if (!isAutoInherited()) {
          returnValue.add(getCbInh(), BorderLayout.EAST);
        }
      }
    } else if (isOriginallyInherited == CommonListItem.Inheritance.INDICATOR) {
      enableInput();
      setCheckboxState(isOriginallyInherited);
    }
    // The returned component is the panel from getPanel, which now contains the BorderLayout
    // panel, not the BorderLayout panel itself.
    JPanel panel = getPanel();
    panel.add(returnValue);
    panel.revalidate();
    returnValue = panel;
    if (!isEditable()) {
      disableInput();
      getCbInh().setEnabled(false);
      returnValue.setEnabled(false);
    }

    if (isAutoInherited()) {
      enableInput();
    }

    return returnValue;
  }

  /**
   * Acts on both fields together so the mirrored pair never differ in editability.
   */
  public void enableInput() {
    getValueField().setEnabled(true);
    getValueField().setEditable(true);
    getValueField().setBackground(TEXTFIELD_ENABLED_COLOR);

    getNewValueField().setEnabled(true);
    getNewValueField().setEditable(true);
    getNewValueField().setBackground(TEXTFIELD_ENABLED_COLOR);
  }

  public void disableInput() {
    getValueField().setEnabled(false);
    getValueField().setEditable(false);
    getValueField().setBackground(TEXTFIELD_DISABLED_COLOR);

    getNewValueField().setEnabled(false);
    getNewValueField().setEditable(false);
    getNewValueField().setBackground(TEXTFIELD_DISABLED_COLOR);
  }

  @Override
  public boolean validateValue() {
    boolean isValueValid = false;

    String val = getValueField().getText();
    if (val.length() >= minLength && val.length() <= maxLength) {
      getValueField().setBackground(TEXTFIELD_ENABLED_COLOR);
      this.errMessage = null;
      isValueValid = true;
    } else {
      this.errMessage = "value must be between " + minLength + " and " + maxLength + " in length";
      getValueField().setBackground(TEXTFIELD_ERROR_COLOR);
    }
    setContentsValid(isValueValid);
    return isValueValid;
  }

  @Override
  public String getErrorMsg() {
    if (errMessage != null) {
      // Prefixes the prompt so the message names the attribute.
      return prompt + " " + errMessage;
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    String returnValue = super.toString();
    return returnValue;
  }

  @Override
  public String getOriginalValueAsString() {
    // Concatenation yields "null" when originalValue is null.
    return "" + originalValue;
  }

  @Override
  public void setOriginalValueAsString(String val) {
    this.originalValue = val;
  }

  // Methods applicable to all AttributeProxy

  @Override
  public Class getAttributeClass() {
    return StringAttribute.class;
  }

  @Override
  public JComponent getDataEditorComponent() {
    // Three rows of two cells: minimum label and field, a blank spacer row, then maximum label and
    // field, inside fixed insets.
    @SuppressWarnings("serial")
    JPanel panel = new JPanel() {
      @Override
      public Insets getInsets() {
        return new Insets(50, 100, 300, 300);
      }
    };
    panel.setLayout(new GridLayout(3, 2));

    panel.setBorder(BorderFactory.createTitledBorder("Constraints"));
    panel.add(new JLabel("Minimum Length:"));
    txtMinLength = new JTextField("" + getMinLength());
    panel.add(txtMinLength);
    panel.add(new JLabel(""));
    panel.add(new JLabel(""));
    panel.add(new JLabel("Maximum Length:"));
    txtMaxLength = new JTextField("" + getMaxLength());
    panel.add(txtMaxLength);
    return panel;
  }

  @Override
  public boolean saveFromGui(boolean forceValidate) {
    // Length fields are read only if the superclass save succeeded. Blank, "null", non-numeric or
    // negative entries call inputError and return false before any bound changes.
    boolean success = super.saveFromGui(forceValidate);

    if (success) {
      // Placeholders only; every path that reaches the setters has replaced both with parsed
      // values.
      int minLengthInt = -1;
      int maxLengthInt = -1;
      String minLengthString = txtMinLength.getText();
      String maxLengthString = txtMaxLength.getText();
      try {
        if (minLengthString == null || minLengthString.length() == 0
            || minLengthString.equalsIgnoreCase("null")) {
          inputError("Minimum length field has not been set");
          return false;
        }

        minLengthInt = Integer.parseInt(minLengthString);

        // Zero is allowed here, as in the constructors.
        if (minLengthInt < 0) {
          inputError("Minimum length field cannot be negative");
          return false;
        }
      } catch (NumberFormatException e) {
        inputError("Minimum length field must be a number");
        return false;
      }

      try {
        if (maxLengthString == null || maxLengthString.length() == 0
            || maxLengthString.equalsIgnoreCase("null")) {
          inputError("Maximum length field has not been set");
          return false;
        }

        maxLengthInt = Integer.parseInt(maxLengthString);

        // Zero passes this check; the comparison below rejects it unless the minimum is also 0.
        if (maxLengthInt < 0) {
          inputError("Maximum length field must be greater than 0");
          return false;
        }
      } catch (NumberFormatException e) {
        inputError("Maximum length field must be a number");
        return false;
      }

      // Neither limit is stored until the pair has passed every check.
      if (minLengthInt > maxLengthInt) {
        inputError("Maximum length cannot be less than the minimum length");
        return false;
      }
      setMinLength(minLengthInt);
      setMaxLength(maxLengthInt);
    }
    return success;
  }

  @Override
  public boolean containsValue(Object value) {
    // A non-String argument fails with ClassCastException, and a null one fails at length().
    String sValue = (String) value;
    // Same inclusive rule as validateValue: with bounds 1 and 3, "abcd" returns false and "ab"
    // returns true.
    if (sValue.length() > maxLength || sValue.length() < minLength) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void handleInheritanceCheckboxEvent(MouseEvent e) {
    // Unchecking clears an "n/a" placeholder in any letter case and keeps the typed text. Checking
    // copies valueParent into both fields, locks them, and records that text as valueAfter.
    setCheckboxState(getCbInh().getState());
    if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED) {
      enableInput();
      if (getValueField().getText().equalsIgnoreCase("n/a")) {
        getValueField().setText("");
      }
      setValueAfter(getValueField().getText());
    } else {
      getValueField().setText("" + valueParent);
      getNewValueField().setText("" + valueParent);
      disableInput();
      setValueAfter(getValueField().getText());
    }
  }

  @Override
  protected boolean validateValueFromEditor(String value, Collection<String> validationErrors) {
    boolean success = true;

    // Negative bounds are corrected on the fields themselves, so the change persists past this
    // call.
    if (minLength < 0) {
      minLength = 0;
    }

    if (maxLength < 0) {
      maxLength = 10000;
    }

    // Example with min 0, max 3 and value "abcd": this fails and adds a message ending "Your value
    // is 4 characters long."
    if (value.length() >= minLength && value.length() <= maxLength) {
      success = true;
    } else {
      success = false;
      String message = "Invalid value for \"" + prompt + "\"; value must be between " + minLength + " and "
          + maxLength + " characters in length. Your value is " + value.length() + " characters long.";
      validationErrors.add(message);
    }

    return success;
  }

  /** {@inheritDoc} */
  @Override
  public String getADefaultValue() {
    // The empty string passes validation only while minLength is 0.
    return "";
  }

  @Override
  public String getMinValueForEditor() {
    return getMinLength() + "";
  }

  @Override
  public String getMaxValueForEditor() {
    return getMaxLength() + "";
  }

  @Override
  public void setMaxValueFromEditor(String maxValue) {
    // An unparseable string falls back to 255, and the finally block always passes the raw string
    // on to the superclass.
    try {
      setMaxLength(Integer.parseInt(maxValue));
    } catch (Exception e) {
      System.out.println("Automatically Generated Exception Log(StringAttributeProxy.java,762)[" + e.getClass()
          + "]: " + e.getMessage());
      setMaxLength(255);
    } finally {
      super.setMaxValueFromEditor(maxValue);
    }
  }

  @Override
  public void setMinValueFromEditor(String minValue) {
    try {
      // An unparseable string falls back to a minimum of 0 before the superclass gets the raw
      // string.
      setMinLength(Integer.parseInt(minValue));
    } catch (Exception e) {
      System.out.println("Automatically Generated Exception Log(StringAttributeProxy.java,781)[" + e.getClass()
          + "]: " + e.getMessage());
      setMinLength(0);
    } finally {
      super.setMinValueFromEditor(minValue);
    }
  }

  /**
   * Writes both fields so they stay equal. JTextField.setText fires no key or focus events, so no
   * validation runs here.
   */
  private void setText(String value) {
    getValueField().setText(value);
    getNewValueField().setText(value);
  }

  @Override
  public void setMaxValue(String value) {
    // A null or non-numeric value leaves the current bound; a parsed value is stored without any
    // range check.
    if (value != null) {
      try {
        maxLength = Integer.parseInt(value);
      } catch (NumberFormatException e) {
      }
    }
  }

  @Override
  public void setMinValue(String value) {
    if (value != null) {
      try {
        minLength = Integer.parseInt(value);
      } catch (NumberFormatException e) {
      }
    }
  }

  public JTextField getValueField() {
    // Lazy creation means the constructors' listeners and later GUI builders all work on the same
    // instance.
    if (valueField == null) {
      valueField = new JTextField();
    }
    return valueField;
  }

  public JTextField getNewValueField() {
    if (newValueField == null) {
      newValueField = new JTextField();
    }
    return newValueField;
  }

}
