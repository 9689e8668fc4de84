/*
 * Shows a modal dialog over the given frame saying that the opened file reuses existing inventory.
 * Its only button, OK, closes the dialog.
 */
package net.dalmedex.icecore.inventory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells the user, when a reconfiguration file is opened, that the plan reuses existing
 * inventory.
 */
public class ReconfigurationFileDialog extends JDialog
{
	private static final String MESSAGE = "<html>This file is a reconfiguration of existing inventory.<br>"
			+ "Products of the existing inventory are reused where the plan allows;<br>"
			+ "reports and quotes list what is reused and what is new.</html>";

	public ReconfigurationFileDialog(JFrame parent)
	{
		// The third argument makes the dialog modal, so making it visible blocks the caller until
		// the user closes it.
		super(parent, "Reconfiguration File", true);
		JPanel content = new JPanel(new BorderLayout(0, 10));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(new JLabel(MESSAGE), BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Makes Enter press OK.
		getRootPane().setDefaultButton(ok);
		// Closing the window disposes the dialog just as OK does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Packing before positioning lets the dialog be centred on the parent at its final size.
		pack();
		setLocationRelativeTo(parent);
	}
}
