/*
 * Shows a modal dialog with an editable text area pre-filled with input, and returns the edited
 * text once OK hides the dialog.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextArea;

import net.lanmerex.utilities.IceDialog;

public class TextAreaDialog
{
	public static String getText(String dialogName, String input)
	{
		final JTextArea editPanel = new JTextArea();
		editPanel.setText(input);

		// Get the modal stuff setup.
		final IceDialog dialog = new IceDialog();
		dialog.setTitle(dialogName);
		dialog.setLayout(new BorderLayout());

		JButton okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(30, 30));
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dialog.setVisible(false);
			}
		});

		dialog.add(editPanel, BorderLayout.CENTER);
		dialog.add(okButton, BorderLayout.SOUTH);
		dialog.setSize(400, 500);
		// Modal must be set before setVisible so that call blocks and getText below reads the
		// user's edits.
		dialog.setModal(true);
		dialog.setVisible(true);
		return editPanel.getText();
	}
}
