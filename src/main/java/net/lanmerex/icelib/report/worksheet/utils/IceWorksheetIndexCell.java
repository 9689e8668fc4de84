/*
 * Shows the row's integer index as bold 20-point text, with one prebuilt label per selection
 * state. Rows sort numerically by that index.
 */
package net.lanmerex.icelib.report.worksheet.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;

import net.lanmerex.icebox.IceBoxMainPanel;

public class IceWorksheetIndexCell extends IceBasicWorksheetCell implements Comparable {
	private JLabel labelFull;
	private JLabel labelPartial;
	private JLabel labelNone;
	private int index;

	public IceWorksheetIndexCell(IceBasicWorksheetRow row, int index) {
		super(row);
		this.index = index;

		// All three labels share the menu-color background; only the text color changes, red for
		// FULL or PARTIAL and black for NONE.
		labelFull = createLabel(index, Color.RED, IceBoxMainPanel.MENU_COLOR);
		labelPartial = createLabel(index, Color.RED, IceBoxMainPanel.MENU_COLOR);		
		labelNone = createLabel(index,Color.BLACK, IceBoxMainPanel.MENU_COLOR);
		
	}

	@Override
	public Component getCellComponent() {
		if (selectionState == IceWorksheetRowSelectionState.FULL) {
			return labelFull;
		}
		else if (selectionState == IceWorksheetRowSelectionState.PARTIAL) {
			return labelPartial;
		}
		else {
			return labelNone;
		}
	}
	
	protected JLabel createLabel(int index, Color foreground, Color background) {
		JLabel label = new JLabel(index+"");
		label.setLayout(new BorderLayout());
		label.setFont(new Font("Tahoma",Font.BOLD,20));
		label.setForeground(foreground);
		label.setBackground(background);
		label.setOpaque(true);
		return label;
	}
	
	public Integer getIndex(){
		return index;
	}

	@Override
	public String toString(){
		// The index as decimal text, which is the same in all three labels.
		return labelFull.getText();
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object o) {
		// Compares numbers, not text, so 2 sorts before 10; o must be an IceWorksheetIndexCell or
		// the cast throws.
		return (this.getIndex()).compareTo(((IceWorksheetIndexCell)o).getIndex());
	}
}
