/*
 * Dialog of checkboxes choosing which asset kinds to include, all selected at start. Quote Icons
 * controls two sub-options in a bordered panel: toggling it enables both and sets them to its own
 * state, and Files w/o paths does the same for Hide files w/ paths. OK and Cancel share one
 * handler that records the choice in okSelected and hides the dialog. Showing the dialog resets
 * the flag, so a caller shows it, then reads isOkSelected and the is...On getters.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.lanmerex.utilities.IceDialog;

public class AssetTypeDialog extends IceDialog
{
    protected JCheckBox aseBox;
    protected JCheckBox cadBox;
    protected JCheckBox svgBox;
    protected JCheckBox smallIconBox;
    protected JCheckBox largeIconBox;
    protected JCheckBox quoteBox;
    protected JCheckBox fileAloneBox;
    protected JCheckBox hideMissingPathsBox;
    protected JButton okButton;
    protected JButton cancelButton;
    protected boolean okSelected;
    protected EventHandler eventHandler = new EventHandler();

    public AssetTypeDialog()
    {
        this(null, "");
    }

    public AssetTypeDialog(Frame owner, String title)
    {
        super(owner, title, true);
        Insets spaceInsets = new Insets(5,5,5,5);
        GridBagConstraints c = new GridBagConstraints();
        GridBagLayout layout = new GridBagLayout();
        // Only five rows are sized here, although components use rows 0 to 7; GridBagLayout gives
        // the rows past the arrays their computed minimum height and zero weight, since no
        // constraint sets weighty.
        layout.rowWeights = new double[] {.16, .16, .16, .16, .2};
        layout.rowHeights = new int[] {30, 30, 30, 30, 30};
        layout.columnWeights = new double[] {.5, .5};
        layout.columnWidths = new int[] {50, 50};
        setLayout(layout);

        // GridBagConstraints fields: fill, anchor, gridwith, gridheight, gridx&y, insets

        // Row 0
        c.fill = GridBagConstraints.NONE;
        // The same constraints object is reused for every component; GridBagLayout copies it on
        // add, so each block resets every field it relies on.
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;
        c.insets = spaceInsets;
        aseBox = new JCheckBox("ASE");
        aseBox.setSelected(true);
        add(aseBox, c);

        // Row 1
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = spaceInsets;
        cadBox = new JCheckBox("Cad");
        cadBox.setSelected(true);
        add(cadBox, c);
        
     // Row 2
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 2;
        c.insets = spaceInsets;
        svgBox = new JCheckBox("SVG");
        svgBox.setSelected(true);
        add(svgBox, c);

        // Row 3
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 3;
        c.insets = spaceInsets;
        smallIconBox = new JCheckBox("Small Icons");
        smallIconBox.setSelected(true);
        add(smallIconBox, c);

        // Row 4
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 4;
        c.insets = spaceInsets;
        largeIconBox = new JCheckBox("Large Icons");
        largeIconBox.setSelected(true);
        add(largeIconBox, c);
        
        JPanel quoteOptionsPanel = new JPanel(new GridBagLayout());
        quoteOptionsPanel.setBorder(new LineBorder(Color.BLUE, 1, true));
        GridBagConstraints panelConstraints = new GridBagConstraints();
        
        // quoteOptionsPanel Row 0, column 0
        panelConstraints.gridx = 0;
        panelConstraints.gridy = 0;
        panelConstraints.gridwidth = 1;
        panelConstraints.insets = spaceInsets;
        panelConstraints.anchor = GridBagConstraints.WEST;
        quoteBox = new JCheckBox("Quote Icons");
        quoteBox.setSelected(true);
        quoteOptionsPanel.add(quoteBox, panelConstraints);
        // Unchecking Quote Icons unchecks and disables both sub-options; rechecking it checks and
        // re-enables them. Calling setSelected does not fire ActionListeners, so this does not
        // trigger the Files w/o paths listener below.
        quoteBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				hideMissingPathsBox.setEnabled(quoteBox.isSelected());
				hideMissingPathsBox.setSelected(quoteBox.isSelected());
				fileAloneBox.setEnabled(quoteBox.isSelected());
				fileAloneBox.setSelected(quoteBox.isSelected());
			}
        });
        
        // quoteOptionsPanel Row 0, column 1
        panelConstraints.gridx = 1;
        fileAloneBox = new JCheckBox("Files w/o paths");
        fileAloneBox.setSelected(true);
        quoteOptionsPanel.add(fileAloneBox, panelConstraints);
        // Fires on a user click, not on setSelected. For example, with quote on and file-alone
        // switched off, hide-missing ends up unchecked and greyed out.
        fileAloneBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				hideMissingPathsBox.setEnabled(fileAloneBox.isSelected());
				hideMissingPathsBox.setSelected(fileAloneBox.isSelected());
			}
        });
        
        // quoteOptionsPanel Row 1, column 1
        panelConstraints.gridy = 1;
        hideMissingPathsBox = new JCheckBox("Hide files w/ paths");
        hideMissingPathsBox.setSelected(true);
        quoteOptionsPanel.add(hideMissingPathsBox, panelConstraints);
        
        // Rows 5 and 6
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 2;
        // Spans two rows so the panel, which holds two rows of its own, fills rows 5 and 6, and
        // the buttons start at row 7.
        c.gridheight = 2;
        c.gridx = 0;
        c.gridy = 5;
        c.insets = spaceInsets;
        add(quoteOptionsPanel, c);

        // On the last row (or rows) only buttons are allowed!
        
        // Row 7
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 7;
        c.insets = spaceInsets;
        // OK sits right-aligned in column 0 and Cancel left-aligned in column 1, so the two meet
        // at the centre.
        okButton = new JButton("OK");
        okButton.addActionListener(eventHandler);
        add(okButton, c);

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 1;
        c.gridy = 7;
        c.insets = spaceInsets;
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(eventHandler);
        add(cancelButton, c);
    }

    /**
     * Resets okSelected whenever the dialog is shown, so a result left from an earlier showing is
     * never reported.
     */
    public void setVisible(boolean b)
    {
        if (b)
            okSelected = false;
        super.setVisible(b);
    }
    
    /**
     * True only when the last showing ended through OK; closing the window any other way leaves it
     * false.
     */
    public boolean isOkSelected()
	{
		return okSelected;
	}
    
    public boolean isASEOn() {
    	return aseBox.isSelected();
    }
    
    public boolean isCADOn() {
    	return this.cadBox.isSelected();
    }
    
    public boolean isSVGOn() {
    	return this.svgBox.isSelected();
    }
    
    public boolean isSmallIconOn() {
    	return this.smallIconBox.isSelected();
    }
    
    public boolean isLargeIconOn() {
    	return this.largeIconBox.isSelected();
    }
    
    public boolean isQuoteImageOn() {
    	return this.quoteBox.isSelected();
    }
    
    public boolean isFileAloneOn() {
    	return this.fileAloneBox.isSelected();
    }
    
    /**
     * Can read false while Quote Icons is on, if the user cleared it or cleared Files w/o paths.
     */
    public boolean isHideMissingPathsOn() {
    	return this.hideMissingPathsBox.isSelected();
    }
    
    /**
     * Compares the event source with each button; a click on either hides the dialog after setting
     * okSelected.
     */
    protected class EventHandler implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            if (event.getSource() == okButton)
            {
                    okSelected = true;
                    setVisible(false);
            }
            else if (event.getSource() == cancelButton)
            {
                okSelected = false;
                setVisible(false);
            }
        }

    }

}
