/*
 * Shows an icon from the image pool, built once as three labels, one per selection state;
 * getCellComponent returns the label that matches the current state.
 */
package net.lanmerex.icelib.report.worksheet.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.dalmedex.icebox.utilities.ImagePool;

public class IceWorksheetImageCell extends IceBasicWorksheetCell {

	private JLabel labelFull;
	private JLabel labelPartial;
	private JLabel labelNone;
	
	public IceWorksheetImageCell(IceBasicWorksheetRow row, String textureKey) {
		super(row);
		Icon icon = null;
		try {
			icon = ImagePool.getImagePool().getIcon(textureKey,true);
		} catch(Exception e) {
			System.out.println("Automatically Generated Exception Log(IceWorksheetImageCell.java,29)[" + e.getClass()
					+ "]: " + e.getMessage());
			System.err.println("Problem loading file \""+textureKey+"\" into an image icon");
			e.printStackTrace();
		}
		// FULL is red on the menu color, PARTIAL is red on white, and NONE is black on white.
		labelFull = createLabel(icon, Color.RED, IceBoxMainPanel.MENU_COLOR);
		labelPartial = createLabel(icon, Color.RED, Color.WHITE);		
		labelNone = createLabel(icon,Color.BLACK, Color.WHITE);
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
	
	protected JLabel createLabel(Icon icon, Color foreground, Color background) {
		JLabel label = new JLabel(icon);
		label.setForeground(foreground);
		label.setBackground(background);
		// A JLabel is not opaque by default, so without this its background color would not be
		// painted.
		label.setOpaque(true);
		return label;
	}

}
