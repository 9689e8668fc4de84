package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.lanmerex.utilities.IceDialog;

/**
 * This dialog allows a user to pick the options involved in a modify operation.
 */
public class ModifyOptionsDialog extends IceDialog {
	/**
	 * These strings are both the combo box entries and the values getOperation returns, so callers
	 * compare the result against these constants. Changing a string's text changes what callers
	 * receive.
	 */
	public static final String ATTRIBUTE_ADD = "Attribute Add";
	public static final String ATTRIBUTE_REMOVE = "Attribute Remove";
	public static final String ATTRIBUTE_VALUE_CHANGE = "Attribute Value Change";
	public static final String ATTRIBUTE_VALUE_COPY = "Attribute Value Copy";
	public static final String TRIGGER_ATTRIBUTE_COPY = "Trigger Attribute Copy";
	public static final String ATTRIBUTE_COMBINE = "Attribute Combine";
	public static final String REPARENT_OPTIONS = "Reparent Options";
	public static final String GENERATE_QUERIES = "Generate Queries";
	public static final String GENERATE_REMOVAL_QUERIES="Generate Removal Queries";
	public static final String MIGRATE_LW_DOWN="Migrate Light Weight Types Down";

	/**
	 * The scope strings are likewise returned as they stand by getOptionScope.
	 */
	public final static String GLOBAL_OPTIONS = "Global";
	public final static String CURRENT_TREE_OPTIONS = "Current Tree";
	
	protected JComboBox operation;
	protected JComboBox optionScope;
	protected JButton okButton;
	protected JButton cancelButton;
	
	protected boolean okSelected;

	protected EventHandler eventHandler;
	
	/**
	 * Creates a modal dialog without a title.
	 */
	public ModifyOptionsDialog() {
		this(null, "");
	}
	
	/**
	 * Creates a modal dialog with the specified title.
	 * @param parent The parent of this dialog.
	 * @param title  The title of this dialog.
	 */
	public ModifyOptionsDialog(Frame parent, String title) {
		// The dialog is modal, so a caller's setVisible(true) returns only once the dialog is
		// hidden again. That is the point at which isOkSelected and the getters should be read.
		super(parent, title, true);
		// Array order is the order shown in the list, and index 0 becomes the default selection
		// below.
		String operationOptions[] = {
			ATTRIBUTE_ADD,
			ATTRIBUTE_REMOVE,
			ATTRIBUTE_VALUE_CHANGE,
			ATTRIBUTE_VALUE_COPY,
			TRIGGER_ATTRIBUTE_COPY,
			ATTRIBUTE_COMBINE,
			REPARENT_OPTIONS,
			GENERATE_QUERIES,
			GENERATE_REMOVAL_QUERIES,
			MIGRATE_LW_DOWN
		};
		String optionScopeOptions[] = {
			GLOBAL_OPTIONS,
			CURRENT_TREE_OPTIONS
		};
		eventHandler = new EventHandler();
		
		// Setup constraints
		Insets   insets = new Insets(5, 5, 5, 5);
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout gridBag = new GridBagLayout();
		
		// Setup grid bag layout manager
		double rowWeights[] = {.33, .33, .34};
		gridBag.rowWeights = rowWeights;
		int rowHeights[] = {30, 30, 30};
		gridBag.rowHeights = rowHeights;
		double columnWeights[] = {.5, .5};
		gridBag.columnWeights = columnWeights;
		int columnWidths[] = {100, 100};
		gridBag.columnWidths = columnWidths;
		this.setLayout(gridBag);
		
		// Add Operation combo box and its label
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.insets = insets;
		this.add(new JLabel("Operation:"), constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.insets = insets;
		operation = new JComboBox(operationOptions);
		// An item is always selected, so getOperation never starts out null.
		operation.setSelectedIndex(0);
		this.add(operation, constraints);
		
		// Add Option Scope combo box and its label
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.insets = insets;
		this.add(new JLabel("Options:"), constraints);
		
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.insets = insets;
		optionScope = new JComboBox(optionScopeOptions);
		optionScope.setSelectedIndex(0);
		this.add(optionScope, constraints);
		
		// Add OK button
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.insets = insets;
		okButton = new JButton("OK");
		okButton.addActionListener(eventHandler);
		this.add(okButton, constraints);
		
		// Add cancel button
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 2;
		constraints.insets = insets;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		this.add(cancelButton, constraints);
	}
	
	/**
	 * Allows the user to hide / show the dialog.
	 * @param visible True to make the dialog visible.  False otherwise.
	 */
	public void setVisible(boolean visible) {
		// A previous OK is cleared each time the dialog is shown. Closing the window without
		// either button therefore reads as cancelled.
		if (visible == true)
			okSelected = false;
		
		super.setVisible(visible);
	}
	
	/**
	 * Determines whether the user clicked OK.
	 * @return True if the user clicked ok and false otherwise.
	 */
	public boolean isOkSelected() {
		return okSelected;
	}
	
	/**
	 * Gets the operation to perform.
	 * @return Text indicating the operation to perform
	 */
	public String getOperation()
	{
		// The cast holds because the model is built only from Strings.
		return (String)operation.getSelectedItem();
	}
	
	/**
	 * Gets the option scope.
	 * @return Text indicating the scope of the list of options to perform the operation on
	 */
	public String getOptionScope()
	{
		return (String)optionScope.getSelectedItem();
	}
	
	/**
	 * Event handler for this dialog
	 */
	protected class EventHandler implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			if (evt.getSource() == okButton) {
				// The flag is set before hiding. The modal caller resumes once the dialog is
				// hidden and reads isOkSelected straight away.
				okSelected = true;
				setVisible(false);
			} else if (evt.getSource() == cancelButton) {
				okSelected = false;
				setVisible(false);
			}
		}
	}
}
