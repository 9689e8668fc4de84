/*
 * Base for worksheet cells: each cell belongs to one row and forwards mouse presses to it so the
 * row selects its entities. It also keeps a selection state, starting at NONE, that subclasses use
 * to pick which component to show.
 */
package net.lanmerex.icelib.report.worksheet.utils;

import java.awt.Component;
import java.awt.event.MouseEvent;

import net.lanmerex.icelib.report.worksheet.main.IceWorksheetCell;

public abstract class IceBasicWorksheetCell implements IceWorksheetCell {

	private IceBasicWorksheetRow row;
	protected IceWorksheetRowSelectionState selectionState = IceWorksheetRowSelectionState.NONE;
	
	public IceBasicWorksheetCell(IceBasicWorksheetRow row) {
		super();
		this.row = row;
	}
	
	@Override
	public abstract Component getCellComponent();
	
	@Override
	public void mousePressed(MouseEvent e) {
		row.setEntitiesSelected(e);
	}
	
	public void setSelectionState(IceWorksheetRowSelectionState selectionState)
	{
		this.selectionState = selectionState;
	}
}
