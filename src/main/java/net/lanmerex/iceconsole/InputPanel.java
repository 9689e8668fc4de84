/*
 * Builds the console's command-entry row: a label on the left and a 50-column text field filling
 * the rest, both wired to the console's shared key and mouse adapters. Other code reads, sets,
 * clears and pastes into the field here, and focus requests go to the field.
 */
package net.lanmerex.iceconsole;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputPanel extends JPanel {

	private JTextField inputTextField;
	private JLabel inputLabel;
	private IceConsole iceConsole;

	public InputPanel(IceConsole iceConsole) {
		// Must be assigned before init(), which reads the console's keyAdaptor and mouseAdapter.
		this.iceConsole = iceConsole;
		init();
	}

	private void init() {
		inputTextField = new JTextField("", 50);
		inputTextField.addKeyListener(iceConsole.keyAdaptor);
		inputLabel = new JLabel(" Command: ");
		setLayout(new BorderLayout());
		add(inputLabel, BorderLayout.WEST);
		add(inputTextField, BorderLayout.CENTER);
		inputTextField.addMouseListener(iceConsole.mouseAdapter);
		inputLabel.addMouseListener(iceConsole.mouseAdapter);
	}

	public void setLabelText(String newText) {
		// The leading space keeps new label text the same distance from the edge as the initial "
		// Command: " text.
		inputLabel.setText(" " + newText);
	}

	public void clearInputTextField() {
		inputTextField.setText("");
	}

	public String getInputTextField() {
		return inputTextField.getText();
	}

	public void setInputTextField(String newInput) {
		inputTextField.setText(newInput);
	}

	public void paste() {
		inputTextField.paste();
	}

	@Override
	public void requestFocus() {
		inputTextField.requestFocus();
	}

}
