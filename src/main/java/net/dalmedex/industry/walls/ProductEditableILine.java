package net.dalmedex.industry.walls;

import net.lanmerex.icelib.main.ILinePaintable;
import net.dalmedex.industry.walls.sheetgoods.GenericBaseboard;
import net.dalmedex.industry.walls.sheetgoods.GenericPanelSnapSet;
import net.dalmedex.industry.walls.sheetgoods.GenericSnapSet;

/**
 * Offers ILine objects the ability to add in sub-products
 * like each layer in the ILine
 * 
 */
public interface ProductEditableILine extends ILinePaintable
{
	/**
	 * Adds the panel snap set to the child list.
	 */
	public void addPanelSnapSet( GenericPanelSnapSet panel );
	
	/**
	 * Adds the three-form snap set to the child list, as addPanelSnapSet does for panels.
	 */
	public void addThreeFormSnapSet( GenericSnapSet threeFormSnapSet );
	
	/**
	 * Adds the baseboard to the child list. Implementations may also place it on one side of the
	 * line.
	 */
	public void addBaseboard( GenericBaseboard baseboard );
	
	
	/**
	 * Get the thickness the item is going to add to the wall 
	 */
	public float getILineThickness();
}
