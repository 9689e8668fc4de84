/*
 * Lays out one row holding an X button, a name field and a value field, for a single name/value
 * pair. The panel attaches no listener to the X button; getDeleteButton hands it out so the owner
 * can wire it up. The two getters return the fields' raw text, which is empty until the user types
 * into them.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AttributeFilterComponent extends JPanel
{
	protected JButton deleteButton;
	protected JTextField nameField;
	protected JTextField valueField;

	public AttributeFilterComponent()
	{
		Insets            insets = new Insets(5, 5, 5, 5);
		GridBagConstraints constraints = new GridBagConstraints();
		GridBagLayout      layout = new GridBagLayout();

		layout.rowWeights = new double[]{1.0};
		layout.rowHeights = new int[]{30};
		// The two text columns each carry .39 of the spare width, against .02 for the button and
		// .1 for each caption, so resizing widens the fields almost entirely.
		layout.columnWeights = new double[]{.02, .1, .39, .1, .39};
		layout.columnWidths = new int[]{25, 25, 100, 25, 100};
		this.setLayout(layout);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 0;
		constraints.gridy = 0;
		deleteButton = new JButton("X");
		this.add(deleteButton, constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 1;
		constraints.gridy = 0;
		this.add(new JLabel("Name:"), constraints);

		// HORIZONTAL fill lets the field take its cell's full width, while the button and captions
		// use NONE and keep their preferred size.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 2;
		constraints.gridy = 0;
		nameField = new JTextField();
		this.add(nameField, constraints);

		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 3;
		constraints.gridy = 0;
		this.add(new JLabel("Value:"), constraints);

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.insets = insets;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.gridx = 4;
		constraints.gridy = 0;
		valueField = new JTextField();
		this.add(valueField, constraints);
	}

	public JButton getDeleteButton() { return deleteButton; }
	public String  getNameText() { return nameField.getText(); }
	public String  getValue() { return valueField.getText(); }
}
