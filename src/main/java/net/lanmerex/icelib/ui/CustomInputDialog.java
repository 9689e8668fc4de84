package net.lanmerex.icelib.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MeasurementUtility;

/**
 * This dialog is used to create a input dialog box that
 * can support multiple text fields, rather than the single
 * text field limitations of Java's default dialog box.
 * The dialog only supports textfield inputs.
 *
 */
public class CustomInputDialog extends IceDialog implements PropertyChangeListener{
	private Object[] componentArray;
	/**
	 * Sized for two fields. labels must have at most two entries, or storing a third accepted
	 * value throws.
	 */
	private String[] input = new String[2];

	//Store each labels above the text fields
	private String[] labels;

	//Store each text fields string value
	private String[] textFieldStartValues;


	/**
	 * Both are null when the first constructor is used, and then the range check is skipped. When
	 * minValues is given, maxValues must be given with the same length.
	 */
	private float[] minValues;
	private float[] maxValues;
	private int[] inputTypes;

	//To check which button is clicked
	private IceOptionPane optionPane;

	//Dialog buttons
	private String okButtonText ="OK";
	private String cancelButtonText ="Cancel";

	public static final int NON_UNIT_FLOAT = 0;
	public static final int MEASUREMENT_UNIT_FLOAT = 1;
	/**
	 * A STRING field is only checked for being non-blank. If ranges are given, it is still tested
	 * against them as 0.0.
	 */
	public static final int STRING = 2;

	/**
	 * Constructor for CustomInputDialog
	 * @param parent The parent frame component for the dialog
	 * @param title The title of the dialog
	 * @param size The size of the dialog
	 * @param labels The text for each labels above the text fields
	 * @param textFieldStartValues The content of the text fields shown. This should be the same length as the labels array.
	 * NOTE:We currently only support values of length 2
	 */
	public CustomInputDialog(Frame parent, String title, Dimension size, String[] labels, String[] textFieldStartValues, int[] inputTypes) {
		super(parent, true);
		//Set the title of the dialog
		this.setTitle(title);

		//Store each labels above the text fields
		this.labels = labels;

		//Store each text fields string value
		this.textFieldStartValues = textFieldStartValues;

		this.inputTypes = inputTypes;

		createPane(getLabelsAndFieldsArray());

		//Set the size of the dialog
		this.setSize(size);
		//Center the dialog
		GuiUtilities.setLocationToCenter(this);
		//Show the dialog
		setVisible(true);
	}

	/**
	 * Constructor for CustomInputDialog
	 * @param parent The parent frame component for the dialog
	 * @param title The title of the dialog
	 * @param size The size of the dialog
	 * @param labels The text for each labels above the text fields
	 * @param textFieldStartValues The content of the text fields shown. This should be the same length as the labels array.
	 * NOTE:We currently only support values of length 2
	 */
	public CustomInputDialog(Frame parent, String title, Dimension size, String[] labels, String[] textFieldStartValues, int[] inputTypes, float[] minValues, float[] maxValues) {
		super(parent, true);
		//Set the title of the dialog
		this.setTitle(title);

		//Store each labels above the text fields
		this.labels = labels;

		//Store each text fields string value
		this.textFieldStartValues = textFieldStartValues;

		this.inputTypes = inputTypes;

		this.minValues = minValues;
		this.maxValues = maxValues;

		createPane(getLabelsAndFieldsArray());

		//Set the size of the dialog
		this.setSize(size);
		//Center the dialog
		GuiUtilities.setLocationToCenter(this);
		//Show the dialog
		setVisible(true);
	}

	private void createPane(Object[] labelsAndFields) {
		Object[] array = {okButtonText, cancelButtonText};
		optionPane = new IceOptionPane(labelsAndFields,IceOptionPane.QUESTION_MESSAGE, IceOptionPane.YES_NO_OPTION,null,array,array[0]);
		setContentPane(optionPane);
		// Closing the window is routed through the option pane with the value -1. That value never
		// equals the OK text, so propertyChange treats it as cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(new Integer(-1));
			}
		});
		optionPane.addPropertyChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (isVisible()
				&& (e.getSource() == optionPane)
				&& (IceOptionPane.VALUE_PROPERTY.equals(prop) ||
						IceOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
			Object value = optionPane.getValue();
			// The reset below fires this listener again with UNINITIALIZED_VALUE. Returning here
			// stops that event from being handled as a button press.
			if (value == IceOptionPane.UNINITIALIZED_VALUE) {
				return;
			}
			//Reset the option pane's value.
			//If you don't do this, then, if the user
			//presses the same button next time, no
			//property change event will be fired.
			optionPane.setValue(IceOptionPane.UNINITIALIZED_VALUE);

			if (okButtonText.equals(value)) {
				for(int i = 0; i < labels.length; i++) {
					// Fields sit at odd indexes (2i + 1), each after its label at 2i.
					String textFieldValue = ((JTextField)componentArray[(i * 2) + 1]).getText();
					boolean isValueValid = validateInput(textFieldValue, i);
					if (isValueValid) {
						// Earlier fields are stored before later ones are checked. After a
						// rejection, input can still hold values from the fields that passed.
						input[i] = textFieldValue;
						setVisible(false);
					}
					else {
						// The dialog is shown again and the method stops at the first invalid
						// field.
						IceOptionPane.showMessageDialog(this,"Sorry, \"" + textFieldValue + "\" isn't a valid response." + "\nPlease re-enter value." ,
								"Invalid Input", IceOptionPane.ERROR_MESSAGE);
						optionPane.setValue(IceOptionPane.UNINITIALIZED_VALUE);
						setVisible(true);
						textFieldValue = null;
						return;
					}
				}
			} else { //user closed dialog or clicked cancel
				setVisible(false);
			}
		}
	}

	/**
	 * This is the internal array itself. Entries stay null for fields never accepted, which
	 * includes every field on cancel.
	 */
	public String[] getInput() {
		return input;
	}

	/**
	 * labels needs at least one entry, and textFieldStartValues must be at least as long as
	 * labels, or the indexing below throws.
	 */
	private Object[] getLabelsAndFieldsArray() {
		componentArray = new Object[labels.length * 2];

		for(int i = 0; i < labels.length; i++) {
			componentArray[i * 2] = new JLabel(labels[i]);
			componentArray[(i * 2) + 1] = new JTextField(textFieldStartValues[i]);
		}

		((JTextField)componentArray[1]).selectAll();
		((JTextField)componentArray[1]).requestFocus();

		return componentArray;
	}

	private boolean validateInput(String value, int index) {
		String trimValue = value.trim();
		// Empty or whitespace-only input is rejected for every input type.
		if(trimValue != null && !trimValue.isEmpty()) {

			double unitValueAsDouble = 0.0d;

			if(inputTypes[index] == MEASUREMENT_UNIT_FLOAT) {
				//Check if value is a valid measurement, if not return false
				if(!MeasurementUtility.validate(trimValue, null)) {
					return false;
				}

				unitValueAsDouble = MeasurementUtility.parseUnitToDouble(trimValue);
			} else if (inputTypes[index] == NON_UNIT_FLOAT) { //Float values (ex. 1.0, 1)

				//Try to parse the trimValue to a double.
				//If it does not have a value or is not a numerical value then return false
				try {
					unitValueAsDouble = Double.parseDouble(trimValue);
				} catch (NumberFormatException e) {
					return false;
				}
			}

			if(minValues != null) {
				//If unitValueAsDouble is below the minimum or above the maximum, return false
				if(unitValueAsDouble < minValues[index] || unitValueAsDouble > maxValues[index] ) {
					return false;
				}
			}

			return true;
		}
		return false;
	}
}
