/*
 * Panel with a spinner for a nudge distance, which the spinner holds in the display unit that
 * MeasurementUtility reports. The inner NudgeModel keeps the amount as a Double, steps it by
 * INCREMENT_AMOUNT on each arrow press and fires a change on every set. getNudgeAmount and
 * setNudgeAmount convert between inches and that display unit through MeasurementUtility, so
 * callers of these two methods work in inches.
 */
package net.dalmedex.icebox.custom.itemeditor.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import net.lanmerex.utilities.MeasurementUtility;

import org.apache.log4j.Logger;

public class NudgePanel extends JPanel {

	private static final long serialVersionUID = -6659125941208764888L;
	/**
     * The nudge model provides the models used by the panel
     */
    private class NudgeModel extends AbstractSpinnerModel {

        /**
         * Never null after construction: it starts at 0.0, null input is ignored and a failed
         * parse keeps the old amount.
         */
        private Double amount;

        public NudgeModel() {
            initializeNudgeModel();
        }

        public void initializeNudgeModel() {
            setValue(0.0d);
        }

        /**
         * Set the nudge amount. Non-Double values are parsed from their
         * string form; an empty value resets the amount.
         */
        public void setValue(Object value) {
            // A null value leaves the amount unchanged but still fires a change event.
            if (value != null) {
                String valueString = value.toString();
                // Empty text resets to 0.0 through initializeNudgeModel, which calls back into
                // setValue, so this path fires two change events.
                if (valueString.isEmpty()) {
                    initializeNudgeModel();
                } else {
                    if (value instanceof Double) {
                        amount = (Double) value;
                    } else {
                        try {
                            // Example: "1.25" sets 1.25; "abc" fails to parse, is logged at trace
                            // level, and the previous amount stays.
                            amount = Double.parseDouble(value.toString());
                        } catch (NumberFormatException e) {
                            logger.trace("Invalid nudge value " + valueString);
                        }
                    }
                }
            }
            fireStateChanged();
        }

        @Override
        public Object getValue() {
            return amount;
        }

        /**
         * Get the amount as a double, rather than the Double class
         */
        public double getAmount() {
            return amount;
        }

        @Override
        public Object getPreviousValue() {
            // The stored amount is stepped here with no lower bound, so repeated presses go below
            // zero; the spinner then hands the returned value to setValue, which fires the change.
            amount = amount - INCREMENT_AMOUNT;
            return getValue();
        }

        @Override
        public Object getNextValue() {
            amount = amount + INCREMENT_AMOUNT;
            return getValue();
        }
    }

    /**
     * One to three fraction digits, so 0 shows as "0.0" and 0.1234 as "0.123".
     */
    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat(
            "########0.0##");
    /**
     * The literal is a float, so the step is 0.1f widened to double, about 0.10000000149; the
     * three-digit display pattern still shows it as 0.1.
     */
    private static final double INCREMENT_AMOUNT = 0.1f;
    
    private static Logger logger = Logger.getLogger(NudgePanel.class);

    private JSpinner nudgeField;
    private NudgeModel nudgeModel;
    private JSpinner.DefaultEditor nudgeEditor;
    private JLabel nudgeLabel;
    private JLabel nudgeUnitLabel;

    /**
     * Create a new nudge panel
     */
    public NudgePanel(String label) {
        initComponents(label);
    }

    private void initComponents(String label) {
        nudgeModel = new NudgeModel();
        nudgeLabel = new JLabel();
        nudgeField = new JSpinner(nudgeModel);
        // DefaultEditor makes its text field read-only, so it is switched back to editable and
        // given the number formatter for typed amounts.
        nudgeEditor = new JSpinner.DefaultEditor(nudgeField);
        nudgeEditor.getTextField().setEditable(true);
        NumberFormatter formatter = new NumberFormatter(VALUE_FORMAT);
        DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
        nudgeEditor.getTextField().setFormatterFactory(factory);
        nudgeField.setEditor(nudgeEditor);
        nudgeUnitLabel = new JLabel();

        setLayout(new GridBagLayout());

        nudgeLabel.setText(label);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // All three components share row 1 with the default relative column, so they line up left
        // to right in the order added.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(nudgeLabel, gridBagConstraints);

        // Fixed preferred and minimum sizes keep the spinner from collapsing in the GridBagLayout.
        nudgeField.setPreferredSize(new java.awt.Dimension(50, 20));
        nudgeField.setMinimumSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(nudgeField, gridBagConstraints);

        nudgeUnitLabel.setText(MeasurementUtility.getMeasurementUnitName(0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(nudgeUnitLabel, gridBagConstraints);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        nudgeField.setEnabled(enabled);
    }

    /**
     * Get the nudge amount in inches
     */
    public float getNudgeAmount() {
        // The model's amount is in display units; it is converted back and narrowed to float.
        return (float) MeasurementUtility.invertUnit(nudgeModel.getAmount());
    }

    /**
     * Set the nudge amount. The input is assumed to be in inches
     * 
     */
    public void setNudgeAmount(float amount) {
        // The converted amount is boxed as a Double so setValue stores it directly without
        // parsing.
        nudgeModel.setValue(new Double(MeasurementUtility.inchToUnit(amount)));
    }

    /**
     * Reset the nudge amount
     */
    public void resetNudgeAmount() {
        // Resets to 0.0 and fires a change, which the spinner passes on to its own listeners.
        nudgeModel.initializeNudgeModel();
    }

    /**
     * Get the nudge field (for listeners)
     */
    public JSpinner getNudgeField() {
        return nudgeField;
    }
}
