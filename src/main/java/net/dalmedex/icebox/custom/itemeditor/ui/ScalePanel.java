/*
 * Panel with one captioned percentage field for a scale factor, laid out in a single row of
 * caption, field and percent sign. The field shows a whole-number percent while getScale and
 * setScale work in factors, so 100 in the field means 1.0. initializeScaleValue puts the field
 * back to 100.
 */
package net.dalmedex.icebox.custom.itemeditor.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class ScalePanel extends JPanel {

	private static final long serialVersionUID = 5403381449480301922L;
	private static final String PERCENT_TEXT = "%";
    /**
     * Held as a percent, not a factor.
     */
    private static final double DEFAULT_VALUE = 100;

    private JFormattedTextField scaleField;
    private JLabel scaleLabel;
    private JLabel scaleUnitLabel;

    public ScalePanel(String label) {
        initComponents(label);
    }

    private void initComponents(String label) {
        scaleLabel = new JLabel();
        NumberFormatter formatter = new NumberFormatter(new DecimalFormat(
                "##########0"));
        DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
        scaleField = new JFormattedTextField(factory);
        scaleUnitLabel = new JLabel();

        setLayout(new GridBagLayout());

        scaleLabel.setText(label);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(scaleLabel, gridBagConstraints);

        initializeScaleValue();
        // Fixed preferred and minimum sizes keep the field from collapsing in the GridBagLayout.
        scaleField.setPreferredSize(new java.awt.Dimension(50, 20));
        scaleField.setMinimumSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the field takes extra width in the row.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(scaleField, gridBagConstraints);

        scaleUnitLabel.setText(PERCENT_TEXT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // The right inset of 15 leaves a gap after the percent sign.
        gridBagConstraints.insets = new Insets(3, 0, 3, 15);
        add(scaleUnitLabel, gridBagConstraints);
    }

    public void initializeScaleValue() {
        // The formatter shows the value as "100", which getScale reads as 1.0.
        scaleField.setValue(DEFAULT_VALUE);
    }

    public float getScale() {
        // Parses the shown text, so a typed but uncommitted value counts; e.g. "250" gives 2.5,
        // and empty or non-numeric text throws NumberFormatException.
        return Float.parseFloat(scaleField.getText()) / 100;
    }

    public void setScale(float f) {
        // Example: 1.5 becomes 150.0 and shows as "150"; 0.004 becomes about 0.4 and shows as "0",
        // which getScale then reads back as 0.
        scaleField.setValue((new Double(f)) * 100);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a JPanel does not disable its children, so the field is switched along with
        // it.
        super.setEnabled(enabled);
        scaleField.setEnabled(enabled);
    }
}
