/*
 * Panel with an editable combo box for a rotation angle, offering 0, 90, 180 and 270 degrees and
 * accepting typed values. The inner RotateModel stores the angle in degrees as a Double and
 * returns the selection as formatted text followed by DEGREE_CHAR. getRotation and setRotation
 * convert between the model's degrees and the radians callers use.
 */
package net.dalmedex.icebox.custom.itemeditor.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class RotatePanel extends JPanel {

	private static final long serialVersionUID = -2348502971979116151L;

	private class RotateModel extends AbstractListModel implements
            ComboBoxModel {

		private static final long serialVersionUID = -1402700949556136405L;
		/**
		 * Starts at 0.0 and is never null after construction: null items are ignored and
		 * unparsable text keeps the last value.
		 */
		private Double value;

        public RotateModel() {
            initializeRotateModel();
        }

        public void initializeRotateModel() {
            setSelectedItem(DEFAULT_ROTATIONS[0]);
        }

        @Override
        public int getSize() {
            return DEFAULT_ROTATIONS.length;
        }

        @Override
        public Object getElementAt(int index) {
            return DEFAULT_ROTATIONS[index];
        }

        public Double getValue() {
            return value;
        }

        @Override
        public void setSelectedItem(Object anItem) {
            if (anItem != null) {
                String valueString = anItem.toString();
                // Empty text means 0.0, set directly with a single change event.
                if (valueString.isEmpty()) {
                    value = 0.0;
                } else {
                    if (anItem instanceof Double) {
                        value = ((Double) anItem).doubleValue();
                    } else {
                        // Example: "45" sets 45.0; text that still carries DEGREE_CHAR fails to
                        // parse, is logged at trace level, and the value stays as it was.
                        try {
                            value = Double.parseDouble(valueString);
                        } catch (NumberFormatException e) {
                            logger.trace("Invalid rotate value " + valueString);
                        }
                    }
                }
            }
            // Reporting the whole list range as changed is how the combo box learns that the
            // selection moved.
            fireContentsChanged(this, 0, getSize() - 1);
        }

        @Override
        public Object getSelectedItem() {
            // Returns a String, not the stored Double; e.g. 90.0 shows as "90.0" and 12.3456 as
            // "12.346", each followed by DEGREE_CHAR.
            return VALUE_FORMAT.format(value) + DEGREE_CHAR;
        }
    }

    private static final DecimalFormat VALUE_FORMAT = new DecimalFormat(
            "########0.0##");
    /**
     * The first entry is the value the model starts at and resets to.
     */
    private static final Double[] DEFAULT_ROTATIONS = new Double[] {
            0.0, 90.0, 180.0, 270.0 };
    private static final String DEGREES_TEXT = "degrees";
    private static final String DEGREE_CHAR = "Â°";
    
    private static Logger logger = Logger.getLogger(RotatePanel.class);

    private JComboBox rotateComboBox;
    private RotateModel rotateModel;
    private JLabel rotateLabel;
    private JLabel rotateUnits;

    public RotatePanel(String label) {
        initComponents(label);
    }

    private void initComponents(String label) {
        rotateLabel = new JLabel();
        rotateModel = new RotateModel();
        rotateComboBox = new JComboBox(rotateModel);
        rotateComboBox.setEditable(true);
        rotateUnits = new JLabel();

        setLayout(new GridBagLayout());

        rotateLabel.setText(label);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Default relative columns place label, combo box and units left to right in the order
        // added.
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(rotateLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(rotateComboBox, gridBagConstraints);

        rotateUnits.setText(DEGREES_TEXT);
        gridBagConstraints = new GridBagConstraints();
        // No left inset keeps the units label close to the combo box.
        gridBagConstraints.insets = new Insets(3, 0, 3, 3);
        add(rotateUnits, gridBagConstraints);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        rotateComboBox.setEnabled(enabled);
    }

    public float getRotation() {
        // The degrees are narrowed to float before conversion; e.g. 90 gives about 1.5708 radians.
        return (float) Math.toRadians(rotateModel.getValue().floatValue());
    }

    public void setRotation(float f) {
        // Converts radians to degrees and boxes a Double so the model stores it without parsing;
        // e.g. about 1.5708 becomes about 90.0.
        rotateModel.setSelectedItem(new Double(Math.toDegrees(f)));
    }

    /**
     * Reset the rotation amount
     */
    public void resetRotationAmount() {
        rotateModel.initializeRotateModel();
    }
}
