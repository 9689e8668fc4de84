/*
 * Collects a class name and an integer level for a new indicator. The class name cannot be typed:
 * the Change button opens a class-name search view, its classPicked callback writes into the
 * label, and getClassname reads that label back. OK runs validateInput and closes only when a
 * class has been chosen and the level parses as an int, while Cancel always closes. The caller
 * reads isOkSelected and the getters after the dialog is hidden, and showing it again clears the
 * flag.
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.searchview.ClassNameSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;

public class IndicatorAddDialog extends IceDialog {
	protected JLabel classname;
	protected JTextField level;
	protected JButton changeButton;
	protected JButton okButton;
	protected JButton cancelButton;
	protected boolean okSelected;
	/**
	 * The class names passed to the search view each time Change is pressed.
	 */
	protected Vector<String> classnames;
	protected EventHandler eventHandler = new EventHandler();
	
	public IndicatorAddDialog() {
		this(null, "", new Vector<String>());
	}
	
	public IndicatorAddDialog(Frame owner, String title, Vector<String> classnames) {
		super(owner, title, true);
		
		// set up controls and layout
		this.classnames = classnames;
		Insets insets = new Insets(5,5,5,5);
		GridBagConstraints c = new GridBagConstraints();
		GridBagLayout gridbag = new GridBagLayout();
		gridbag.rowWeights = new double[] {0.25, 0.25, 0.25};
		gridbag.rowHeights = new int[] {30, 30, 30, 3};
		// The middle column takes half of any extra width, and the label and button columns take a
		// quarter each.
		gridbag.columnWeights = new double[] {0.25, 0.50, 0.25};
		gridbag.columnWidths = new int[] {50, 100, 50};
		setLayout(gridbag);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = insets;
		add(new JLabel("ID:"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 0;
		c.insets = insets;
		// Starts empty, so OK fails validation until a class has been picked.
		classname = new JLabel();
		add(classname, c);
		
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 2;
		c.gridy = 0;
		c.insets = insets;
		changeButton = new JButton("Change");
		changeButton.addActionListener(eventHandler);
		add(changeButton, c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = insets;
		add(new JLabel("Level:"), c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.gridx = 1;
		c.gridy = 1;
		c.insets = insets;
		// The default of -1 parses as an integer, so it passes validation unchanged.
		level = new JTextField("-1");
		add(level, c);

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
		c.gridx = 2;
		c.gridy = 2;
		c.insets = insets;
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(eventHandler);
		add(cancelButton, c);
	}
	
	@Override public void setVisible(boolean b) {
		if (b) okSelected = false;
		super.setVisible(b);
	}
	
	public boolean isOkSelected() { return okSelected; }
	public String getClassname() { return classname.getText(); }
	/**
	 * Returns raw text; validateInput only checks that it parses, and the caller must still
	 * convert it.
	 */
	public String getLevel() { return level.getText(); }
	
	protected class EventHandler implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == changeButton) {
				changeAttr();
			} else if (event.getSource() == okButton) {
				// When validation fails, an error message is shown and the dialog stays open with
				// okSelected still false.
				if (validateInput()) {
					okSelected = true;
					IndicatorAddDialog.this.setVisible(false);
				}
			} else if (event.getSource() == cancelButton) {
				okSelected = false;
				IndicatorAddDialog.this.setVisible(false);
			}
		}

		protected boolean validateInput() {
			// This check works because the label starts empty and only classPicked sets its text.
			if (getClassname().length() == 0) {
				IceOptionPane.showMessageDialog(IndicatorAddDialog.this, "A classname must be selected", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			try {
				// The result is discarded, so the parse serves only as a check. It rejects blank
				// text, surrounding spaces, decimals and values beyond int range such as
				// 2147483648, and it accepts a leading sign, as in -5 or +3.
				Integer.parseInt(getLevel());
			} catch (NumberFormatException e) {
				IceOptionPane.showMessageDialog(IndicatorAddDialog.this, "The level specified is invalid.  Please enter an integer.", "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
		
		protected void changeAttr() {
			// The anonymous subclass overrides classPicked so the picked name lands in this
			// dialog's label; the view receives the database that is current when Change is
			// pressed.
			SearchViewable v = new ClassNameSearchView(classnames, DataEditorMainFrame.CURRENT_DATABASE) {
				public void classPicked(String classname) {
					IndicatorAddDialog.this.classname.setText(classname);
				}
			};
			// The search view is parented to the main frame instance, not to this dialog.
			SearchView.showView(v, "Select Class", "*", DataEditorMainFrame.getInstance());
		}

	}

}
