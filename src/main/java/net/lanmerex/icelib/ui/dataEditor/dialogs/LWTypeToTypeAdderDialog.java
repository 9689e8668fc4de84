/*
 * Collects three raw strings, side, position and level, and applies no checks, because
 * validateInput always returns true. OK therefore always closes the dialog with okSelected set,
 * and Cancel closes it with the flag cleared. Callers read isOkSelected and the getters after the
 * dialog is hidden, and they must parse the values themselves. setVisible clears the flag on every
 * show, so a reused instance starts fresh.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;

public class LWTypeToTypeAdderDialog extends IceDialog {
	protected JTextField side;
	protected JTextField position;
	protected JTextField level;
	protected JButton okButton;
	protected JButton cancelButton;
	protected boolean okSelected;
	protected EventHandler eventHandler = new EventHandler();
	
	/**
	 * Creates the dialog with no owner and an empty title.
	 */
	public LWTypeToTypeAdderDialog() throws HeadlessException {
		this(null, "");
	}
	
	public LWTypeToTypeAdderDialog(Frame owner, String title) throws HeadlessException {
		super(owner, title, true);
		
		// set up controls and layout
		Insets insets = new Insets(5,5,5,5);
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		// Four rows of 30 pixels hold the three fields and then the buttons; the middle column
		// takes half of any extra width.
		gridbag.rowWeights = new double[] {0.33, 0.33, 0.33, 0.34};
		gridbag.rowHeights = new int[] {30, 30, 30, 30};
		gridbag.columnWeights = new double[] {0.25, 0.5, 0.25};
		gridbag.columnWidths = new int[] {50, 100, 50};
		setLayout(gridbag);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insets;
		add(new JLabel("Side:"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 0;
		c.insets = insets;
		// Side and position start empty; only level has a default.
		side = new JTextField();
		add(side, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = insets;
		add(new JLabel("Position:"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 1;
		c.insets = insets;
		position = new JTextField();
		add(position, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 2;
		c.insets = insets;
		add(new JLabel("Level:"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 2;
		c.insets = insets;
		// Starts at -1, which the caller receives unchanged if the user does not edit it.
		level = new JTextField("-1");
		add(level, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 3;
		c.insets = insets;
		okButton = new JButton("OK");
		okButton.addActionListener(eventHandler);
		add(okButton, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 2;
		c.gridy = 3;
		c.insets = insets;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		add(cancelButton, c);
	}
	
	public boolean isOkSelected() { return okSelected; }
	/**
	 * Returns raw text, which may be empty or non-numeric; the caller does the parsing.
	 */
	public String getSide() { return side.getText(); }
	public String getPosition() { return position.getText(); }
	public String getLevel() { return level.getText(); }
	
	@Override public void setVisible(boolean b) {
		if (b) okSelected = false;
		super.setVisible(b);
	}
	
	protected class EventHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == okButton) {
				// Any rejection in validateInput keeps the dialog open with okSelected false,
				// which is how IndicatorAddDialog uses the same structure.
				if (validateInput()) {
					okSelected = true;
					LWTypeToTypeAdderDialog.this.setVisible(false);
				}
			} else if (event.getSource() == cancelButton) {
				okSelected = false;
				LWTypeToTypeAdderDialog.this.setVisible(false);
			}
		}

		/**
		 * Accepts every input, including empty fields.
		 */
		protected boolean validateInput() {
			return true;
		}
	}

}
