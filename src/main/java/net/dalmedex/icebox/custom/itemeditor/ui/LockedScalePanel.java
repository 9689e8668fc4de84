/*
 * Panel with one percentage field that sets the same scale on several axes at once, under a
 * caller-supplied caption such as SCALE_XY_TEXT or SCALE_XYZ_TEXT. The field holds a whole-number
 * percent, while getScale and setScale convert to and from a factor, so 100 in the field is 1.0.
 */
package net.dalmedex.icebox.custom.itemeditor.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * This panel display options for scaling. It currently display the option to
 * scale all axis the same (i.e. locking them together).
 * 
 */
public class LockedScalePanel extends JPanel {

	private static final long serialVersionUID = -4222252807376210826L;

	private static final String PERCENT_TEXT = "%";
	private static final String DEFAULT_SCALE = "100";
	public static final String SCALE_XY_TEXT = "Scale X and Y:";
	public static final String SCALE_XYZ_TEXT = "Scale X, Y, Z:";

	private JLabel descriptionLabel;
	private JFormattedTextField scaleField;
	private JLabel unitLabel;

	public LockedScalePanel(String label) {
		initComponents(label);
	}

	private void initComponents(String label) {
		descriptionLabel = new JLabel();
		// The pattern has no fraction digits, so values set through the formatter show as whole
		// numbers.
		NumberFormatter formatter = new NumberFormatter(new DecimalFormat(
				"##########0"));
		DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
		scaleField = new JFormattedTextField(factory);
		unitLabel = new JLabel();

		setLayout(new GridBagLayout());

		descriptionLabel.setText(label);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		// The caption spans both columns so the field and the percent sign sit beneath it.
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		add(descriptionLabel, gridBagConstraints);

		// Starts as the text "100", which getScale reads as a factor of 1.0.
		scaleField.setText(DEFAULT_SCALE);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		// Only the field takes extra width; the percent sign keeps its preferred size.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		add(scaleField, gridBagConstraints);

		unitLabel.setText(PERCENT_TEXT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		add(unitLabel, gridBagConstraints);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a JPanel does not disable its children, so the field is switched along with
		// it.
		super.setEnabled(enabled);
		scaleField.setEnabled(enabled);
	}

	public float getScale() {
		// Reads the shown text rather than the committed value, so "150" gives 1.5; empty or
		// non-numeric text throws NumberFormatException.
		return Float.parseFloat(scaleField.getText()) / 100;
	}

	public void setScale(float f) {
		// Example: 0.25 becomes 25.0 and shows as "25"; fractions of a percent are rounded away in
		// the display.
		scaleField.setValue((new Double(f)) * 100);
	}
}
