/*
 * Builds a dialog that shows a block of text in a scrolling area above a Yes and a No button. The
 * constructor creates the components before laying them out, because addComponents reads the
 * fields that buildComponents sets. It does not pack or show the dialog. The getters expose both
 * buttons and the text area, so other code can react to a choice and read or change the text.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.lanmerex.utilities.IceDialog;

public class AdvancedYesNoDialog extends IceDialog implements ActionListener {
	
	private static final long serialVersionUID = 8853853748546343406L;
	
	private JButton yesButton;
	private JButton noButton;
	private JTextArea textArea;

	public AdvancedYesNoDialog(String title, String text) {
		buildComponents(text);
		addComponents();
	}
	
	/**
	 * Both buttons register this dialog as their listener.
	 */
	private void buildComponents(String text) {
		
		yesButton = new JButton("Yes");
		yesButton.addActionListener(this);
		noButton = new JButton("No");
		noButton.addActionListener(this);
		textArea = new JTextArea(text);
		// Sixty columns sets the area's preferred width inside the scroll pane, not a limit on
		// line length.
		textArea.setColumns(60);
		
	}
	
	/**
	 * The buttons share a one-row, two-cell grid with 2-pixel gaps. The EAST slot of a wrapper
	 * panel pushes them to the right, and the text takes CENTER so it grows with the dialog.
	 */
	private void addComponents() {
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 2, 2));
		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		
		JPanel eastPanel = new JPanel();
		eastPanel.setLayout(new BorderLayout());
		eastPanel.add(buttonPanel, BorderLayout.EAST);
		

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(new JScrollPane(textArea), BorderLayout.CENTER);
		mainPanel.add(eastPanel, BorderLayout.SOUTH);
		
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
		
		
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}

	public JButton getYesButton() {
		return yesButton;
	}

	/**
	 * Setting a new button here does not put it into the layout. The button built in the
	 * constructor stays on screen.
	 */
	public void setYesButton(JButton yesButton) {
		this.yesButton = yesButton;
	}

	public JButton getNoButton() {
		return noButton;
	}

	public void setNoButton(JButton noButton) {
		this.noButton = noButton;
	}

	public JTextArea getTextArea() {
		return textArea;
	}

	public void setTextArea(JTextArea textArea) {
		this.textArea = textArea;
	}

}
