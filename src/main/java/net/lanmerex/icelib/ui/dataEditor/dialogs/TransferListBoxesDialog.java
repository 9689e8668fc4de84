/*
 * Wraps a caller-supplied TransferListBoxes in a dialog with OK and Cancel buttons beneath it, and
 * reports only which button closed it. The component fills the top row across both columns, and
 * the buttons sit one per column below it. Each show resets okSelected, and either button sets the
 * flag and hides the dialog. Callers read isOkSelected once the dialog is hidden, and read the
 * chosen data through their own reference to the TransferListBoxes, since the dialog does not keep
 * one.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import net.lanmerex.icelib.ui.TransferListBoxes;
import net.lanmerex.utilities.IceDialog;

public class TransferListBoxesDialog extends IceDialog
{
    protected JButton               okButton;
    protected JButton               cancelButton;

    protected boolean               okSelected;
    protected EventHandler          eventHandler;

    public TransferListBoxesDialog()
    {
        // Uses a fresh default TransferListBoxes; because it is not stored, its data cannot be
        // read back through this dialog.
        this(null, "", new TransferListBoxes());
    }

    public TransferListBoxesDialog(Frame owner, String title, TransferListBoxes transferListBoxes)
    {
        super(owner, title, true);
        GridBagLayout       gridBagLayout;
        GridBagConstraints  gridBagConstraints;
        int[]               columnWidths;
        double[]            columnWeights;
        int[]               rowHeights;
        double[]            rowWeights;
        Insets              padding;

        // Two equal columns; extra height goes to the top row at five times the button row's
        // weight (1.0 against 0.2).
        columnWidths = new int[] {200, 200};
        columnWeights = new double[] {1.0, 1.0};
        rowHeights = new int[] {100, 20};
        rowWeights = new double[] {1.0, 0.2};
        eventHandler = new EventHandler();
        padding = new Insets(5, 5, 5, 5);

        gridBagConstraints = new GridBagConstraints();
        gridBagLayout = new GridBagLayout();
        gridBagLayout.rowWeights = rowWeights;
        gridBagLayout.rowHeights = rowHeights;
        gridBagLayout.columnWeights = columnWeights;
        gridBagLayout.columnWidths = columnWidths;
        this.setLayout(gridBagLayout);

        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = padding;
        this.add(transferListBoxes, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        okButton = new JButton("OK");
        okButton.addActionListener(eventHandler);
        this.add(okButton, gridBagConstraints);

        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = padding;
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(eventHandler);
        this.add(cancelButton, gridBagConstraints);
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Resets the answer on each show so an earlier OK is not reported again.
        if (visible)
            okSelected = false;

        super.setVisible(visible);
    }

    public boolean isOkSelected()
    {
        return okSelected;
    }

    protected class EventHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Both branches hide the dialog; they differ only in the flag value that isOkSelected
            // reports afterwards.
            if (e.getSource() == okButton)
            {
                okSelected = true;
                TransferListBoxesDialog.this.setVisible(false);
            }
            else if (e.getSource() == cancelButton)
            {
                okSelected = false;
                TransferListBoxesDialog.this.setVisible(false);
            }
        }
    }
}
