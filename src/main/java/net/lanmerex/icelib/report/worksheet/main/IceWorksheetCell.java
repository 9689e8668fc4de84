package net.lanmerex.icelib.report.worksheet.main;

import java.awt.Component;
import java.awt.event.MouseEvent;

/** The IceWorksheetCell interface defines a single cell within a Worksheet row
 * 
 */
public interface IceWorksheetCell {
	/**
	 * The AWT component that renders this cell.
	 */
	public Component getCellComponent();
	/**
	 * The cell gets mouse-pressed events through this method.
	 */
	public void mousePressed(MouseEvent e);
}
