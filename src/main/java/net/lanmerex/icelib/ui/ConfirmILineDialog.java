/*
 * Dialog that asks the user to confirm a line's length and rotation. A preview panel redraws the
 * line as the rotation is typed, and radio buttons set its snap angle. The constructor stores the
 * length limits and the current rotation, and init builds the layout and ends by showing the
 * dialog. Key releases feed the typed rotation to the preview. Enter or OK runs submitValue, which
 * validates the input, stores trimmed values and disposes the dialog. Results stay null until a
 * submit is accepted, so a caller reading getValidatedLength and getValidatedRotation afterwards
 * can tell a confirmed entry from a cancelled one.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;

/**
 * Modal dialog for confirming the length and rotation of a line.
 */
public class ConfirmILineDialog extends IceDialog implements WindowListener, ActionListener, KeyListener
{
    private ConfirmILineDialogImagePanel imagePanel;
    private JPanel textPanel;
    private JTextField lengthField;
    private JTextField rotationField;
    private JLabel lengthLabel;
    private JLabel rotationLabel;
    private JButton okButton;
    private JButton cancelButton;
    private JRadioButton snapButton15;
    private JRadioButton snapButton30;
    private JRadioButton snapButton45;
    private ButtonGroup snapButtons = new ButtonGroup();
    /**
     * Both stay null until submitValue accepts the input. Null after the dialog closes means it
     * was cancelled or left without a valid submit.
     */
    private String validatedLength = null;
    private String validatedRotation = null;
    /**
     * Inclusive bounds for an accepted length, compared with the parsed entry. For one unit type
     * they are scaled by 25.4 first.
     */
    private float minLength;
    private float maxLength;
    /**
     * Starting rotation handed to the preview panel. updateCurrRotation replaces it and rewrites
     * the rotation field.
     */
    private float currRotation;
    private boolean isStart;


    public ConfirmILineDialog(JFrame ownerFrame, String lineLength, String lineRotation, float minLength, float maxLength,
                              float currRotation, boolean isStart)
    {
        super(ownerFrame, true);
        this.currRotation = currRotation;
        this.isStart = isStart;
        this.minLength = minLength;
        this.maxLength = maxLength;
        init("Confirm Dialog", lineLength, lineRotation);
    }


    /**
     * Builds a one-column grid with the text fields at row 1, the image preview at row 3 and the
     * buttons at row 5. Rows 0, 2, 4 and 6 act as spacers through rowHeights. The method ends with
     * setVisible(true), so the dialog appears as soon as the constructor runs.
     */
    public void init(String dialogType, String lineLength, String lineRotation)
    {
        GridBagLayout mainLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.RELATIVE;
        int[] colWidths = {200};
        double[] colWeights = {10.0};
        int[] rowHeights = {10, 20, 5, 150, 5, 10, 5};
        double[] rowWeights = {10, 10, 10, 10, 10, 10, 10};

        mainLayout.rowWeights = rowWeights;
        mainLayout.rowHeights = rowHeights;
        mainLayout.columnWeights = colWeights;
        mainLayout.columnWidths = colWidths;

        getContentPane().setLayout(mainLayout);
        setTitle("Confirm Length & Rotation");

        //add image panel
        imagePanel = new ConfirmILineDialogImagePanel(this, isStart, currRotation);
        imagePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        imagePanel.setBackground(Color.WHITE);

        // Init layout constraints for image panel
        GridBagLayout imagePanelLayout = new GridBagLayout();
        GridBagConstraints imagePanelConstraints = new GridBagConstraints();
        int[] imageColumnWidths = {10, 200, 10};
        double[] imageColumnWeights = {10, 10, 10};
        int[] imageRowHeights = {150};
        double[] imageRowWeights = {10};

        imagePanelLayout.rowWeights = imageRowWeights;
        imagePanelLayout.rowHeights = imageRowHeights;
        imagePanelLayout.columnWeights = imageColumnWeights;
        imagePanelLayout.columnWidths = imageColumnWidths;

        // Set layout for ImagePanel
        imagePanel.setLayout(imagePanelLayout);
        ImageIcon confirmImage = new ImageIcon();
        JLabel confirmLabel = new JLabel(confirmImage);

        // Add the ImageLabel to the ImagePanel
        imagePanelConstraints.gridx = 1;
        imagePanelConstraints.gridy = 0;
        imagePanel.add(confirmLabel, imagePanelConstraints);

        imagePanel.setSize(250, 100);

        // initialize the text panel
        textPanel = new JPanel();
        textPanel.setSize(400, 300);

        // Initialize text fields and labels
        lengthLabel = new JLabel("Please enter desired length: ");
        lengthField = new JTextField();
        lengthField.setText(lineLength);
        lengthField.setEditable(true);
        lengthField.setEnabled(true);
        lengthField.setFocusable(true);
        int height = 20;
        lengthField.setPreferredSize(new Dimension(10, height));
        // Both fields report their key events to this dialog. Typing in either one refreshes the
        // preview from the rotation field, and Enter in either one submits.
        lengthField.addKeyListener(this);
        // Selecting the prefilled length lets the user overwrite it by typing straight away.
        lengthField.selectAll();

        rotationLabel = new JLabel("Please enter desired rotation: ");
        rotationField = new JTextField();
        rotationField.setText(lineRotation);
        rotationField.setEditable(true);
        rotationField.setEnabled(true);
        rotationField.setFocusable(true);
        rotationField.setPreferredSize(new Dimension(10, height));
        rotationField.addKeyListener(this);

        // Init radio buttons for snap to angle functionality
        JPanel radioButtons = new JPanel();
        radioButtons.setLayout(new FlowLayout());
        JLabel snapLabel = new JLabel("Snap to:");

        // init the radio buttons and their action listeners
        snapButton15 = new JRadioButton("15\u00b0");
        snapButton15.addActionListener(this);
        snapButton30 = new JRadioButton("30\u00b0");
        snapButton30.addActionListener(this);
        snapButton45 = new JRadioButton("45\u00b0");
        snapButton45.addActionListener(this);
        // 45 degrees is the initial choice. The ButtonGroup below keeps only one snap angle
        // selected, and each button's action passes its angle to the image panel.
        snapButton45.setSelected(true);

        // add to radio buttons to ButtonGroup
        snapButtons.add(snapButton15);
        snapButtons.add(snapButton30);
        snapButtons.add(snapButton45);

        // add radio buttons into a panel
        radioButtons.add(snapButton15);
        radioButtons.add(snapButton30);
        radioButtons.add(snapButton45);

        // Init layout constraints for text panel
        GridBagLayout textPanelLayout = new GridBagLayout();
        GridBagConstraints textPanelConstraints = new GridBagConstraints();
        int[] textColumnWidths = {10, 100, 100, 10};
        double[] textColumnWeights = {10, 10, 10, 10};
        int[] textRowHeights = {10, 10, 10, 10};
        double[] textRowWeights = {10, 10, 10, 10};

        textPanelLayout.rowWeights = textRowWeights;
        textPanelLayout.rowHeights = textRowHeights;
        textPanelLayout.columnWeights = textColumnWeights;
        textPanelLayout.columnWidths = textColumnWidths;

        // set the layout of the textPanel
        textPanel.setLayout(textPanelLayout);

        // set layout constraints (what goes where)
        textPanelConstraints.gridx = 1;
        textPanelConstraints.gridy = 0;
        textPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        textPanel.add(lengthLabel, textPanelConstraints);

        textPanelConstraints.gridx = 2;
        textPanelConstraints.gridy = 0;
        textPanel.add(lengthField, textPanelConstraints);

        textPanelConstraints.gridx = 1;
        textPanelConstraints.gridy = 2;
        textPanel.add(rotationLabel, textPanelConstraints);

        textPanelConstraints.gridx = 2;
        textPanelConstraints.gridy = 2;
        textPanel.add(rotationField, textPanelConstraints);

        textPanelConstraints.gridx = 1;
        textPanelConstraints.gridy = 3;
        textPanel.add(snapLabel, textPanelConstraints);

        textPanelConstraints.gridx = 2;
        textPanelConstraints.gridy = 3;
        textPanel.add(radioButtons, textPanelConstraints);

        // Add textPanel into layout
        c.gridx = 0;
        c.gridy = 1;
        getContentPane().add(textPanel, c);

        // Add imagePanel into layout
        c.gridx = 0;
        c.gridy = 3;
        getContentPane().add(imagePanel, c);

        // init the panel with the buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        // Create ok button
        okButton = new JButton("OK");
        okButton.addActionListener(this);

        // Create cancel button
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);

        // Add buttons to button panel
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // Add button panel into layout
        c.gridx = 0;
        c.gridy = 5;
        getContentPane().add(buttonPanel, c);

        // The size is fixed rather than packed and the dialog is not resizable, so the layout
        // arrays above decide where everything sits within 350 by 330.
        setSize(350, 330);
        setResizable(false);
        GuiUtilities.centerOnScreen(this);
        toFront();
        validate();
        // Called after validate so the image panel has its laid-out size when it works out its
        // bounds.
        imagePanel.resolveBounds();

        // Make the dialog box visible:
        setVisible(true);
    }


    protected void cancel()
    {
        dispose();
    }


    /**
     * Updates the stored rotation and shows it rounded to a whole number by the "0" pattern, so
     * 44.6 is shown as 45.
     */
    public void updateCurrRotation(float rotation)
    {
        currRotation = rotation;
        DecimalFormat d = new DecimalFormat("0");
        rotationField.setText(d.format(rotation));
    }


    public String getValidatedLength()
    {
        return validatedLength;
    }


    public String getValidatedRotation()
    {
        return validatedRotation;
    }


    /**
     * Checks that the text is a well-formed measurement, then parses it and requires it to lie
     * within minLength to maxLength inclusive. For unit type 3 the limits are multiplied by 25.4
     * first. With minLength 1 and maxLength 10, a parsed 100 passes for that unit type (range 25.4
     * to 254) but fails for any other.
     */
    public boolean isValidLength(String lineLength)
    {
        boolean validLength = MeasurementUtility.validate(lineLength, null);

        if (validLength)
        {
            double length = MeasurementUtility.parseUnitToDouble(lineLength);
            int unit = MeasurementUtility.getCurrentUnitType();

            // for this unit type the limits are scaled by 25.4 (mm per inch)
            if (unit == 3)
            {
                double lengthMMs = length;
                double mmPerInch = 25.4;

                if ((lengthMMs < (minLength * mmPerInch)) || (lengthMMs > (maxLength * mmPerInch)))
                {
                    validLength = false;
                }
            }
            else
            {
                if ((length < minLength) || (length > maxLength))
                {
                    validLength = false;
                }
            }

        }

        return validLength;
    }


    /**
     * Passes only if MeasurementUtility.validate accepts the text and no minus sign appears first
     * at a position after 0. So "-30" passes the sign check and "3-0" fails it.
     */
    public boolean isValidRotation(String lineRotation)
    {
        boolean validRotation = MeasurementUtility.validate(lineRotation, null);

        // a minus sign is only allowed at the start
        if (lineRotation.indexOf("-") > 0)
        {
            validRotation = false;
        }

        return validRotation;
    }


    public void windowOpened(WindowEvent e)
    {
    }


    /**
     * Disposes without storing any value, the same as Cancel.
     */
    public void windowClosing(WindowEvent e)
    {
        dispose();
    }


    public void windowClosed(WindowEvent e)
    {
    }


    public void windowIconified(WindowEvent e)
    {
    }


    public void windowDeiconified(WindowEvent e)
    {
    }


    public void windowActivated(WindowEvent e)
    {
    }


    public void windowDeactivated(WindowEvent e)
    {
    }


    /**
     * OK submits and Cancel disposes. The snap buttons only change the image panel's snap angle
     * and leave the fields alone.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == okButton)
        {
            submitValue();
        }
        else if (e.getSource() == cancelButton)
        {
            dispose();
        }
        else if (e.getSource() == snapButton15)
        {
            imagePanel.setSnapToValue(15);
        }
        else if (e.getSource() == snapButton30)
        {
            imagePanel.setSnapToValue(30);
        }
        else if (e.getSource() == snapButton45)
        {
            imagePanel.setSnapToValue(45);
        }
    }


    public void keyTyped(KeyEvent e)
    {
    }


    /**
     * Enter submits from either field. Escape does not close the dialog; it tells the image panel
     * to cancel its move.
     */
    public void keyPressed(KeyEvent e)
    {
        switch (e.getKeyCode())
        {
            case KeyEvent.VK_ENTER:
                submitValue();
                break;

            case KeyEvent.VK_ESCAPE:
                imagePanel.cancelMove();
                break;
        }
    }


    /**
     * Runs after each key in either field but reads only the rotation field. A value outside -360
     * to 360 is reported and the field is cleared. Otherwise the degrees are converted to radians
     * and normalized, and the preview recomputes and repaints its line at once. For example,
     * typing 90 gives about 1.5708 radians before normalizing.
     */
    public void keyReleased(KeyEvent e)
    {
        // if the user is typing a rotation value, update the rotation on the image panel as they go
        if (isValidRotation(rotationField.getText()))
        {
            double newAngle = Double.parseDouble(rotationField.getText());

            if (newAngle < -360 || newAngle > 360)
            {
                IceOptionPane.showMessageDialog(this, "Please enter a valid rotation from " + -360 + " to " + 360 + " " +
                        "" +
                        "degrees.\n\t" + rotationField.getText() + " is not a valid rotation.", "Try Again",
                        JOptionPane.ERROR_MESSAGE);
                rotationField.setText("");
            }
            else
            {
                float angle = (float) Math.toRadians(Float.parseFloat(rotationField.getText()));
                angle = MathUtilities.normalizeRotation(angle);

                imagePanel.setCurrentRotation(angle);
                imagePanel.calcLinePoints(isStart);
                // Paints directly with the panel's current Graphics instead of waiting for a
                // repaint, so the line follows each keystroke.
                imagePanel.paint(imagePanel.getGraphics());
            }

        }
    }


    /**
     * Checks the length first and checks the rotation only when the length is valid, so at most
     * one field is reported per attempt. For an invalid length, the parsed value picks the
     * message: below minLength, above maxLength, or a plain message with the entry otherwise. On
     * success both values are trimmed and the rotation is passed through Float.parseFloat, so "45"
     * becomes "45.0". The dialog is then disposed.
     */
    private void submitValue()
    {
        String validatedLine = lengthField.getText();
        String validatedRot = rotationField.getText();

        String error = "";

        if (!isValidLength(validatedLine))
        {
            double temp = MeasurementUtility.parseUnitToDouble(validatedLine);

            if (temp < minLength)
            {
                error += "\n\t-The minimum length is: " + minLength + " Length too short: " + validatedLine;
            }
            else if (temp > maxLength)
            {
                error += "\n\t-The maximum length is: " + maxLength + "\", Length too long: " + validatedLine;
            }
            else
            {
                error += "\n\t-Length: " + validatedLine;
            }
        }
        else if (!isValidRotation(validatedRot))
        {
            error += "\n\t-Rotation: " + validatedRot;
            // Only the rotation field is cleared on error. A bad length stays in its field so it
            // can be edited.
            rotationField.setText("");
        }

        if (error.length() == 0)
        {
            validatedLength = validatedLine.trim();
            validatedRotation = Float.parseFloat(validatedRot.trim()) + "";
            dispose();
        }
        else
        {
            // The dialog stays open after the message so the user can correct the field and submit
            // again.
            IceOptionPane.showMessageDialog(this, "The following fields are invalid:" + error, "Try Again",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
}
