/*
 * Shows a dialog with X and Y text fields, filled in from the given values, and OK and Cancel
 * buttons, then lets the caller read back the parsed coordinates. OK, or Enter in either field,
 * runs submitValue; it sets success only when both strings parse as floats, and the dialog closes
 * only then. Cancel or Escape closes it and leaves success unchanged. The constructor builds the
 * layout and calls setVisible(true) as its last step, and isSuccess, getXValue, getYValue and
 * isDisposed report the outcome.
 */
package net.lanmerex.icelib.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MeasurementUtility;

public class ConfirmLocationDialog extends IceDialog implements ActionListener, KeyListener {

	private final static Dimension CONFIRM_LOCATION_DIALOG_TEXT_FIELD_DIM = new Dimension(100,20);
	private final static Dimension CONFIRM_LOCATION_DIALOG_SIZE = new Dimension(200,100);
	private final static Dimension CONFIRM_LOCATION_DIALOG_BUTTON_SIZE = new Dimension(75, 20);
	private JLabel xCoordLabel, yCoordLabel;
	private JButton okButton, cancelButton;
	private JTextField xField, yField;
	private float xValue, yValue;
	/**
	 * False until a submit parses both fields, and never set back to false after that.
	 */
	private boolean success = false;
	private boolean disposed = false;

	public ConfirmLocationDialog(Frame parent, float xValue, float yValue) {
		super(parent, true);
		this.xValue = xValue;
		this.yValue = yValue;

		// DISPOSE_ON_CLOSE sends the window close button through the overridden dispose, so
		// disposed is set in that case too.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.setTitle("Confirm Location");
		this.setSize(ConfirmLocationDialog.CONFIRM_LOCATION_DIALOG_SIZE);

		Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints componentGbc = new GridBagConstraints();

        xCoordLabel = new JLabel("Location X:");
        yCoordLabel = new JLabel("Location Y:");

        xField = new JTextField();
        xField.setSize(CONFIRM_LOCATION_DIALOG_TEXT_FIELD_DIM);
        xField.setText(String.valueOf(xValue));
        xField.addKeyListener(this);
        yField = new JTextField();
        yField.setSize(CONFIRM_LOCATION_DIALOG_TEXT_FIELD_DIM);
        yField.setText(String.valueOf(yValue));
        yField.addKeyListener(this);


		xField.setPreferredSize(CONFIRM_LOCATION_DIALOG_TEXT_FIELD_DIM);
        yField.setPreferredSize(CONFIRM_LOCATION_DIALOG_TEXT_FIELD_DIM);

        // Two-column grid: row 0 holds the X label and field, row 1 the Y pair, and row 2 the OK
        // and Cancel buttons.
        componentGbc.gridx = 0;
        componentGbc.gridy = 0;
        contentPane.add(xCoordLabel, componentGbc);
        componentGbc.gridx = 1;
        contentPane.add(xField, componentGbc);
        componentGbc.gridy = 1;
        componentGbc.gridx = 0;
        contentPane.add(yCoordLabel, componentGbc);
        componentGbc.gridx = 1;
        contentPane.add(yField, componentGbc);


        okButton = new JButton("OK");
        okButton.addActionListener(this);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);

        okButton.setPreferredSize(CONFIRM_LOCATION_DIALOG_BUTTON_SIZE);
        cancelButton.setPreferredSize(CONFIRM_LOCATION_DIALOG_BUTTON_SIZE);

        componentGbc.gridx = 0;
        componentGbc.gridy = 2;
        contentPane.add(okButton, componentGbc);
        componentGbc.gridx = 1;
        contentPane.add(cancelButton, componentGbc);

		GuiUtilities.centerOnScreen(this);
        setVisible(true);
	}

	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource() == okButton) {

			submitValue();

			// After a failed parse the dialog stays open, so the user can correct the text once
			// the error message is dismissed.
			if (success) {
				dispose();
			}
		} else if(ae.getSource() == cancelButton) {
			dispose();
		}
	}


	private void submitValue() {
		String xInput = xField.getText();
		String yInput = yField.getText();
		try {
			// xValue is assigned before yField is parsed, so input such as x=3 and y=abc leaves
			// xValue at 3.0 while success stays false.
			xValue = Float.parseFloat(xInput);
			yValue = Float.parseFloat(yInput);

			// The converted results are discarded; these calls matter only if they throw, which is
			// handled the same way as a parse failure.
			MeasurementUtility.getCurrentMeasurementFromBaseUnits(xValue);
			MeasurementUtility.getCurrentMeasurementFromBaseUnits(yValue);
			success = true;
		} catch (Exception e) {
			// Any exception lands here, not only NumberFormatException, and each one shows the
			// same message.
			IceOptionPane.showMessageDialog(this, "Please enter correct coordinate values (ex. 24.5) ", "Error", IceOptionPane.ERROR_MESSAGE);

		}
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public float getXValue() {
		return xValue;
	}

	public float getYValue() {
		return yValue;
	}

	public void dispose() {
		// Set before super.dispose, so isDisposed turns true for OK, Cancel, Enter, Escape and
		// window closing alike.
		disposed = true;
		super.dispose();
	}

	public void keyPressed(KeyEvent ke) {
		// Registered on both text fields, so Enter or Escape in either one acts like OK or Cancel.
		switch(ke.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			submitValue();
			if (success) {
				dispose();
			}
			break;
		case KeyEvent.VK_ESCAPE: dispose();break;
		}
	}

	public void keyTyped(KeyEvent ke) {}

	public void keyReleased(KeyEvent ke) {}
}
