/*
 * A plain text cell that prebuilds three panels, one per selection state, each holding a single
 * bold label; it returns the panel that matches the current state. It sorts numerically when both
 * texts read as numbers and as text otherwise. The text field is also what the editable subclass
 * compares new values against.
 */
package net.lanmerex.icelib.report.worksheet.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.utilities.StringUtilities;

public class IceWorksheetTextCell extends IceBasicWorksheetCell implements Comparable {

	private JPanel mainPanelFull;
	private JPanel mainPanelPartial;
	private JPanel mainPanelNone;
	
	protected String text;

	public IceWorksheetTextCell(IceBasicWorksheetRow row, String text) {
		// Defaults to black text normally and red text when selected.
		this(row, text, Color.BLACK, Color.RED);
	}
	
	public IceWorksheetTextCell(IceBasicWorksheetRow row, String text,
								Color foreground, Color selectionHighlight) {
		super(row);
		this.text = text;
		// FULL puts the highlight color on the menu color, PARTIAL puts the highlight on white,
		// and NONE puts the normal color on white.
		mainPanelFull = createMainPanel(text, selectionHighlight, IceBoxMainPanel.MENU_COLOR);
		mainPanelPartial = createMainPanel(text, selectionHighlight, Color.WHITE);		
		mainPanelNone = createMainPanel(text, foreground, Color.WHITE);
		
	}

	@Override
	public Component getCellComponent() {
		if (selectionState == IceWorksheetRowSelectionState.FULL) {
			return mainPanelFull;
		}
		else if (selectionState == IceWorksheetRowSelectionState.PARTIAL) {
			return mainPanelPartial;
		}
		else {
			return mainPanelNone;
		}
	}
	protected JPanel createMainPanel(String text, Color foreground, Color background) {
		JPanel mainPanel = new JPanel();
		mainPanel.setBackground(background);
		GridBagConstraints gridBagConstraints = setupMainLayout(mainPanel);
		int nextRow = 0;

		// nextRow++ makes this row 0, the only row given a component.
		gridBagConstraints.gridy = nextRow++;
		JLabel label = new JLabel(text);
		label.setFont(new Font("Tahoma",Font.BOLD,12));
		label.setForeground(foreground);
		label.setBackground(background);
		mainPanel.add(label, gridBagConstraints);

		return mainPanel;
	}	
	private GridBagConstraints setupMainLayout(JPanel mainPanel){
		GridBagLayout gbl = new GridBagLayout();
		mainPanel.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();
		// One column is 400 wide and takes all extra width, and there are two rows of 20 and 10.
		// Only the empty second row has weight, so extra height goes below the label and keeps it
		// at the top.
		int w[] = { 400 };
		int h[] = { 20, 10 };
		double cw[] = { 1.0 };
		double rw[] = { 0.0,1.0 };
		gbl.columnWeights = cw;
		gbl.rowWeights = rw;
		gbl.rowHeights = h;
		gbl.columnWidths = w;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.BOTH;
		return gbc;		
	}
	
	@Override
	public String toString(){
		return text;
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		// Both strings pass through StringUtilities.cleanUp with "%" before the numeric test. If
		// both then parse, they compare as floats, so "9" comes before "10", whereas as plain
		// strings "10" would come first.
		String currString = StringUtilities.cleanUp(this.toString(),"%",false);
		String nextString = StringUtilities.cleanUp(o.toString(),"%",false);
		if (isFloat(currString) && isFloat(nextString)){
			return Float.valueOf(currString).compareTo(Float.valueOf(nextString));
		}
		else
			return (this.toString()).compareTo(o.toString());
	}
	
	/**
	 * True when Float.parseFloat accepts the string, for example "12.5"; any exception, including
	 * one for a null argument, gives false.
	 */
	public boolean isFloat(String in){
		try {
			Float.parseFloat(in);
			return true;
		} catch(Exception e) {
			return false;
		}
	}
}
