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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.ui.CommonListItem.Inheritance;

/*
 *	Same as StringAttributeProxy, but uses a JTextArea instead of a JTextField
 * 	for GUI display and editing.
 *
 */
public class StringAreaAttributeProxy extends AttributeProxy {
	// allowed length range for the value
	private int minLength, maxLength;

	/**
	 * Default value, also used to fill the areas when no value is supplied.
	 */
	protected String originalValue;

	/**
	 * Inherited value, shown when the attribute is set to inherit.
	 */
	protected String valueParent;

	/**
	 * Baseline for isValueModified.
	 */
	protected String valueBefore;

	/**
	 * Last accepted value; set only when validation passes or inheritance changes.
	 */
	private String valueAfter;

	private String errMessage = null;

	private JTextField txtMinLength;

	private JTextField txtMaxLength;

	/**
	 * Area used by the modeless dialog built in getGUI.
	 */
	@Deprecated
	protected JTextArea valueField;

	/**
	 * Area used by the property editor built in getPropertyEditorGUI; listeners keep it mirrored
	 * with valueField.
	 */
	@Deprecated
	protected JTextArea newValueField;

	/**
	 *
	 * Constructor
	 *
	 * @param key
	 *            the key for the attribute
	 * @param prompt
	 *            the prompt string for displaying on the GUI
	 */
	public StringAreaAttributeProxy(String key, String prompt) {
		super(key, prompt);

		minLength = 0;
		maxLength = Integer.MAX_VALUE;

		FocusAdapter valueFocusListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (getValueField().isEditable()) {
					setContentsValid(validateValue());
				}
				if (isContentsValid()) {
					setValueAfter(getValueField().getText());
				}
				setValueConfirmed(true);
				getNewValueField().setText(getValueField().getText());
			}
		};

		KeyAdapter valueKeyListener = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				getNewValueField().setText(getValueField().getText());
				validateValue();
				setValueConfirmed(true);
			}
		};

		getValueField().addFocusListener(valueFocusListener);
		getValueField().addKeyListener(valueKeyListener);

		FocusAdapter newValueFocusListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				getValueField().setText(getNewValueField().getText());
				if (getNewValueField().isEditable())
					setContentsValid(validateValue());
				if (isContentsValid())
					setValueAfter(getValueField().getText());
				setValueConfirmed(true);
			}
		};

		KeyAdapter newValueKeyListener = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// The text must be copied into valueField first, because validateValue reads only
				// valueField.
				getValueField().setText(getNewValueField().getText());
				validateValue();
				setValueConfirmed(true);
			}
		};

		getNewValueField().addFocusListener(newValueFocusListener);
		getNewValueField().addKeyListener(newValueKeyListener);
	}

	/**
	 *
	 * Constructor
	 *
	 * @param key
	 *            the key for the attribute
	 * @param prompt
	 *            the prompt string for displaying on the GUI
	 * @param constraintType
	 *            the constraint type allowed for the attribute
	 * @param isEditable
	 *            specifies whether this attribute is editable
	 * @param minLength
	 *            the minimum allowed length
	 * @param maxLength
	 *            the maximum allowed length
	 * @param originalValue
	 *            the default value for this attribute
	 * @param valueParent
	 *            the inherited value for this attribute
	 */
	public StringAreaAttributeProxy(String key, String prompt, int constraintType, boolean isEditable, float minLength,
			float maxLength, String originalValue, String valueParent) {
		// Delegates so both text areas and their listeners exist before the default value is
		// written into them.
		this(key, prompt, constraintType, isEditable, minLength, maxLength, valueParent);
		this.originalValue = originalValue;
		// Writing the text programmatically fires no key event, so this neither validates nor sets
		// valueAfter.
		setText(getOriginalValue());
	}

	public StringAreaAttributeProxy(String key, String prompt, int constraintType, boolean isEditable, float minLength,
			float maxLength, String valueParent) {
		super(key, prompt, constraintType, isEditable);
		// The float bounds are truncated toward zero, so 3.9 becomes a limit of 3.
		this.minLength = (int) minLength;
		this.maxLength = (int) maxLength;
		this.valueParent = valueParent;

		FocusAdapter valueFocusListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A read-only field keeps its previous validity flag instead of being rechecked.
				if (getValueField().isEditable()) {
					setContentsValid(validateValue());
				}
				// Invalid text never reaches valueAfter, so valueAfter keeps the last accepted
				// value.
				if (isContentsValid()) {
					setValueAfter(getValueField().getText());
				}
				setValueConfirmed(true);
				// Focus loss also mirrors the text into newValueField, so the two areas stay
				// identical.
				getNewValueField().setText(getValueField().getText());
			}
		};

		KeyAdapter valueKeyListener = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				getNewValueField().setText(getValueField().getText());
				validateValue();
				setValueConfirmed(true);
			}
		};

		getValueField().addFocusListener(valueFocusListener);
		getValueField().addKeyListener(valueKeyListener);

		FocusAdapter newValueFocusListener = new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Copy before validating, because validateValue reads only valueField, not the
				// field that lost focus.
				getValueField().setText(getNewValueField().getText());
				if (getNewValueField().isEditable()) {
					setContentsValid(validateValue());
				}
				if (isContentsValid()) {
					setValueAfter(getValueField().getText());
				}
				setValueConfirmed(true);
			}
		};

		KeyAdapter newValueKeyListener = new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				getValueField().setText(getNewValueField().getText());
				validateValue();
				setValueConfirmed(true);
			}
		};

		getNewValueField().addFocusListener(newValueFocusListener);
		getNewValueField().addKeyListener(newValueKeyListener);
	}

	/**
	 *
	 * @return the maximum length allowed for this attribute
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 *
	 * method to set the maximum length allowed for this attribute
	 *
	 * @param maxLength
	 *            the maximum length allowed for this attribute
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 *
	 * @return the minimum length allowed for this attribute
	 */
	public int getMinLength() {
		return minLength;
	}

	/**
	 *
	 * method to set the minimum length allowed for this attribute
	 *
	 * @param minLength
	 *            the minimum length allowed for this attribute
	 */
	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	/**
	 *
	 * @return the value for this attribute after any GUI interaction
	 */
	@Override
	public String getValueAfter() {
		return valueAfter;
	}

	/**
	 *
	 * method to set the value for this attribute after any GUI interaction
	 *
	 * @param valueAfter
	 *            the value for this attribute after any GUI interaction
	 */
	@Override
	public void setValueAfter(String valueAfter) {
		this.valueAfter = valueAfter;
	}

	/**
	 *
	 * @return the value for this attribute before any GUI interaction
	 */
	@Override
	public String getValueBefore() {
		return valueBefore;
	}

	/**
	 *
	 * method to set the value for this attribute before any GUI interaction
	 *
	 * @param valueBefore
	 *            the value for this attribute before any GUI interaction
	 */
	@Override
	public void setValueBefore(String valueBefore) {
		this.valueBefore = valueBefore;
	}

	/**
	 *
	 * @return the inherited value for this attribute
	 */
	@Override
	public String getValueParent() {
		return valueParent;
	}

	/**
	 *
	 * method to set the inherited value for this attribute
	 *
	 * @param valueParent
	 *            the inherited value for this attribute
	 */
	@Override
	public void setValueParent(String valueParent) {
		this.valueParent = valueParent;
	}

	/**
	 *
	 * @return the default value for this attribute
	 */
	public String getOriginalValue() {
		return originalValue;
	}

	/**
	 *
	 * @return true as String attributes are inheritable
	 */
	public boolean isInheritable() {
		return true;
	}

	/**
	 *
	 * @return a JPanel representation for the GUI for this attribute
	 */
	@Override
	public JPanel getGUI() {
		return getGUI(null, Inheritance.INHERITED);
	}

	/**
	 * method to save the user selection and returned from a GUI session
	 */
	@Override
	public void saveForRetrieval() {
		// Saves the current text without revalidating it.
		setValueAfter(getValueField().getText());

		if (isCausesImmediatelyResolve())
			fireAttributeValueChanged();
	}

	/**
	 *
	 * @return true if the value has been modified from the value before any GUI
	 *         interaction, false otherwise
	 */
	@Override
	public boolean isValueModified() {
		boolean isModified = false;

		// Concatenation turns a null valueBefore into the text "null", so any other content counts
		// as modified.
		if (!getValueField().getText().equals("" + valueBefore))
			isModified = true;

		return isModified;
	}

	/**
	 *
	 * method to get the property editor GUI representation for this attribute
	 *
	 * @param value
	 *            the value for this attribute
	 * @param isOriginallyInherited
	 *            specifies whether this attribute is inherited
	 *
	 * @return the GUI representation for this attribute
	 */
	@Override
	public JComponent getPropertyEditorGUI(String value, Inheritance isOriginallyInherited) {
		JPanel panel = new JPanel();
		TitledBorder tb = new TitledBorder(getPrompt());
		tb.setTitleColor(Color.black);
		tb.setTitleFont(new java.awt.Font("Verdana", java.awt.Font.BOLD, 11));
		panel.setBorder(tb);

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		// The second row takes all extra height; the third column takes all extra width, so the
		// 200-wide field stays fixed.
		int[] rh = {0, 0};
		double[] rw = {0.0, 1.0};
		int[] cw = {5, 200, 30};
		double[] cww = {0.0, 0.0, 1.0};
		gridbag.rowHeights = rh;
		gridbag.rowWeights = rw;
		gridbag.columnWidths = cw;
		gridbag.columnWeights = cww;

		panel.setLayout(gridbag);

		this.isOriginallyInherited = isOriginallyInherited;

		// Only the null case resets valueBefore; an explicit value leaves the earlier baseline
		// untouched.
		if (value != null) {
			setText(value);
		} else {
			setText(originalValue);
			valueBefore = originalValue;
		}

		c.gridx = 1;
		c.gridy = 0;

		getNewValueField().setFont(new java.awt.Font("Verdana", java.awt.Font.PLAIN, 10));
		// The text area sits in column 1; the inheritance checkbox panel, if shown, goes in column
		// 0 of the same row.
		panel.add(getNewValueField(), c);

		setLabelText();

		boolean showInheritanceCheckbox = false;

		// Each inheritance state sets input enabling and the checkbox state; INDICATOR never shows
		// the checkbox.
		if (isOriginallyInherited == Inheritance.NOT_INHERITED) {
			enableInput();
			setCheckboxState(isOriginallyInherited);

			if ((valueParent != null) || alwaysEditable()) {

				if (!isAutoInherited()) {
					showInheritanceCheckbox = true;
				}

			}
		} else if (isOriginallyInherited == Inheritance.INHERITED) {
			if (alwaysEditable())
				enableInput();
			else
				disableInput();

			setCheckboxState(isOriginallyInherited);

			if ((valueParent != null) || alwaysEditable()) {

				if (!isAutoInherited()) {
					showInheritanceCheckbox = true;
				}

			}
		} else if (isOriginallyInherited == Inheritance.VARIES) {
			if (alwaysEditable())
				enableInput();
			else
				disableInput();

			setCheckboxState(isOriginallyInherited);

			if ((valueParent != null) || alwaysEditable()) {

				if (!isAutoInherited()) {
					showInheritanceCheckbox = true;
				}

			}
		} else if (isOriginallyInherited == Inheritance.INDICATOR) {
			enableInput();
			setCheckboxState(isOriginallyInherited);
		}

		// User Tag attributes never show the inheritance checkbox
		if (getKey() != null && getKey().contains("User Tag")) {
			showInheritanceCheckbox = false;
		}

		if (showInheritanceCheckbox) {

			JPanel bPanel = new JPanel();

			bPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			bPanel.setBackground(Color.WHITE);

			JLabel tmpLabel = getNewCbInh().getLabel();

			tmpLabel.setFont(new java.awt.Font("Verdana", java.awt.Font.PLAIN, 10));

			bPanel.add(getNewCbInh());
			bPanel.add(tmpLabel);

			c.gridx = 0;
			c.gridy = 0;

			panel.add(bPanel, c);

		}

		if (!isEditable()) {
			// Both the checkbox and the panel are disabled along with the text areas.
			disableInput();
			getNewCbInh().setEnabled(false);
			panel.setEnabled(false);
		}

		// This runs after the read-only block, so auto-inherited attributes end up editable even
		// when isEditable() is false.
		if (isAutoInherited()) {
			enableInput();
		}
		return panel;

	}

	/**
	 *
	 * method to get the custom modeless dialog GUI representation for this
	 * attribute
	 *
	 * @param value
	 *            the value for this attribute
	 * @param isOriginallyInherited
	 *            specifies whether this attribute is inherited
	 *
	 * @return the GUI representation for this attribute
	 */
	@Override
	public JPanel getGUI(String value, Inheritance isOriginallyInherited) {
		this.isOriginallyInherited = isOriginallyInherited;
		// Common components are added before this panel so gPanel holds them first.
		addCommonGUIComponents();

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		// Only the null case resets valueBefore; an explicit value keeps the earlier baseline.
		if (value != null) {
			setText(value);
		} else {
			setText(originalValue);
			valueBefore = originalValue;
		}

		panel.add(getValueField(), BorderLayout.CENTER);

		setLabelText();

		if (isOriginallyInherited == Inheritance.NOT_INHERITED) {
			enableInput();
			setCheckboxState(isOriginallyInherited);

			if ((valueParent != null) || alwaysEditable()) {

				if (!isAutoInherited()) {
					panel.add(getCbInh(), BorderLayout.EAST);
				}

			}
		} else if (isOriginallyInherited == Inheritance.INHERITED) {
			if (alwaysEditable())
				enableInput();
			else
				disableInput();

			setCheckboxState(isOriginallyInherited);

			if ((valueParent != null) || alwaysEditable()) {

				if (!isAutoInherited()) {
					panel.add(getCbInh(), BorderLayout.EAST);
				}
			}
		} else if (isOriginallyInherited == Inheritance.VARIES) {
			if (alwaysEditable())
				enableInput();
			else
				disableInput();

			setCheckboxState(isOriginallyInherited);

			if ((valueParent != null) || alwaysEditable()) {

				if (!isAutoInherited()) {
					panel.add(getCbInh(), BorderLayout.EAST);
				}

			}
		} else if (isOriginallyInherited == Inheritance.INDICATOR) {
			enableInput();
			setCheckboxState(isOriginallyInherited);
		}

		JPanel gPanel = getPanel();

		gPanel.add(panel);
		// Revalidate so the newly added panel is laid out.
		gPanel.revalidate();
		if (!isEditable()) {
			disableInput();
			getCbInh().setEnabled(false);
			gPanel.setEnabled(false);
		}

		// Placed after the read-only block so auto-inheritance re-enables input last.
		if (isAutoInherited()) {
			enableInput();
		}
		return gPanel;
	}

	/**
	 * method to enable user input to the attribute GUI
	 */
	public void enableInput() {
		getValueField().setEnabled(true);
		getValueField().setEditable(true);
		getValueField().setBackground(TEXTFIELD_ENABLED_COLOR);
		getNewValueField().setEnabled(true);
		getNewValueField().setEditable(true);
		getNewValueField().setBackground(TEXTFIELD_ENABLED_COLOR);
	}

	/**
	 * method to disable user input to the attribute GUI
	 */
	public void disableInput() {
		getValueField().setEnabled(false);
		getValueField().setEditable(false);
		getValueField().setBackground(TEXTFIELD_DISABLED_COLOR);
		getNewValueField().setEnabled(false);
		getNewValueField().setEditable(false);
		getNewValueField().setBackground(TEXTFIELD_DISABLED_COLOR);
	}

	/**
	 *
	 * method to check whether the value for this attribute is valid
	 *
	 * @return true if the value is valid, false otherwise
	 */
	@Override
	public boolean validateValue() {
		boolean result = false;

		String value = getValueField().getText();

		// Both bounds are inclusive: with minLength 1 and maxLength 10, "" fails, 10 characters
		// pass and 11 fail.
		if (value.length() < minLength || value.length() > maxLength) {
			errMessage = "value must be between " + minLength + " and " + maxLength + " in length";
			// Only valueField is recoloured; newValueField keeps its colour while invalid.
			getValueField().setBackground(TEXTFIELD_ERROR_COLOR);
		} else {
			getValueField().setBackground(TEXTFIELD_ENABLED_COLOR);
			errMessage = null;
			result = true;
		}

		setContentsValid(result);
		return result;
	}

	/**
	 *
	 * @return the error message if a value is invalid, null otherwise
	 */
	@Override
	public String getErrorMsg() {
		// The stored message lacks the subject, so the prompt is prepended here.
		if (errMessage != null)
			return (prompt + " " + errMessage);

		else
			return null;
	}

	/**
	 *
	 * @return String representation of this StringAttribute
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 *
	 * @return the default value as a String for this attribute
	 */
	@Override
	public String getOriginalValueAsString() {
		return "" + originalValue;
	}

	/**
	 *
	 * method to set the default value for this attribute
	 *
	 * @param originalValue
	 *            the default value for this attribute
	 */
	@Override
	public void setOriginalValueAsString(String originalValue) {
		this.originalValue = originalValue;
	}

	/**
	 *
	 * @return the Class reference for the attribute class that can be associated
	 *         with this AttributeProxy
	 */
	@Override
	public Class getAttributeClass() {
		return StringAttribute.class;
	}

	/**
	 *
	 * @return the GUI component to edit the length constraints
	 */
	@Override
	public JComponent getDataEditorComponent() {

		JPanel panel = new JPanel() {

			@Override
			public Insets getInsets() {
				return new Insets(50, 100, 300, 300);
			}
		};

		panel.setLayout(new java.awt.GridLayout(3, 2));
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

	/**
	 *
	 * method to save the GUI data
	 *
	 * @param checkForErrors
	 *            specifies whether to check the GUI data for errors
	 *
	 * @return true if the GUI data was successfully saved, false otherwise
	 */
	@Override
	public boolean saveFromGui(boolean checkForErrors) {
		// Length fields are parsed only after the superclass save succeeds, and txtMinLength and
		// txtMaxLength exist only once getDataEditorComponent has run.
		boolean successful = super.saveFromGui(checkForErrors);

		if (successful) {

			String strMinLength = txtMinLength.getText();
			String strMaxLength = txtMaxLength.getText();

			int tempMinLength = -1;
			int tempMaxLength = -1;

			try {
				if (strMinLength == null || strMinLength.length() == 0 || strMinLength.equalsIgnoreCase("null")) {
					inputError("Minimum length field has not been set");
					return false;
				}

				tempMinLength = Integer.parseInt(strMinLength);

				// Zero is allowed here, as in the constructors.
				if (tempMinLength < 0) {
					inputError("Minimum length field cannot be negative");
					return false;
				}

			} catch (NumberFormatException nfe) {
				inputError("Minimum length field must be a number");
				return false;
			}

			try {
				if (strMaxLength == null || strMaxLength.length() == 0 || strMaxLength.equalsIgnoreCase("null")) {
					inputError("Maximum length field has not been set");
					return false;
				}

				tempMaxLength = Integer.parseInt(strMaxLength);

				if (tempMaxLength < 0) {
					inputError("Maximum length field must be greater than 0");
					return false;
				}

			} catch (NumberFormatException nfe) {
				inputError("Maximum length field must be a number");
				return false;
			}

			// The limits are stored only after the range check passes, so a rejected save keeps
			// the previous limits.
			if (tempMinLength > tempMaxLength) {
				inputError("Maximum length cannot be less than the minimum length");
				return false;
			}

			setMinLength(tempMinLength);
			setMaxLength(tempMaxLength);

		}

		return successful;
	}

	/**
	 *
	 * method to check whether a value is valid for this attribute
	 *
	 * @param value
	 *            the value to check
	 *
	 * @return true if the value is valid, false otherwise
	 */
	@Override
	public boolean containsValue(Object value) {
		// The argument must be a non-null String; any other object throws on the cast or on
		// length().
		String valueToCheck = (String) value;

		if (valueToCheck.length() <= maxLength && valueToCheck.length() >= minLength) {
			return true;
		}

		return false;
	}

	@Override
	public void handleInheritanceCheckboxEvent(MouseEvent e) {
		setCheckboxState(getCbInh().getState());

		if (getCbInh().getState() == Inheritance.NOT_INHERITED) {
			enableInput();

			// Switching to a local value clears the text "n/a" in any letter case, so the user
			// starts from an empty field.
			if (getValueField().getText().equalsIgnoreCase("n/a"))
				getValueField().setText("");

			setValueAfter(getValueField().getText());
		} else {
			// Concatenation shows a null parent value as the text "null" in both areas.
			getValueField().setText("" + valueParent);
			getNewValueField().setText("" + valueParent);

			disableInput();

			setValueAfter(getValueField().getText());
		}
	}

	@Override
	protected boolean validateValueFromEditor(String value, Collection<String> allowedValues) {
		// any value is accepted
		return true;
	}

	@Override
	public String getADefaultValue() {
		return "";
	}

	/**
	 * Returns the min value for the editor, must be a valid number for this to work
	 * 
	 * @return the min value for the editor
	 */
	@Override
	public String getMinValueForEditor() {
		return getMinLength() + "";
	}

	/**
	 * Returns the max value for the editor, must be a valid number for this to work
	 * 
	 * @return the max value for the editor
	 */
	@Override
	public String getMaxValueForEditor() {
		return getMaxLength() + "";
	}

	@Override
	public void setMaxValueFromEditor(String maxValue) {
		try {
			// Unparseable input falls back to a maximum of 255.
			setMaxLength(Integer.parseInt(maxValue));
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(StringAttributeProxy.java,762)[" + e.getClass()
					+ "]: " + e.getMessage());

			setMaxLength(255);
		} finally {
			// The superclass always receives the raw string, whether or not it parsed.
			super.setMaxValueFromEditor(maxValue);
		}
	}

	@Override
	public void setMinValueFromEditor(String minValue) {
		try {
			// Unparseable input falls back to a minimum of 0.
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
	 * Writes both areas so the two views start identical.
	 */
	private void setText(String text) {
		getValueField().setText(text);
		getNewValueField().setText(text);
	}

	@Override
	public void setMaxValue(String maxValue) {
		if (maxValue != null) {
			try {
				// A null or unparseable string leaves the current maximum unchanged.
				maxLength = Integer.parseInt(maxValue);
			} catch (NumberFormatException e) {
			}
		}

	}

	@Override
	public void setMinValue(String minValue) {
		if (minValue != null) {
			try {
				// A null or unparseable string leaves the current minimum unchanged.
				minLength = Integer.parseInt(minValue);
			} catch (NumberFormatException e) {
			}
		}

	}

	public JTextArea getValueField() {
		// Created lazily on first access; the constructors call this, so the area exists once
		// construction finishes.
		if (valueField == null) {
			valueField = new JTextArea();
			valueField.setLineWrap(true);

			valueField.setBorder(BorderFactory.createLineBorder(new Color(127, 157, 185)));
		}

		return valueField;
	}

	public JTextArea getNewValueField() {
		// Created lazily; both areas get the same wrapping and border so they look alike.
		if (newValueField == null) {
			newValueField = new JTextArea();
			newValueField.setLineWrap(true);

			newValueField.setBorder(BorderFactory.createLineBorder(new Color(127, 157, 185)));
		}

		return newValueField;
	}

	@Override
	public int getPropertyBoxType() {
		return 7;
	}
}
