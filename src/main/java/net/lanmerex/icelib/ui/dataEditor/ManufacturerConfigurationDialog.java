package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;

/**
 * A simple data entry dialog for configuring the manufacturer information about
 *		which the SIF Importer imports.  
 */
public class ManufacturerConfigurationDialog extends IceDialog {

	/**
	 * The manufacturer text box.
	 */
	protected JTextField manufacturer;

	/**
	 * The manufacturer code text box.
	 */
	protected JTextField manufacturerCode;

	/**
	 * The product line text box.
	 */
	protected JTextField productLine;

	/**
	 * The product line code text box.
	 */
	protected JTextField productLineCode;

	/**
	 * The Ok Button.
	 */
	protected JButton okButton;

	/**
	 * The Cancel Button.
	 */
	protected JButton cancelButton;

	/**
	 * A flag signifying whether ok was selected or not.
	 */
	protected boolean okSelected;

	/**
	 * The event handler for this dialog.
	 */
	protected EventHandler eventHandler;

	/**
	 * Creates a new ManufacturerConfigurationDialog object.
	 */
	public ManufacturerConfigurationDialog() {

		// Creates the dialog with no parent frame and an empty title.
		this(null, "");

	}

	/**
	 * Creates a new ManufacturerConfigurationDialog object.
	 *
	 * @param parent
	 *            The parent frame.
	 * @param title
	 *            This dialogs title.
	 */
	public ManufacturerConfigurationDialog(Frame parent, String title) {

		// The true argument makes the dialog modal. The caller's setVisible(true) does not return
		// until the dialog is hidden again.
		super(parent, title, true);

		eventHandler = new EventHandler();

		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout g = new GridBagLayout();

		// There are five rows of 30 pixels: four labelled fields, then the OK and Cancel row.
		double rowWeight[] = new double[5];
		rowWeight[0] = 1.0;
		rowWeight[1] = 1.0;
		rowWeight[2] = 1.0;
		rowWeight[3] = 1.0;
		rowWeight[4] = 1.0;
		int rowHeights[] = new int[5];
		rowHeights[0] = 30;
		rowHeights[1] = 30;
		rowHeights[2] = 30;
		rowHeights[3] = 30;
		rowHeights[4] = 30;

		// Labels get a 50-pixel column and fields a 100-pixel column. Extra width is shared 1:2,
		// so most of it goes to the fields.
		double columnWeight[] = new double[2];
		columnWeight[0] = 1.0;
		columnWeight[1] = 2.0;
		int columnWidths[] = new int[2];
		columnWidths[0] = 50;
		columnWidths[1] = 100;
		g.rowWeights = rowWeight;
		g.rowHeights = rowHeights;
		g.columnWeights = columnWeight;
		g.columnWidths = columnWidths;
		this.setLayout(g);

		// Labels keep their natural width on the left. Each field fills its column across the full
		// width.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		this.add(new JLabel("Manufacturer:"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 0;
		manufacturer = new JTextField();
		this.add(manufacturer, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 1;
		this.add(new JLabel("Manufacturer Code:"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 1;
		manufacturerCode = new JTextField();
		this.add(manufacturerCode, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 2;
		this.add(new JLabel("Product Line:"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 2;
		productLine = new JTextField();
		this.add(productLine, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 3;
		this.add(new JLabel("Product Line Code:"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 3;
		productLineCode = new JTextField();
		this.add(productLineCode, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 4;
		okButton = new JButton("OK");
		okButton.addActionListener(eventHandler);
		this.add(okButton, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 4;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		this.add(cancelButton, c);
	}

	/**
	 * Sets whether this dialog is visible or not.
	 *
	 * @param b
	 *            If true the dialog will be visible.
	 */
	public void setVisible(boolean b) {

		// okSelected is cleared on every show, so closing the window from its frame counts as a
		// cancel. An earlier OK is not reported again.
		if (b == true) {
			okSelected = false;
		}
		super.setVisible(b);
	}

	/**
	 * A flag signifying whether ok was selected or not.
	 *
	 * @return boolean If true, ok was selected.
	 */
	public boolean isOkSelected() {

		return okSelected;
	}

	/**
	 * Sets the manufacturer.
	 *
	 * @param m
	 *            The manufacturer name.
	 */
	public void setManufacturer(String m) {

		manufacturer.setText(m);
	}

	/**
	 * Returns manufacturer name.
	 *
	 * @return String
	 */
	public String getManufacturer() {

		return manufacturer.getText();
	}

	/**
	 * Sets the manufacturer code.
	 *
	 * @param m
	 *            manufacturer code.
	 */
	public void setManufacturerCode(String m) {

		manufacturerCode.setText(m);
	}

	/**
	 * Returns the manufacturer code.
	 *
	 * @return String
	 */
	public String getManufacturerCode() {

		return manufacturerCode.getText();
	}

	/**
	 * Sets the product line.
	 *
	 * @param p
	 *            The product line.
	 */
	public void setProductLine(String p) {

		productLine.setText(p);
	}

	/**
	 * Returns the product line.
	 *
	 * @return String
	 */
	public String getProductLine() {

		return productLine.getText();
	}

	/**
	 * Sets the product line code.
	 *
	 * @param p
	 *            The product line code.
	 */
	public void setProductLineCode(String p) {

		productLineCode.setText(p);
	}

	/**
	 * Returns the product line code.
	 *
	 * @return String
	 */
	public String getProductLineCode() {

		return productLineCode.getText();
	}

	/**
	 * The event handler For the dialog.
	 */
	protected class EventHandler implements ActionListener {

		/**
		 * Event handler for the above components.
		 * 
		 * @param evt
		 *            the action event object.
		 */
		public void actionPerformed(ActionEvent evt) {
			// The flag is set before hiding. Hiding releases the caller blocked in
			// setVisible(true), and the caller reads the flag straight away.
			if (evt.getSource() == okButton) {
				okSelected = true;
				setVisible(false);
			} else if (evt.getSource() == cancelButton) {
				okSelected = false;
				setVisible(false);
			}
		}

	}
}
