/*
 * A modal dialog that asks only for an integer level, with OK and Cancel buttons. OK calls
 * validateInput; a failure shows an error and leaves the dialog open, while success sets
 * okSelected and hides it. Cancel clears the flag and hides it. Showing the dialog always resets
 * the flag, so callers read isOkSelected and getLevel after it is hidden.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class BasicLevelDialog extends IceDialog
{
    /**
     * The level field starts as "-1", which passes validation as it stands.
     */
    protected JTextField   level;
    protected JButton      okButton;
    protected JButton      cancelButton;
    /**
     * True only when OK was pressed with a parsable level during the current showing.
     */
    protected boolean      okSelected;
    /**
     * Created by a field initializer, which runs before the constructor body, so the buttons can
     * register it there.
     */
    protected EventHandler eventHandler = new EventHandler();


    public BasicLevelDialog()
    {
        // Supplies a default title and no owner frame.
        this(null, "Select Level to Perform Operation on");
    }


    public BasicLevelDialog(Frame frame, String title)
    {
        super(frame, title, true);
        Insets insets = new Insets(5, 5, 5, 5);
        GridBagConstraints constraints = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        // The level widgets sit in row 1 and the buttons in row 2, leaving row 0 empty. Its 30 px
        // minimum height still reserves space above the field.
        layout.rowWeights = new double[] {0.25,0.25,0.25};
        layout.rowHeights = new int[] {30,30,30,3};
        layout.columnWeights = new double[] {0.25,0.5,0.25};
        layout.columnWidths = new int[] {50,100,50};
        this.setLayout(layout);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.insets = insets;
        this.add(new JLabel("Level:"), constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.insets = insets;
        this.level = new JTextField("-1");
        this.add(this.level, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.insets = insets;
        this.okButton = new JButton("OK");
        this.okButton.addActionListener(this.eventHandler);
        this.add(this.okButton, constraints);

        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.insets = insets;
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this.eventHandler);
        this.add(this.cancelButton, constraints);
    }


    /**
     * Clearing the flag on show means a stale OK from an earlier showing is never reported; hiding
     * leaves the flag as the handler set it.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
            this.okSelected = false;
        super.setVisible(visible);
    }


    public boolean isOkSelected()
    {
        return this.okSelected;
    }


    /**
     * Returns the raw text rather than an int; callers parse it themselves.
     */
    public String getLevel()
    {
        return this.level.getText();
    }

    protected class EventHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            // Identifies the button by comparing the event source with each field; events from any
            // other source are ignored.
            if (event.getSource() == BasicLevelDialog.this.okButton)
            {
                if (this.validateInput())
                {
                    BasicLevelDialog.this.okSelected = true;
                    BasicLevelDialog.this.setVisible(false);
                }
            }
            else
            if (event.getSource() == BasicLevelDialog.this.cancelButton)
            {
                BasicLevelDialog.this.okSelected = false;
                BasicLevelDialog.this.setVisible(false);
            }
        }


        /**
         * Uses Integer.parseInt as the only check. "7" and "-1" pass, while "", " 7" (no
         * trimming), "7.0" and "2147483648" (outside int range) fail and show the error box.
         */
        protected boolean validateInput()
        {
            try
            {
                // The parsed value is thrown away; only whether parsing succeeds matters.
                Integer.parseInt(BasicLevelDialog.this.getLevel());
            }
            catch (NumberFormatException error)
            {
                IceOptionPane.showMessageDialog(BasicLevelDialog.this,
                    "The level specified is invalid.  Please enter an integer.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            return true;
        }
    }
}
