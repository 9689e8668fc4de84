/*
 * Shows a modal picker in which the user either keeps the system-chosen option or picks another
 * one by hand from a list. The outcome is read through getSelectedOption and wasCanceled. The
 * constructor builds the grid layout, fills the list with the current option selected, sets the
 * radio mode, stores the options and current option for the listeners, and only then shows the
 * dialog. The radio listener turns the list on or off. OK and Cancel write the selected and
 * canceled fields and hide the dialog, so callers read those fields once it is hidden.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.StringUtilities;

import org.jdesktop.swingx.border.DropShadowBorder;

public class OptionOverrideDialog extends IceDialog {
	private JPanel panel;
	private JList list;
	private JRadioButton manualRadio;
	private JRadioButton systemRadio;
	
	private OptionObject currentOption;
	private Vector<OptionObject> options;

	public OptionOverrideDialog(JFrame frame, String title,
			Vector<OptionObject> options, OptionObject currentOption, boolean isManual) {

		super(frame);

		// Set up common GUI settings.
		
		panel = new JPanel();
		getContentPane().add(panel);
		// The action fields wired up inside initializeLayout are already set at this point,
		// because instance field initializers run right after super(frame) and before the rest of
		// this body.
		initializeLayout(panel);
		
		setSize(900, 700);
		setTitle(title);
		
		populateList(options, currentOption);
		
		// setSelected does not fire action events, so radioChanged does not run for this initial
		// state, and the list's enabled flag has to be set by hand here.
		if (isManual) {
			manualRadio.setSelected(true);
			list.setEnabled(true);
		}
		else {
			systemRadio.setSelected(true);
			list.setEnabled(false);
		}
		
		// These must be assigned before setVisible, since radioChanged reads them as soon as the
		// user can click the radios.
		this.options = options;
		this.currentOption = currentOption;

		// Because the dialog is modal, setVisible(true) waits until OK or Cancel hides it, so the
		// result getters only mean something after this returns.
		this.setModal(true);
		this.setVisible(true);
	}

	private void populateList(Vector<OptionObject> options, OptionObject currentOption) {
		list.setListData(options);
		
		// indexOf compares with equals and gives -1 when currentOption is not in the vector.
		list.setSelectedIndex(options.indexOf(currentOption));
	}

	private void initializeLayout(JPanel panel) {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		// The grid has four columns and five rows. The 10-pixel first and last columns and the
		// first row are margins, row 2 is a 10-pixel gap between the radios and the list, row 3
		// holds the list and row 4 the buttons.
		int[] columnWidthArray = { 10, 100, 100, 10 };
		int[] rowHeightArray = { 10, 20, 10, 600, 20 };
		// Only the list row takes extra height, and the two middle columns split extra width
		// evenly, so resizing grows the list while the margins stay fixed.
		double[] columnWeightArray = { 0, .5, .5, 0 };
		double[] rowWeightArray = { 0, 0, 0, 1, 0 };
		layout.columnWeights = columnWeightArray;
		layout.rowWeights = rowWeightArray;
		layout.rowHeights = rowHeightArray;
		layout.columnWidths = columnWidthArray;

		constraints.fill = GridBagConstraints.NONE;

		panel.setLayout(layout);

		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		systemRadio = new JRadioButton("System");
		systemRadio.setFont(new Font("Times New Roman", Font.BOLD, 14));
		panel.add(systemRadio, constraints);
		systemRadio.addActionListener(radioChanged);

		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		manualRadio = new JRadioButton("Manual");
		manualRadio.setFont(new Font("Times New Roman", Font.BOLD, 14));
		panel.add(manualRadio, constraints);
		manualRadio.addActionListener(radioChanged);
		
		// The group makes the two radios mutually exclusive, which the listener and okAction rely
		// on when they test manualRadio alone.
		ButtonGroup bg = new ButtonGroup();
		bg.add(systemRadio);
		bg.add(manualRadio);

		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridheight = 1;
		// The list spans both middle columns and fills its cell, under the radios and above the
		// two buttons.
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.WEST;
		list = new JList();
		// Courier gives every character the same width, so the padded columns built by
		// CellRenderer line up.
		list.setFont(new Font("Courier", Font.BOLD, 14));
		list.setCellRenderer(new CellRenderer());
		panel.add(new JScrollPane(list), constraints);

		constraints.gridx = 1;
		constraints.gridy = 4;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		JButton okButton = new JButton("OK");
		okButton.setFont(new Font("Times New Roman", Font.BOLD, 14));
		panel.add(okButton, constraints);
		okButton.addActionListener(okAction);
		
		constraints.gridx = 2;
		constraints.gridy = 4;
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.CENTER;
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setFont(new Font("Times New Roman", Font.BOLD, 14));
		panel.add(cancelButton, constraints);
		cancelButton.addActionListener(cancelAction);

		panel.setBorder(new DropShadowBorder(Color.BLUE, 10, 0.5f, 10,
				false, true, true, true));
	}

	public AbstractAction radioChanged = new AbstractAction("Radio Changed") {
		public void actionPerformed(ActionEvent e) {
			
			// Manual mode enables the list. In system mode the selection snaps back to the current
			// option, so the list shows the option that stays in effect.
			list.setEnabled(manualRadio.isSelected());
			
			if (!list.isEnabled()) {
				list.setSelectedIndex(options.indexOf(currentOption));
			}
		}
	};
	public AbstractAction cancelAction = new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent e) {
			// Hides without touching canceled or selected, so wasCanceled stays true and
			// getSelectedOption stays null.
			OptionOverrideDialog.this.setVisible(false);
		}
	};

	public AbstractAction okAction = new AbstractAction("OK") {
		public void actionPerformed(ActionEvent e) {
			canceled = false;
			
			// System mode reports null even though OK was pressed, so callers must check
			// wasCanceled to tell this case apart from a cancel.
			if (!manualRadio.isSelected()) {
				selected = null;
				OptionOverrideDialog.this.setVisible(false);
				return;
			}
			
			// This can be null when no row is selected in manual mode.
			selected = (OptionObject)list.getSelectedValue();
			OptionOverrideDialog.this.setVisible(false);
		}
	};
	
	/**
	 * Stays null unless OK is pressed in manual mode with a row selected.
	 */
	private OptionObject selected = null;
	public OptionObject getSelectedOption() {
		return selected;
	}
	
	/**
	 * Starts true and only okAction sets it to false.
	 */
	private boolean canceled = true;
	public boolean wasCanceled() {
		return canceled;
	}
	
	/**
	 * Renders each OptionObject row as three space-separated columns: the id padded to 35
	 * characters, the Base_SKU attribute padded to 20 (empty when missing), and the description.
	 * Values that are not OptionObjects keep the default text.
	 */
	class CellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			
			if ((c instanceof JLabel) && (value instanceof OptionObject)) {
				JLabel label = (JLabel)c;
				
				OptionObject oo = (OptionObject)value;
				
				String id = oo.getId();
				
				id = StringUtilities.padEnd(id, 35, ' ');
				
				String baseSKU = oo.getAttributeValueAsString("Base_SKU");
				
				if (baseSKU == null) {
					baseSKU = "";
				}
				
				baseSKU = StringUtilities.padEnd(baseSKU, 20, ' ');
				
				// Runs on every render of the cell, before the description is read.
				oo.linkToCatalogPart(false);
				
				String description = oo.getDescription();
				
				label.setText(id + " " + baseSKU + " " + description);
			}
			
			return c;
		}
	}
}
