/*
 * Backs an integer attribute with Swing text fields, inclusive min/max bounds and an
 * inherited/not-inherited state. validateValue checks the text of txtValueField against the
 * bounds, the parent value and the prior value, colours the field and stores the result as the
 * contents-valid flag. On focus loss, valid text is copied into valueAfter, and saveForRetrieval
 * fires a change event when the attribute resolves immediately. newTxtValueField, shown by
 * getPropertyEditorGUI, is mirrored into txtValueField by listeners so validation sees it.
 * getDataEditorComponent must run before saveFromGui, because it creates the bounds fields that
 * saveFromGui reads.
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
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.ui.CommonListItem;

public class IntegerAttributeProxy extends AttributeProxy implements NumericAttributeProxy {
	/**
	 * Lower bound, inclusive; the float constructor truncates it to int.
	 */
	private int minValue;
	private int maxValue;
	/**
	 * Value shown when a GUI builder is given a null value; it then also becomes valueBefore.
	 */
	private int originalValue;
	/**
	 * Parent's value as text, where "n/a" means the parent has none; when non-null, the GUI
	 * builders add the inheritance checkbox.
	 */
	private String valueParent;
	/**
	 * Text before editing, compared by isValueModified and restored when inheritance is switched
	 * off over an "n/a" text.
	 */
	private String valueBefore;
	/**
	 * Last text that passed validation on focus loss, or any text copied by saveForRetrieval.
	 */
	private String valueAfter;
	
	/**
	 * Set by the GUI builders; while it is INDICATOR, disableInput leaves the field enabled.
	 */
	private CommonListItem.Inheritance inheritanceStatus;
	/**
	 * The field every validation reads, whichever field the user typed into.
	 */
	public JTextField txtValueField = new JTextField ();
	
	/**
	 * Editor copy of the value field; its listeners push its text into txtValueField before
	 * validating.
	 */
	protected JTextField newTxtValueField = new JTextField ();
	
	/**
	 * Bounds editor fields, null until getDataEditorComponent builds them.
	 */
	private JTextField txtMinValue;
	private JTextField txtMaxValue;
	
	/**
	 * Delegates for bounds and parent, then records the original value and shows it in the value
	 * field.
	 */
	public IntegerAttributeProxy(String myAttrName, String prompt, int memberNumber, boolean causesImmediatelyResolve, float minValue, float maxValue, int originalValue, String valueParent) {
		this(myAttrName, prompt, memberNumber, causesImmediatelyResolve, minValue, maxValue, valueParent);
		this.originalValue = originalValue;
		txtValueField.setText("" + getOriginalValue());
	}
	
	public IntegerAttributeProxy(String name, String prompt) {
		super(name, prompt);
		this.minValue = minValue;
		this.maxValue = maxValue;
		
		// Each key release copies the text across before validating, so both fields hold the same
		// text when validateValue reads txtValueField.
		txtValueField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				newTxtValueField.setText(txtValueField.getText());
				validateValue();
				setValueConfirmed(true);
			}
		});
		txtValueField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				// A non-editable field is not re-validated, so the validity flag from the last
				// check decides whether valueAfter is updated.
				if (txtValueField.isEditable()) {
					setContentsValid(validateValue());
				} 
				
				if (isContentsValid()) {
					setValueAfter(txtValueField.getText());
				}
				setValueConfirmed(true);
				newTxtValueField.setText(txtValueField.getText());
			}
		});
		newTxtValueField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Copies first so the validation below checks what was typed into the editor
				// field.
				txtValueField.setText(newTxtValueField.getText());
				if (newTxtValueField.isEditable()) {
					setContentsValid(validateValue());
				} 
				
				if (isContentsValid()) {
					setValueAfter(txtValueField.getText());
				}
				setValueConfirmed(true);
			}
		});
		newTxtValueField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				txtValueField.setText(newTxtValueField.getText());
				validateValue();
				setValueConfirmed(true);
				
			}
		});
		
	}

	/**
	 * Float bounds are cast to int, which truncates toward zero: 2.9 becomes 2 and -2.9 becomes
	 * -2.
	 */
	public IntegerAttributeProxy(String myAttrName, String prompt, int memberNumber, boolean causesImmediatelyResolve, float minValue, float maxValue, String valueParent) {
		super(myAttrName, prompt, memberNumber, causesImmediatelyResolve);
		this.minValue = (int) minValue;
		this.maxValue = (int) maxValue;
		this.valueParent = valueParent;
		
		txtValueField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Key release only records validity; valueAfter changes on focus loss.
				setContentsValid(validateValue());				
			}
		});
		txtValueField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				
				if (txtValueField.isEditable()) {
					validateValue();
				} 
				
				if (isContentsValid()) {
					valueAfter = txtValueField.getText();
				}
				setValueConfirmed(true);
			}
		});
	}

	public void enableInput() {
		txtValueField.setEnabled(true);
		txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
	}

	/**
	 * Only the field's enabled state and colour change; the inheritance checkbox is not touched.
	 */
	public void disableInput () {
		if (inheritanceStatus == CommonListItem.Inheritance.INDICATOR) { // If inheritance status is diff, then will still have to allow input
			
		}
		else {
			txtValueField.setEnabled(false);
			txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
		}
	}

	/**
	 * The stored message is later prefixed with the prompt by getErrorMsg.
	 */
	public void errorInput(String errMessage) {
		txtValueField.setBackground(TEXTFIELD_ERROR_COLOR);
		this.errMessage = errMessage;
	}

	/**
	 * Copies the text whatever its validity, so callers check isContentsValid first.
	 */
	public void saveForRetrieval() {
		valueAfter = txtValueField.getText();
		if (isCausesImmediatelyResolve()) {
			fireAttributeValueChanged();
		}
	}

	/**
	 * Accepts "n/a" (any case) only while the checkbox says INHERITED and the parent is also n/a.
	 * It accepts empty text only while not inherited, with the parent n/a and valueBefore empty.
	 * Any other text must parse as an int within the bounds. The result is stored through
	 * setContentsValid as well as returned.
	 */
	public boolean validateValue() {
		boolean contentsValid = false;
		if (txtValueField.getText().equalsIgnoreCase("n/a")) {
			System.err.println("[validateValue] Got N/A as a value");
			if (getCbInh().getState() == CommonListItem.Inheritance.INHERITED && valueParent.equalsIgnoreCase("n/a")) {
				contentsValid = true;
			}
			else {
				contentsValid = false;
				errorInput("contains N/A, which is invalid");
			}
		}
		else if (txtValueField.getText().equalsIgnoreCase("")) {
			if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED &&  valueParent.equalsIgnoreCase("n/a") && valueBefore.equalsIgnoreCase("")) {
				contentsValid = true;
			}
			else {
				contentsValid = false;
				errorInput("does not contain a value");
			}
		}
		else {
			try {
				// Only whole numbers pass, as in validateValueFromEditor and containsValue, since the
				// integer attribute cannot take an entry like 3.5.
				int value = Integer.parseInt(txtValueField.getText());
				// Both bounds are inclusive: with min 0 and max 10, "10" passes, and "11" fails
				// with "value must be between 0 and 10".
				if (value >= minValue && value <= maxValue) {
					txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
					contentsValid = true;
				} else {
					errorInput("value must be between " + minValue + " and " + maxValue);
					contentsValid = false;
				}
			}
			catch (NumberFormatException nfe) {
				contentsValid = false;
				errorInput("contains invalid number");
			}
		}
		setContentsValid(contentsValid);
		return contentsValid;
	}

	/**
	 * The int bound widens to float, so string concatenation of it prints as, for example, 10.0.
	 */
	public float getMaxValue() {
		return maxValue;
	}

	@Override
	public String getMaxValueForEditor() {
		return maxValue + "";
	}
	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	public float getMinValue() {
		return minValue;
	}

	@Override
	public String getMinValueForEditor() {
		return minValue + "";
	}
	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}
	@Override
	public void setMaxValueFromEditor(String minValue) {
		try {
			if (minValue.toLowerCase().contains("inf")) {
				setMaxValue(Integer.MAX_VALUE);				
			} else {
				setMaxValue(Integer.parseInt(minValue));				
			}
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(IntegerAttributeProxy.java,323)[" + e.getClass()
					+ "]: " + e.getMessage());
			setMaxValue(Integer.MAX_VALUE);
		}
		finally {
			super.setMaxValueFromEditor(minValue);
		}
	}

	@Override
	public void setMinValueFromEditor(String minValue) {
		try {
			if (minValue.toLowerCase().contains("inf")) {
				setMinValue(Integer.MIN_VALUE);
			} else {
				setMinValue(Integer.parseInt(minValue));
			}
		} catch(Exception e) {
			System.out.println("Automatically Generated Exception Log(IntegerAttributeProxy.java,343)[" + e.getClass()
					+ "]: " + e.getMessage());
			setMinValue(Integer.MIN_VALUE);
		}
		finally {
			super.setMinValueFromEditor(minValue);
		}
	}
	public String getValueAfter() {
		return valueAfter;
	}
	public void setValueAfter(String valueAfter) {
		this.valueAfter = valueAfter;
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
	
	/**
	 * Integer attributes always report themselves inheritable.
	 */
	public boolean isInheritable() {
		return true;
	}

	public JPanel getGUI() {
		// Default view: no preset value, shown as inherited.
		return getGUI(null, CommonListItem.Inheritance.INHERITED);
	}
	
	public boolean isValueModified() {
		boolean valueModified = false;
		// valueBefore is concatenated, so a null valueBefore compares as the text "null".
		if (!txtValueField.getText().equals("" + valueBefore)) {
			valueModified = true;
		}
		return valueModified;
	}

	@Override
	public JComponent getPropertyEditorGUI(String value,
			CommonListItem.Inheritance isOriginallyInherited) {
		JPanel panel = new JPanel ();
		panel.setBorder(new TitledBorder (getPrompt()));
	    GridBagLayout gridBagLayout = new GridBagLayout();
	    GridBagConstraints cs = new GridBagConstraints();
  		cs.fill = GridBagConstraints.HORIZONTAL;
  		
  		int[] rowHeights = {0, 0};
  		double[] rowWeights = {0, 1.0};
  		int[] colWidths = {5,200,30};
  		double[] colWeights = {0.0, 0.0, 1.0};
  		
  		gridBagLayout.rowHeights = rowHeights;
  		gridBagLayout.rowWeights = rowWeights;
  		gridBagLayout.columnWidths = colWidths;
  		gridBagLayout.columnWeights = colWeights;
  		panel.setLayout (gridBagLayout);
  		this.isOriginallyInherited = isOriginallyInherited;
  		
    	// A supplied value leaves valueBefore as it was; only the fallback to originalValue resets
    	// it.
    	if (value != null) {
    		setText(value);
    	}
    	else {
    		setText(originalValue + "");
    		valueBefore = originalValue + ""; // Set original values as the value before
    	}
    	
    	cs.gridx = 1;
  		cs.gridy = 1;
  		panel.add(newTxtValueField, cs);
	
		setLabelText();
		
		inheritanceStatus = isOriginallyInherited;
		
		boolean showInheritanceCheckbox = false;

		if (isOriginallyInherited == CommonListItem.Inheritance.INHERITED || isOriginallyInherited == CommonListItem.Inheritance.VARIES) {
			// Only attributes that are always editable stay editable while inherited.
			if (alwaysEditable()) { // Inheritance status does not matter
				enableInput();
			}
			else {
				disableInput();
			}
			setCheckboxState(isOriginallyInherited);
			txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
		}
		else if (isOriginallyInherited == CommonListItem.Inheritance.NOT_INHERITED) {
			enableInput();
			setCheckboxState(CommonListItem.Inheritance.NOT_INHERITED);
		}
		
		// INDICATOR and auto-inherited attributes are treated as not inherited, and no checkbox is
		// shown. The checkbox appears only when neither applies and a parent value exists.
		if (isOriginallyInherited == CommonListItem.Inheritance.INDICATOR || this.isAutoInherited()) {
			isOriginallyInherited = CommonListItem.Inheritance.NOT_INHERITED;
			enableInput(); // Enabled either way
			setCheckboxState(CommonListItem.Inheritance.NOT_INHERITED); //Deselected
		}
		else if (valueParent != null) {
			showInheritanceCheckbox = true;
		}
		
		this.isOriginallyInherited = isOriginallyInherited;
		
		// "Inherited"/"Not inherited" check box
		if (showInheritanceCheckbox) {
			
			JPanel panelTop = new JPanel ();
		
			FlowLayout layout = new FlowLayout (FlowLayout.LEFT);
			panelTop.setLayout(layout);
			
			panelTop.setBackground(Color.WHITE);
			panelTop.add(getNewCbInh().getLabel());
			panelTop.add(getNewCbInh());
			cs.gridx = 1;
			cs.gridy = 0;
			panel.add(panelTop, cs);
			
		}
		
		// The auto-inherited check runs after this block, so an auto-inherited attribute keeps its
		// input enabled even when not editable.
		if (!isEditable()) {
			disableInput();
			getNewCbInh().setEnabled(false);
			panel.setEnabled(false);
		}
		if (this.isAutoInherited()) {
			enableInput();
		}
		
		return panel;
	}
	
	/**
	 * Keeps both fields identical so the key and focus listeners start from the same text.
	 */
	private void setText(String value) {
		txtValueField.setText(value);
		newTxtValueField.setText(value);
	}

	@Override
	public JPanel getGUI(String value, CommonListItem.Inheritance isOriginallyInherited) {
		
		this.inheritanceStatus = isOriginallyInherited;
		
		addCommonGUIComponents();
		
		JPanel panel = new JPanel ();
		panel.setLayout(new BorderLayout ());

		if (value != null) {
			txtValueField.setText(value);
		}
		else {
			txtValueField.setText("" + originalValue);
			valueBefore = "" + originalValue; // Set original values as the value before
		}
		
		panel.add(txtValueField, BorderLayout.CENTER);
	
		setLabelText();
		
		this.inheritanceStatus = isOriginallyInherited;
		
		// INHERITED and VARIES lock the field; every other status, INDICATOR included, leaves it
		// editable and marks the checkbox NOT_INHERITED.
		if (isOriginallyInherited == CommonListItem.Inheritance.INHERITED || isOriginallyInherited == CommonListItem.Inheritance.VARIES) {
			disableInput();
			getCbInh().setState(isOriginallyInherited);
			
			txtValueField.setBackground(TEXTFIELD_DISABLED_COLOR);
		}
		else {
			enableInput();
			getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
			txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
		}
		
		// "Inherited"/"Not inherited" check box
		if (isOriginallyInherited == CommonListItem.Inheritance.INDICATOR) {
			// INDICATOR is recorded as NOT_INHERITED and gets no checkbox.
			isOriginallyInherited = CommonListItem.Inheritance.NOT_INHERITED;
			enableInput();
			getCbInh().setState(CommonListItem.Inheritance.NOT_INHERITED);
			txtValueField.setBackground(TEXTFIELD_ENABLED_COLOR);
		}
		else if (valueParent != null) {
			panel.add(getCbInh(), BorderLayout.EAST);
		}
		
		this.isOriginallyInherited = isOriginallyInherited;

		JPanel outerPanel = getPanel();
		
		outerPanel.add(panel);
		// Revalidate so the layout picks up the newly added child panel.
		outerPanel.revalidate();
		
		if (!isEditable()) {
			getCbInh().setEnabled(false);
			txtValueField.setEnabled(false);
			outerPanel.setEnabled(false);
		}
		return outerPanel;
	}
	public JPanel getGuiForDataViewer() {
		addCommonGUIComponents();
		
		JPanel panel = new JPanel ();
		panel.setLayout(new BorderLayout ());

		// Read-only summary; with original 5 and bounds 0 and 10 it shows "Current: 5 Max: 10.0
		// Min: 0.0", because the getters return float.
		txtValueField.setText("Current: " + originalValue + " Max: " + getMaxValue() + " Min: " + getMinValue());
		
		panel.add(txtValueField, BorderLayout.CENTER);
	
		setLabelText();
		
		disableInput();
		getCbInh().setState(CommonListItem.Inheritance.INHERITED);
		
		panel.add(getCbInh(), BorderLayout.EAST);
		
		JPanel outerPanel = getPanel();
		
		outerPanel.add(panel);
		outerPanel.revalidate();
		
		return outerPanel;
	}

	@Override
	public String getErrorMsg() {
		// With prompt "Count", a missing value yields "Count does not contain a value".
		if (errMessage != null) {
			return prompt + " " + errMessage;
		}
		return null;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public String getOriginalValueAsString() {
		return "" + originalValue;
	}

	@Override
	public void setOriginalValueAsString(String value) {
		// Parse failure with "n/a" takes the parent's value; any other bad text leaves
		// originalValue unchanged.
		try {
			originalValue = Integer.parseInt(value);
		}
		catch (NumberFormatException nfe) {
			System.err.println("ERROR! [EntityObject:setAttributeValue] New value type is invalid");
			if (value.equalsIgnoreCase("n/a")) { // Fall back to the parent's value
				originalValue = Integer.parseInt(valueParent);
			}
		}
	}

	@Override
	public  Class getAttributeClass() {
		return IntegerAttribute.class;
	}
	@Override
	public JComponent getDataEditorComponent() {
		// Fixed insets of 50, 100, 300 and 300 pixels pad the constraints grid inside its border.
		JPanel panel = new JPanel() {
			@Override
			public Insets getInsets() {
				Insets insets = new Insets(50, 100, 300, 300);
				return insets;
			}
		};
		
		// Three rows of two cells: minimum, an empty spacer row, then maximum.
		panel.setLayout(new GridLayout(3, 2));
		panel.setBorder(BorderFactory.createTitledBorder("Constraints"));
			
		// Min Value
		panel.add(new JLabel("Minimum Value:"));
		txtMinValue = new JTextField(minValue + "");
		panel.add(txtMinValue);
		
		// Spacer row
		panel.add(new JLabel(""));
		panel.add(new JLabel(""));
		
		// Max value
		panel.add(new JLabel("Maximum Value:"));
		txtMaxValue = new JTextField(maxValue + "");
		panel.add(txtMaxValue);
		
		return panel;
	}
	@Override
	public boolean saveFromGui(boolean wasAccepted) {
		boolean saved = super.saveFromGui(wasAccepted);
		if (saved) {
			int newMinValue = -1;
			int newMaxValue = -1;
			
			String minValueString = txtMinValue.getText();
			String maxValueString = txtMaxValue.getText();
			if (minValueString == null || minValueString.length() == 0 || minValueString.equalsIgnoreCase("null")) {
				inputError("Minimum value field has not been set");
				return false;
			}
			
			try {
				newMinValue = Integer.parseInt(minValueString);
				
				if (newMinValue < 0) {
					inputError("Minimum value field must be greater than 0");
					return false;
				}
				setMinValue(newMinValue);
				
				
			}
			catch (NumberFormatException nfe) {
				inputError("Minimum value field must be a number");
				return false;
			}
			try {
				Integer.parseInt(maxValueString);
				
				if (maxValueString == null || maxValueString.length() == 0 || maxValueString.equalsIgnoreCase("null")) {
					inputError("Maximum value field has not been set");
					return false;
				}
				
				newMaxValue = Integer.parseInt(maxValueString);
				
				if (newMaxValue < 0) {
					inputError("Maximum value field must be greater than 0");
					return false;
				}
				setMaxValue(newMaxValue);
			}
			catch (NumberFormatException nfe) {
				inputError("Maximum value field must be a number");
				return false;
			}
			if (newMinValue > newMaxValue) {
				inputError("Maximum value cannot be less than the minimum value");
				return false;
			}
		}
		return saved;
	}
	
	@Override
	public boolean containsValue(Object value) {
		try {
			int intValue = Integer.parseInt("" + value);
			if (intValue > maxValue || intValue < minValue) {
				return false;
			}
			else {
				return true;
			}
		} catch (NumberFormatException nfe) {
			System.err.println("[IntegerAttributeProxy:containsValue] Number format exception");
			return false;
		}
		
	}

	@Override
	public void handleInheritanceCheckboxEvent(MouseEvent e) {
		// Unchecking enables input and restores valueBefore over an "n/a" text. Checking disables
		// input and shows the parent's value. Either way the new text is validated and saved only
		// when valid.
		if (getCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED) { // Unchecked
			enableInput();
			if (txtValueField.getText().equalsIgnoreCase("n/a")) { // If it currently equals n/a, changed from inheritance to not inheritance, so set the value to the one before.
				txtValueField.setText(valueBefore);
			}
		}
		else {
			disableInput();
			if (valueParent != null) {
				if (valueParent.equalsIgnoreCase("n/a")) {
					txtValueField.setText("n/a");
				}
				else {
					txtValueField.setText(valueParent);
				}
			}
		}
		validateValue();
		if (isContentsValid()) {
			saveForRetrieval();
		}
	}

	@Override
	public int compareValues(Attribute att1, Attribute att2) {
		// Returns the difference of the two current values, so the sign orders them; it is -1 when
		// either attribute is not an IntegerAttribute.
		int difference = -1;
		if (att1 instanceof IntegerAttribute && att2 instanceof IntegerAttribute) { //Just to be safe
			IntegerAttribute aAtt1, aAtt2;
			aAtt1 = (IntegerAttribute) att1;
			aAtt2 = (IntegerAttribute) att2;
			difference = aAtt1.getCurrentValue() - aAtt2.getCurrentValue();
		}
		return difference;
	}
	
	@Override
	protected boolean validateValueFromEditor(String value,
			Collection<String> messages) {
		int iValue;
		try {
			iValue = Integer.parseInt(value);
			if (iValue < getMinValue() || iValue > getMaxValue()) {
				messages.add("Invalid value for \"" + prompt + "\", value must be between " + getMinValue() + " and " + getMaxValue());
				return false;
			}
			else {
				return true;
			}
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(IntegerAttributeProxy.java,838)[" + e.getClass()
					+ "]: " + e.getMessage());
			messages.add("Invalid value! Value must be an integer.");
			return false;
		}
	}

	@Override
	public String getADefaultValue() {
		return "0";
	}

	@Override
	public void setMaxValue(String value) {
		if (value != null) {
			try {
				this.maxValue = Integer.parseInt(value);
				return;
			} catch (NumberFormatException nfe) {
				
			}
		}
	}

	@Override
	public void setMinValue(String value) {
		// Null or unparsable text leaves the bound unchanged without any message.
		if (value != null) {
			try {
				this.minValue = Integer.parseInt(value);
				return;
			} catch (NumberFormatException nfe) {
				
			}
		}
	}
	
}
