/*
 * Collects a new notification's ID, name, catalog, warning level and description in a small
 * dialog, checks them, and stores them as a string array for the caller. The constructor builds
 * and packs the form. OK runs the check and closes the dialog only when it passes; Cancel closes
 * it at once. The caller then reads the result through getNotificationParameters, which stays null
 * unless a check has passed.
 */
package com.dalmedex.icebox.icecore.notifications.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;

public class CreateNewNotificationDialog extends JDialog
{
	public interface FieldSearch
	{
		public String search(JDialog dialog);
	}

	private JLabel idLabel;
	private JTextField idField;
	private JLabel nameLabel;
	private JTextField nameField;
	private JLabel catalogLabel;
	private JComboBox<Object> catalogOptions;
	private JLabel descLabel;
	private JTextArea descArea;
	private JLabel warningLevelLabel;
	private JComboBox<Object> warningLevelOptions;
	private JButton cancelButton;
	private JButton okButton;
	/**
	 * Null until createNotification succeeds; then six slots in this order: ID, name, warning
	 * level, catalog, description and a fixed message text.
	 */
	private String[] notificationParameters;

	/**
	 * Both lists must be non-null because init calls toArray on them. Their order is the combo box
	 * order, and the first entry starts selected.
	 */
	public CreateNewNotificationDialog(JDialog mainPanel, List<String> warningLevels, List<String> catalogs)
	{
		super(mainPanel);
		setTitle("Define Notification");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);

		init(warningLevels, catalogs);
		pack();
	}

	private void init(List<String> warningLevels, List<String> catalogs)
	{
		idLabel = new JLabel("ID:");
		idField = new JTextField(10);
		nameLabel = new JLabel("Name:");
		nameField = new JTextField(25);
		catalogLabel = new JLabel("Catalog:");
		catalogOptions = new JComboBox<Object>(catalogs.toArray());
		descLabel = new JLabel("Author Description:");
		descArea = new JTextArea();
		// A fixed preferred size keeps pack() from sizing the form to the description text.
		descArea.setPreferredSize(new Dimension(250, 75));
		warningLevelLabel = new JLabel("Warning Level:");
		warningLevelOptions = new JComboBox<Object>(warningLevels.toArray());

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				CreateNewNotificationDialog.this.dispose();
			}
		});
		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// The dialog stays open after a failed check so the user can correct the field
				// named in the message.
				if (createNotification())
				{
					CreateNewNotificationDialog.this.dispose();
				}
			}
		});

		GridBagConstraints constraints = new GridBagConstraints();
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(cancelButton);
		buttonPanel.add(okButton);

		JPanel textPanel = new JPanel(new GridBagLayout());

		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		// The right inset of 10 leaves a gap between the label column and the field column.
		constraints.insets = new Insets(2, 2, 2, 10);

		constraints.gridx = 0;
		constraints.gridy = 0;
		textPanel.add(idLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 0;
		textPanel.add(idField, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		textPanel.add(nameLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 1;
		textPanel.add(nameField, constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		textPanel.add(catalogLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 2;
		textPanel.add(catalogOptions, constraints);

		constraints.gridx = 0;
		constraints.gridy = 3;
		textPanel.add(warningLevelLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 3;
		textPanel.add(warningLevelOptions, constraints);

		constraints.gridx = 0;
		constraints.gridy = 4;
		textPanel.add(descLabel, constraints);

		constraints.gridx = 1;
		constraints.gridy = 4;
		textPanel.add(descArea, constraints);

		constraints.gridx = 1;
		constraints.gridy = 5;

		// The button panel shares column 1 with the fields but sits at the right edge of that
		// column.
		constraints.anchor = GridBagConstraints.EAST;

		textPanel.add(buttonPanel, constraints);

		getContentPane().add(textPanel);
	}

	private boolean createNotification()
	{
		try
		{
			// parseInt throws on empty or non-numeric text such as "12a". Any exception from the
			// library lookup also lands in the catch below and shows the same message.
			int id = Integer.parseInt(idField.getText());
			if (WarningDefinitionLibrary.instance().idExists(id))
			{
				JOptionPane.showMessageDialog(this, "A warning exists with this ID, try a different one");
				return false;
			}
		}
		catch (Exception exc)
		{
			JOptionPane.showMessageDialog(this, "ID must be a number");
			return false;
		}

		String name = nameField.getText();
		// A name of only spaces is rejected, but the untrimmed text is what gets stored. The
		// description may be empty.
		if (name.trim().isEmpty())
		{
			JOptionPane.showMessageDialog(this, "Name is empty.");
			return false;
		}
		String description = descArea.getText();
		// If the catalog list was empty, nothing is selected and null is stored.
		String catalog = (String) catalogOptions.getSelectedItem();

		notificationParameters = new String[6];
		// The raw text is stored, not the parsed number, so "007" passes the check as 7 but is
		// kept as "007".
		notificationParameters[0] = idField.getText();
		notificationParameters[1] = name;
		notificationParameters[2] = (String) warningLevelOptions.getSelectedItem();
		notificationParameters[3] = catalog;
		notificationParameters[4] = description;
		notificationParameters[5] = "\"Warning message\"";

		return true;
	}

	/**
	 * Returns null after Cancel, a window close or no successful OK; otherwise returns the stored
	 * array itself.
	 */
	public String[] getNotificationParameters()
	{
		return notificationParameters;
	}
}
