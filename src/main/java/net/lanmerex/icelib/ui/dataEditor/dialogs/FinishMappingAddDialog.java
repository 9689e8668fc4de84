/*
 * Collects one mapping as two strings, an ASE UV3 entry and a finish, each picked from a
 * caller-supplied list or typed in. The caller shows the dialog, then reads isOkSelected and the
 * two getters once it has been hidden. The shared EventHandler sets okSelected just before hiding
 * the dialog, and the setVisible override clears it on every show, so a reused instance never
 * reports a stale OK.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.lanmerex.utilities.IceDialog;

public class FinishMappingAddDialog extends IceDialog {
	protected JComboBox finishCombo;
	protected JComboBox aseUV3Combo;
	protected JButton okButton;
	protected JButton cancelButton;
	protected boolean okSelected;
	protected EventHandler eventHandler = new EventHandler();
	
	public FinishMappingAddDialog() {
		// The no-argument form has no owner, an empty title and empty lists, so both combos start
		// with nothing selected.
		this(null, "", new Vector<String>(), new Vector<String>());
	}
	
	public FinishMappingAddDialog(Frame owner, String title, Vector<String> aseUV3, Vector<String> finish) {
		super(owner, title, true);
		
		// set up controls and layout
		Insets insets = new Insets(5,5,5,5);
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		// Three rows of 30 pixels and two columns; the right column takes about two thirds of any
		// extra width, and each set of weights sums to one.
		gridbag.rowWeights = new double[] {0.33, 0.33, 0.34};
		gridbag.rowHeights = new int[] {30, 30, 30};
		gridbag.columnWeights = new double[] {0.33, 0.67};
		gridbag.columnWidths = new int[] {50, 100};
		setLayout(gridbag);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insets;
		add(new JLabel("ASE UV3:"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 0;
		c.insets = insets;
		aseUV3Combo = new JComboBox(aseUV3);
		// Editable, so the user may enter a value that is not in the list; getSelectedItem then
		// returns the typed text.
		aseUV3Combo.setEditable(true);
		// Index 0 is preselected only when the list is non-empty, because setSelectedIndex rejects
		// an out-of-range index on an empty model.
		if (aseUV3.size() > 0) aseUV3Combo.setSelectedIndex(0);
		add(aseUV3Combo, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = insets;
		add(new JLabel("Finish:"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 1;
		c.insets = insets;
		finishCombo = new JComboBox(finish);
		finishCombo.setEditable(true);
		if (finish.size() > 0) finishCombo.setSelectedIndex(0);
		add(finishCombo, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 2;
		c.insets = insets;
		okButton = new JButton("OK");
		okButton.addActionListener(eventHandler);
		add(okButton, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 2;
		c.insets = insets;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		add(cancelButton, c);
	}
	
	@Override public void setVisible(boolean b) {
		// The flag is reset on show rather than on hide, because the handler sets it just before
		// hiding and the caller reads it afterwards.
		if (b) okSelected = false;
		super.setVisible(b);
	}
	
	public boolean isOkSelected() { return okSelected; }
	/**
	 * Returns null when the list was empty and nothing was typed; the cast holds because the items
	 * are Strings and typed text also arrives as a String.
	 */
	public String getSelectedASEUV3() { return (String)aseUV3Combo.getSelectedItem(); }
	public String getSelectedFinish() { return (String)finishCombo.getSelectedItem(); }
	
	protected class EventHandler implements ActionListener {
		/**
		 * OK and Cancel both close the dialog and differ only in the flag; events from any other
		 * source are ignored.
		 */
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == okButton) {
				okSelected = true;
				FinishMappingAddDialog.this.setVisible(false);
			} else if (event.getSource() == cancelButton) {
				okSelected = false;
				FinishMappingAddDialog.this.setVisible(false);
			}
		}
	}

}
