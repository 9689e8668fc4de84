package net.lanmerex.icelib.ui;

/**
 * Two hooks: refresh follows selection-state changes, and refresh2 follows changes that need
 * values recalculated.
 */
public interface Editor 
	{
	/**
	 * Called after the solution changes its selectionState. When the solution's selection state
	 * changes, then all stuff associated with that should be re-sensed. This can happen like when
	 * one component is selected and should be changed, ie, new item farther away from the mouse
	 * causes a new item to be selected.
	 */
	public void refresh();
	
	/**
	 * Called when something happens to indicate that things need to be re-calculated. 
	 */
	public void refresh2();
	}
